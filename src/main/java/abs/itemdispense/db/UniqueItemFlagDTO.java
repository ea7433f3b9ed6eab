/*
 * Links a unique item to a flag for one web user, recording when the flag was raised and closed
 * and whether it came from mandatory flags. Rows get database-generated ids; imports from SOAP or
 * Gson identify the item and flag only by id, wrapping them in id-only UniqueItemDTO and FlagDTO
 * stubs before createOrUpdate. For upload, populateAndGetItemFlagsForUpload reverses this by
 * copying the stub ids back into the temp fields that Gson writes as "ID" and "FD". Two links are
 * treated as equal when they join the same item and flag, whatever their row ids.
 */
package abs.itemdispense.db;

import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.dao.UniqueItemFlagDBManager;
import abs.itemdispense.util.Utils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

@DatabaseTable(daoClass = UniqueItemFlagDBManager.class, tableName = "UniqueItemFlagDTO")
public class UniqueItemFlagDTO implements Serializable {

  public static final String COLUMN_NAME_ID = "id";

  public static final String COLUMN_NAME_UNIQUE_ITEM = "uniqueItemDto_id";
  public static final String COLUMN_NAME_FLAG = "flagDto_id";
  public static final String COLUMN_NAME_RAISED_DATE = "raisedDate";
  public static final String COLUMN_NAME_CLOSED_DATE = "closedDate";
  public static final String COLUMN_NAME_CHANGE_TIMESTAMP = "changeTimestamp";
  public static final String COLUMN_NAME_WEB_USER = "webUserDto_id";

  public static final String COLUMN_ASSIGNED_FROM_MANDATORY= "assignedFromMandatoryFlags";

  /**
   * The import methods never set this, so createOrUpdate sees a null id and inserts a new row with
   * a generated key.
   */
  @DatabaseField(columnName = COLUMN_NAME_ID, generatedId = true, canBeNull = false)
  private Long id;

  @DatabaseField(columnName = COLUMN_NAME_UNIQUE_ITEM, foreign = true, foreignAutoRefresh = true, unique = true,
                 canBeNull = false, columnDefinition = "long references UniqueItemDTO(id) on delete cascade")
  private UniqueItemDTO uniqueItem;
  /**
   * Here the JSON "ID" key is the unique item's id, not this row's id.
   */
  @SerializedName("ID")
  private long uniqueItemIDTemp;

  @DatabaseField(columnName = UniqueItemFlagDTO.COLUMN_NAME_FLAG, foreign = true, foreignAutoRefresh = true,
                 unique = true, canBeNull = false,
                 columnDefinition = "long references FlagDTO(id) on delete cascade")
  private FlagDTO flag;
  @SerializedName("FD")
  private long flagIDTemp;

  @SerializedName("RD")
  @DatabaseField(columnName = UniqueItemFlagDTO.COLUMN_NAME_RAISED_DATE, canBeNull = false)
  private Long raisedDate;

  @SerializedName("CD")
  @DatabaseField(columnName = UniqueItemFlagDTO.COLUMN_NAME_CLOSED_DATE)
  private Long closedDate;

  /**
   * Has no JSON key, and neither import method sets it.
   */
  @DatabaseField(columnName = UniqueItemFlagDTO.COLUMN_NAME_CHANGE_TIMESTAMP)
  private Long changeTimestamp;

  /**
   * Stored as a non-null BOOLEAN; the primitive defaults to false when the source gives no value.
   */
  @SerializedName("MF")
  @DatabaseField(columnName = UniqueItemFlagDTO.COLUMN_ASSIGNED_FROM_MANDATORY, canBeNull = false, dataType = DataType.BOOLEAN)
  private boolean assignedFromMandatoryFlags;

  @DatabaseField(columnName = UniqueItemFlagDTO.COLUMN_NAME_WEB_USER, foreign = true,
                 foreignAutoRefresh = true, canBeNull = false,
                 columnDefinition = "long references WebUserDTO(id) on delete cascade")
  private WebUserDTO webUser;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public UniqueItemDTO getUniqueItem() {
    return uniqueItem;
  }

  public void setUniqueItem(UniqueItemDTO uniqueItem) {
    this.uniqueItem = uniqueItem;
  }

  public FlagDTO getFlag() {
    return flag;
  }

  public void setFlag(FlagDTO flag) {
    this.flag = flag;
  }

  public Long getRaisedDate() {
    return raisedDate;
  }

  public void setRaisedDate(Long raisedDate) {
    this.raisedDate = raisedDate;
  }

  public Long getClosedDate() {
    return closedDate;
  }

  public void setClosedDate(Long closedDate) {
    this.closedDate = closedDate;
  }

  public Long getChangeTimestamp() {
    return changeTimestamp;
  }

