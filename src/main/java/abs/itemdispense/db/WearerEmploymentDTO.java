/*
 * Maps a wearer employment row (wearer id, name, function, distribution point and owning web
 * user), and saves employments that are received by SOAP or as a deserialised list, each followed
 * by its nested wearer inventories. Both save paths write the employment first and then pass the
 * same object to WearerInventoryDTO, so every inventory row points to an employment that is
 * already in the table.
 */
package abs.itemdispense.db;

import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.dao.WearerEmploymentDBManager;
import abs.itemdispense.util.Utils;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "WearerEmploymentDTO", daoClass = WearerEmploymentDBManager.class)
public class WearerEmploymentDTO implements Serializable {

    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_WEARER_ID = "wearerId";
    public static final String COLUMN_NAME_WEARER_NAME = "wearerName";
    public static final String COLUMN_NAME_DISTRIBUTION_POINT = "distributionPointDto_id";
    public static final String COLUMN_NAME_FUNCTION = "function";
    public static final String COLUMN_NAME_WEB_USER = "webUserDto_id";

    /**
     * A plain id with no generation, so every row must be given its id by the input.
     */
    @SerializedName("ID")
    @DatabaseField(columnName = COLUMN_NAME_ID, id = true, canBeNull = false, dataType = DataType.LONG)
    private long id;

    /**
     * Here the key "WID" holds the wearer id, whereas in WearerAssignmentDTO the same key holds
     * the employment id.
     */
    @SerializedName("WID")
    @DatabaseField(columnName = COLUMN_NAME_WEARER_ID, canBeNull = false, dataType = DataType.LONG)
    private long wearerId;

    @SerializedName("WN")
    @DatabaseField(columnName = COLUMN_NAME_WEARER_NAME, dataType = DataType.STRING, width = 40, canBeNull = false)
    private String wearerName;

    /**
     * foreignAutoRefresh means any query that loads an employment also loads its full distribution
     * point.
     */
    @DatabaseField(foreign = true, columnName = COLUMN_NAME_DISTRIBUTION_POINT, columnDefinition = "long references DistributionPointDTO(id) on delete cascade", canBeNull = false, foreignAutoRefresh = true)
    private DistributionPointDTO distributionPoint;

    @SerializedName("WF")
    @DatabaseField(columnName = COLUMN_NAME_FUNCTION, dataType = DataType.STRING, width = 40)
    private String function;

    @DatabaseField(foreign = true, columnName = COLUMN_NAME_WEB_USER, columnDefinition = "long references WebUserDTO(id) on delete cascade", canBeNull = false, foreignAutoRefresh = true)
    private WebUserDTO webUser;

    // Temp Varibale
    @SerializedName("DD")
    private long distributionPointIDTemp;

    /**
     * Annotated for Jackson rather than Gson and not a database column; it only carries nested
     * inventories from the input to saveWearerEmployment, which stores them as their own rows.
     */
    @JsonProperty("wearerInventoryList")
    private List<WearerInventoryDTO> wearerInventoryList;

    public WearerEmploymentDTO() {

    }

    /**
     * Builds a reference that holds only an id, which WearerAssignmentDTO uses to set its foreign
     * column without loading the employment.
     */
    public WearerEmploymentDTO(long id) {
        this.id = id;
    }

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
     * @return the wearerId
     */
    public long getWearerId() {
        return wearerId;
    }

    /**
     * @param wearerId the wearerId to set
     */
    public void setWearerId(long wearerId) {
        this.wearerId = wearerId;
    }

    /**
     * @return the wearerName
     */
    public String getWearerName() {
        return wearerName;
    }

    /**
     * @param wearerName the wearerName to set
     */
    public void setWearerName(String wearerName) {
        this.wearerName = wearerName;
    }

    /**
     * @return the distributionPoint
     */
    public DistributionPointDTO getDistributionPoint() {
        return distributionPoint;
    }

    /**
     * @param distributionPoint the distributionPoint to set
     */
    public void setDistributionPoint(DistributionPointDTO distributionPoint) {
        this.distributionPoint = distributionPoint;
    }

    /**
     * @return the function
     */
    public String getFunction() {
        return function;
    }

    /**
     * @param function the function to set
     */
    public void setFunction(String function) {
        this.function = function;
    }

    /**
     * @return the webUser
     */
    public WebUserDTO getWebUser() {
        return webUser;
    }

    /**
     * @param webUser the webUser to set
     */
    public void setWebUser(WebUserDTO webUser) {
        this.webUser = webUser;
    }

    /**
     * The child list "wearerEmploymentList" is read from inputData, and each element is mapped and
     * saved; the inventory list nested in it is optional and is checked with hasProperty before it
     * is parsed.
     */
    public static void getDTOFromSoap(SoapObject inputData, WebUserDTO activeUser) {
        // Save Wearer Employment
        SoapObject wearerEmploymentListSoap = (SoapObject) inputData.getProperty("wearerEmploymentList");
        for (int i = 0; i < wearerEmploymentListSoap.getPropertyCount(); i++) {
            SoapObject wearerEmploymentSoap = (SoapObject) wearerEmploymentListSoap.getProperty(i);
            WearerEmploymentDTO wearerEmployment = new WearerEmploymentDTO();
            wearerEmployment.setId(Utils.safelyParseLongAttr(wearerEmploymentSoap, "ID"));
            wearerEmployment.setWearerId(Utils.safelyParseLongAttr(wearerEmploymentSoap, "WID"));
            wearerEmployment.setWearerName(Utils.safelyParseStringAttr(wearerEmploymentSoap, "WN"));
            // The distribution point is a reference holding only its id, taken from attribute
            // "DD".
            wearerEmployment.setDistributionPoint(new DistributionPointDTO(Utils.safelyParseLongAttr(wearerEmploymentSoap, "DD")));
            wearerEmployment.setFunction(Utils.safelyParseStringAttr(wearerEmploymentSoap, "WF"));
            wearerEmployment.setWebUser(activeUser);

            // This save must come before the inventory import, because each inventory row has a
            // non-null foreign key to this employment.
            DatabaseHelper.getInstance().getWearerEmploymentDbManager().createOrUpdate(wearerEmployment);
            // Set Wearer Inventory
            if (wearerEmploymentSoap.hasProperty("wearerInventoryList")) {
                WearerInventoryDTO.getDTOFromSoap(wearerEmploymentSoap, wearerEmployment);
            }
        }
    }

    /**
     * Each entry comes from deserialised input; distributionPointIDTemp becomes the distribution
     * point reference, and the entry is then saved along with its nested inventories.
     */
    public static void saveWearerEmployment(List<WearerEmploymentDTO> inputData, WebUserDTO webUser) {
        for (WearerEmploymentDTO wearerEmployment : inputData) {
            wearerEmployment.setDistributionPoint(new DistributionPointDTO(wearerEmployment.distributionPointIDTemp));
            // The function string is passed through Utils.safelyParseRestStringAttr before it is
            // stored, which the SOAP path does not do.
            wearerEmployment.setFunction(Utils.safelyParseRestStringAttr(wearerEmployment.getFunction()));
            wearerEmployment.setWebUser(webUser);
            DatabaseHelper.getInstance().getWearerEmploymentDbManager().createOrUpdate(wearerEmployment);
            // Set Wearer Inventory
            if (!Utils.isEmptyList(wearerEmployment.wearerInventoryList)) {
                WearerInventoryDTO.saveWearerInventories(wearerEmployment.wearerInventoryList, wearerEmployment);
            }
        }
    }
}
