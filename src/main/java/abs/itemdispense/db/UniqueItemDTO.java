/*
 * Maps one uniquely identified item to an ORMLite table and carries an in-memory scan status. Each
 * item points to a ProductDTO and a SizeDefinitionDTO and belongs to a WebUserDTO; both import
 * methods build id-only stubs for the product and size definition, so only their ids are written.
 * The SOAP path reads those ids straight from the response, while the Gson path first receives
 * them in productIDTemp and sizeDefinitionIDTemp. Saving products and size definitions before
 * items keeps these references pointing at existing rows.
 */
package abs.itemdispense.db;

import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.dao.UniqueItemDBManager;
import abs.itemdispense.util.Utils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

@DatabaseTable(daoClass = UniqueItemDBManager.class, tableName = "UniqueItemDTO")
public class UniqueItemDTO implements Serializable {

  public static final String COLUMN_NAME_PRIMARY_ID = "primaryId";
  public static final String COLUMN_NAME_SECONDARY_ID = "secondaryId";
  public static final String COLUMN_NAME_PRODUCT = "productDto_id";
  public static final String COLUMN_NAME_SIZE_DEFINITION = "sizeDefinitionDto_id";
  public static final String COLUMN_NAME_WASHES = "washes";
  public static final String COLUMN_WEB_USER_ID = "webUserDto_id";

  // Status codes for a scanned unique item.
  public static final int ID_OK = 0;
  public static final int ID_NOT_EXISTS = 1;
  public static final int ID_ALREADY_ASSIGNED = 2;
  public static final int ID_ALREADY_COLLECTED = 3;
  public static final int ID_NOT_IN_INVENTORY = 4;

  /**
   * No columnName is given, so the column takes the field's name; the id comes from the server
   * rather than being generated.
   */
  @SerializedName("ID")
  @DatabaseField(canBeNull = false, dataType = DataType.LONG, id = true)
  private long id;

  @SerializedName("PR")
  @DatabaseField(columnName = COLUMN_NAME_PRIMARY_ID, dataType = DataType.STRING, width = 24,
                 canBeNull = false)
  private String primaryId;

  @SerializedName("SE")
  @DatabaseField(columnName = COLUMN_NAME_SECONDARY_ID, dataType = DataType.STRING, width = 24)
  private String secondaryId;

  /**
   * With foreignAutoRefresh, reading an item from the database loads the full product, whereas
   * items built by the import methods hold only its id.
   */
  @DatabaseField(columnName = COLUMN_NAME_PRODUCT, foreign = true, foreignAutoRefresh = true,
                 canBeNull = false,
                 columnDefinition = "long references ProductDTO(id) on delete cascade")
  private ProductDTO product;
  /**
   * Receives the product id from JSON "PD"; it is not a column, so saveUniqueItems must turn it
   * into the product reference before saving.
   */
  @SerializedName("PD")
  private long productIDTemp;

  @DatabaseField(columnName = COLUMN_NAME_SIZE_DEFINITION, foreign = true, foreignAutoRefresh = true,
                 canBeNull = false, columnDefinition = "long references SizeDefinitionDTO(id) on delete cascade")
  private SizeDefinitionDTO sizeDefinition;
  @SerializedName("SD")
  private long sizeDefinitionIDTemp;

  @SerializedName("WA")
  @DatabaseField(columnName = COLUMN_NAME_WASHES, dataType = DataType.INTEGER,
                 canBeNull = false)
  private int washes;

  @DatabaseField(columnName = COLUMN_WEB_USER_ID, foreign = true, foreignAutoRefresh = true, canBeNull = false,
                 columnDefinition = "long references WebUserDTO(id) on delete cascade")
  private WebUserDTO webUser;

  /**
   * Neither stored nor annotated; a fresh object reads 0, which is ID_OK, until setStatus is
   * called.
   */
  private int status;

  public UniqueItemDTO() {
  }

  public UniqueItemDTO(long itemID) {
    super();
    this.id = itemID;
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public String getPrimaryId() {
    return primaryId;
  }

  public void setPrimaryId(String primaryId) {
    this.primaryId = primaryId;
  }

  public String getSecondaryId() {
    return secondaryId;
  }

  public void setSecondaryId(String secondaryId) {
    this.secondaryId = secondaryId;
  }

  public ProductDTO getProduct() {
    return product;
  }

  public void setProduct(ProductDTO product) {
    this.product = product;
  }

  public SizeDefinitionDTO getSizeDefinition() {
    return sizeDefinition;
  }

  public void setSizeDefinition(SizeDefinitionDTO sizeDefinition) {
    this.sizeDefinition = sizeDefinition;
  }

  public int getWashes() {
    return washes;
  }

  public void setWashes(int washes) {
    this.washes = washes;
  }

  public WebUserDTO getWebUser() {
    return webUser;
  }

  public void setWebUser(WebUserDTO webUser) {
    this.webUser = webUser;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public static void getDTOFromSoap(SoapObject resultSoap, WebUserDTO webUser) {
    SoapObject dtos = (SoapObject) resultSoap.getProperty("uniqueItemList");
    for (int i=0; i < dtos.getPropertyCount(); i++) {
      SoapObject dto = (SoapObject) dtos.getProperty(i);
      UniqueItemDTO uniqueItemDto = new UniqueItemDTO();
      uniqueItemDto.setId(Utils.safelyParseLongAttr(dto, "ID"));
      uniqueItemDto.setPrimaryId(Utils.safelyParseStringAttr(dto, "PR"));
      uniqueItemDto.setSecondaryId(Utils.safelyParseStringAttr(dto, "SE"));
      // Product and size definition ids come from "PD" and "SD"; only these stub ids reach the
      // foreign-key columns.
      uniqueItemDto.setProduct(new ProductDTO(Utils.safelyParseLongAttr(dto, "PD")));
      uniqueItemDto.setSizeDefinition(new SizeDefinitionDTO(Utils.safelyParseLongAttr(dto, "SD")));
      uniqueItemDto.setWashes(Utils.safelyParseIntAttr(dto, "WA"));
      uniqueItemDto.setWebUser(webUser);
      DatabaseHelper.getInstance().getUniqueItemDbManager().createOrUpdate(uniqueItemDto);
    }
  }

  public static void saveUniqueItems(final List<UniqueItemDTO> itemList, final WebUserDTO webUserDto) {
    for (UniqueItemDTO item : itemList) {
      // Builds the id-only stubs from the temp fields; secondaryId alone goes through
      // Utils.safelyParseRestStringAttr, while primaryId is stored as decoded.
      item.setProduct(new ProductDTO(item.productIDTemp));
      item.setSizeDefinition(new SizeDefinitionDTO(item.sizeDefinitionIDTemp));
      item.setSecondaryId(Utils.safelyParseRestStringAttr(item.getSecondaryId()));
      item.setWebUser(webUserDto);
      DatabaseHelper.getInstance().getUniqueItemDbManager().createOrUpdate(item);
    }
  }

}