  public void setChangeTimestamp(Long changeTimestamp) {
    this.changeTimestamp = changeTimestamp;
  }

  public WebUserDTO getWebUser() {
    return webUser;
  }

  public void setWebUser(WebUserDTO webUser) {
    this.webUser = webUser;
  }

  public boolean isAssignedFromMandatoryFlags() {
    return assignedFromMandatoryFlags;
  }

  public void setAssignedFromMandatoryFlags(boolean assignedFromMandatoryFlags) {
    this.assignedFromMandatoryFlags = assignedFromMandatoryFlags;
  }

  public static void getDTOFromSoap(SoapObject resultSoap, WebUserDTO webUser) {
    // Reads "uniqueItemFlagList"; closedDate is read from "CD" the same way as raisedDate, and
    // every entry is saved as soon as it is parsed.
    SoapObject dtos = (SoapObject) resultSoap.getProperty("uniqueItemFlagList");
    for (int i=0; i < dtos.getPropertyCount(); i++) {
      SoapObject dto = (SoapObject) dtos.getProperty(i);
      UniqueItemFlagDTO uniqueItemFlagDto = new UniqueItemFlagDTO();
      uniqueItemFlagDto.setUniqueItem(new UniqueItemDTO(Utils.safelyParseLongAttr(dto, "ID")));
      uniqueItemFlagDto.setFlag(new FlagDTO(Utils.safelyParseLongAttr(dto, "FD")));
      uniqueItemFlagDto.setRaisedDate(Utils.safelyParseLongAttr(dto, "RD"));
      uniqueItemFlagDto.setClosedDate(Utils.safelyParseLongAttr(dto, "CD"));
      uniqueItemFlagDto.setAssignedFromMandatoryFlags(Utils.safelyParseBooleanAttr(dto, "MF"));
      uniqueItemFlagDto.setWebUser(webUser);
      DatabaseHelper.getInstance().getUniqueItemFlagDbManager().createOrUpdate(uniqueItemFlagDto);
    }
  }

  /**
   * Equality is by item id and flag id only, and hashCode uses the same two ids. Throws
   * NullPointerException if either item or flag is null.
   */
  @Override
  public boolean equals(final Object o) {
    if (!(o instanceof UniqueItemFlagDTO)) {
      return false;
    }
    // A null o fails the instanceof test above, so only a non-null UniqueItemFlagDTO reaches this
    // cast.
    UniqueItemFlagDTO oUIF = (UniqueItemFlagDTO) o;
    // Example: a row for item 7 and flag 3 equals any other row for item 7 and flag 3, even if
    // their generated ids are 10 and 11.
    if (this.getUniqueItem().getId() == oUIF.getUniqueItem().getId()
            && this.getFlag().getId() == oUIF.getFlag().getId()) {
      return true;
    }
    return false;
  }
  @Override
  public int hashCode() {
    // Equal id pairs give equal arrays and hence equal hashes, matching equals; item 7 with flag 3
    // hashes alike in every instance.
    return Arrays.hashCode(new long[] { getUniqueItem().getId(), getFlag().getId() });
  }

  public static void saveUniqueItemFlag(final List<UniqueItemFlagDTO> uiFlagList, final WebUserDTO webUserDto) {
    for (UniqueItemFlagDTO uiFlag : uiFlagList) {
      // Rebuilds the references from the temp ids Gson filled from "ID" and "FD"; closedDate then
      // goes through Utils.safelyParseRestLongAttr, while raisedDate is kept as decoded.
      uiFlag.setUniqueItem(new UniqueItemDTO(uiFlag.uniqueItemIDTemp));
      uiFlag.setFlag(new FlagDTO(uiFlag.flagIDTemp));
      uiFlag.setWebUser(webUserDto);
      uiFlag.setClosedDate(Utils.safelyParseRestLongAttr(uiFlag.getClosedDate()));
      DatabaseHelper.getInstance().getUniqueItemFlagDbManager().createOrUpdate(uiFlag);
    }
  }

  /**
   * The rows come from getAllUIFlagsCreatedOnDevice; the temp ids are written back in place so
   * serializing the returned list emits item and flag ids under "ID" and "FD". Each row must have
   * its item and flag set, or getId throws NullPointerException.
   */
  public static List<UniqueItemFlagDTO> populateAndGetItemFlagsForUpload() {
    List<UniqueItemFlagDTO> uiFlagsList = DatabaseHelper.getInstance().getUniqueItemFlagDbManager()
            .getAllUIFlagsCreatedOnDevice();
    for (UniqueItemFlagDTO uiFlag : uiFlagsList) {
      uiFlag.uniqueItemIDTemp = uiFlag.getUniqueItem().getId();
      uiFlag.flagIDTemp = uiFlag.getFlag().getId();
    }
    return uiFlagsList;
  }
}
