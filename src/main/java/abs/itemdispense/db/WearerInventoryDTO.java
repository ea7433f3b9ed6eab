/*
 * Maps an inventory row for one employment, pairing a product and a size definition with a maximum
 * count, and saves such rows from a SOAP element or from a deserialised list. Both methods are
 * called by WearerEmploymentDTO after the parent employment has been saved, and the caller's
 * employment object becomes the foreign reference on every row written.
 */
package abs.itemdispense.db;

import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.dao.WearerInventoryDBManager;
import abs.itemdispense.util.Utils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "WearerInventoryDTO", daoClass = WearerInventoryDBManager.class)
public class WearerInventoryDTO implements Serializable {

    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_WEARER_EMPLOYMENT_ID = "wearerEmploymentDto_id";
    public static final String COLUMN_PRODUCT_ID = "productDto_id";
    public static final String COLUMN_SIZE_DEFINITION_ID = "sizeDefinitionDto_id";
    public static final String COLUMN_MAX_INVENTORY = "maxInventory";

    /**
     * Like the employment id, this is assigned from the input and never generated.
     */
    @SerializedName("ID")
    @DatabaseField(columnName = COLUMN_NAME_ID, id = true, canBeNull = false, dataType = DataType.LONG)
    private long id;

    /**
     * With on delete cascade in the column definition, deleting the parent employment takes its
     * inventory rows with it.
     */
    @DatabaseField(foreign = true, columnName = COLUMN_WEARER_EMPLOYMENT_ID, columnDefinition = "long references WearerEmploymentDTO(id) on delete cascade", canBeNull = false, foreignAutoRefresh = true)
    private WearerEmploymentDTO wearerEmployment;

    @DatabaseField(foreign = true, columnName = COLUMN_PRODUCT_ID, columnDefinition = "long references ProductDTO(id) on delete cascade", canBeNull = false, foreignAutoRefresh = true)
    private ProductDTO product;

    @DatabaseField(foreign = true, columnName = COLUMN_SIZE_DEFINITION_ID, columnDefinition = "long references SizeDefinitionDTO(id) on delete cascade", canBeNull = false, foreignAutoRefresh = true)
    private SizeDefinitionDTO sizeDefinition;

    /**
     * Stored as a non-null INTEGER and read from "MX" on both the SOAP and the JSON path.
     */
    @SerializedName("MX")
    @DatabaseField(columnName = COLUMN_MAX_INVENTORY, dataType = DataType.INTEGER, canBeNull = false)
    private int maxInventory;

    // Temp
    @SerializedName("PD")
    private long productIDTemp;
    /**
     * In this payload "SD" is the size definition id, while WearerAssignmentDTO uses "SD" for the
     * soiled collection date. PD and SD are not columns and are used only by
     * saveWearerInventories.
     */
    @SerializedName("SD")
    private long sizeDefinitionIDTemp;

    /**
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * @return the wearerEmployment
     */
    public WearerEmploymentDTO getWearerEmployment() {
        return wearerEmployment;
    }

    /**
     * @param wearerEmployment the wearerEmployment to set
     */
    public void setWearerEmployment(WearerEmploymentDTO wearerEmployment) {
        this.wearerEmployment = wearerEmployment;
    }

    /**
     * @return the product
     */
    public ProductDTO getProduct() {
        return product;
    }

    /**
     * @param product the product to set
     */
    public void setProduct(ProductDTO product) {
        this.product = product;
    }

    /**
     * @return the sizeDefinition
     */
    public SizeDefinitionDTO getSizeDefinition() {
        return sizeDefinition;
    }

    /**
     * @param sizeDefinition the sizeDefinition to set
     */
    public void setSizeDefinition(SizeDefinitionDTO sizeDefinition) {
        this.sizeDefinition = sizeDefinition;
    }

    /**
     * @return the maxInventory
     */
    public int getMaxInventory() {
        return maxInventory;
    }

    /**
     * @param maxInventory the maxInventory to set
     */
    public void setMaxInventory(int maxInventory) {
        this.maxInventory = maxInventory;
    }

    /**
     * Reads the element "wearerInventoryList" from the employment's SOAP element;
     * WearerEmploymentDTO calls this only after hasProperty confirms that the element is present.
     */
    public static void getDTOFromSoap(SoapObject wearerEmploymentSoap, WearerEmploymentDTO wearerEmployment) {
        SoapObject wearerInventoryListSoap = (SoapObject) wearerEmploymentSoap.getProperty("wearerInventoryList");
        for (int i = 0; i < wearerInventoryListSoap.getPropertyCount(); i++) {
            SoapObject wearerInventorySoap = (SoapObject) wearerInventoryListSoap.getProperty(i);

            WearerInventoryDTO wearerInventory = new WearerInventoryDTO();
            wearerInventory.setId(Utils.safelyParseLongAttr(wearerInventorySoap, "ID"));
            // The caller's object is used as it is, so the foreign column gets that employment's
            // id without another lookup.
            wearerInventory.setWearerEmployment(wearerEmployment);
            // Product and size definition are references that hold only their ids, taken from "PD"
            // and "SD"; their full objects load on later queries through foreignAutoRefresh.
            wearerInventory.setProduct(new ProductDTO(Utils.safelyParseLongAttr(wearerInventorySoap, "PD")));
            wearerInventory.setSizeDefinition(new SizeDefinitionDTO(Utils.safelyParseLongAttr(wearerInventorySoap, "SD")));
            wearerInventory.setMaxInventory(Utils.safelyParseIntAttr(wearerInventorySoap, "MX"));
            DatabaseHelper.getInstance().getWearerInventoryDbManager().createOrUpdate(wearerInventory);
        }
    }

    /**
     * Converts productIDTemp and sizeDefinitionIDTemp into references, so an entry with PD 12 and
     * SD 4 is stored with productDto_id 12 and sizeDefinitionDto_id 4.
     */
    public static void saveWearerInventories(List<WearerInventoryDTO> inputData, WearerEmploymentDTO wearerEmployment) {
        for (WearerInventoryDTO wearerInventory : inputData) {
            wearerInventory.setProduct(new ProductDTO(wearerInventory.productIDTemp));
            wearerInventory.setSizeDefinition(new SizeDefinitionDTO(wearerInventory.sizeDefinitionIDTemp));
            // The parent comes from the caller, not from the entry, because the JSON form holds no
            // employment id for the inventory.
            wearerInventory.setWearerEmployment(wearerEmployment);
            DatabaseHelper.getInstance().getWearerInventoryDbManager().createOrUpdate(wearerInventory);
        }
    }
}
