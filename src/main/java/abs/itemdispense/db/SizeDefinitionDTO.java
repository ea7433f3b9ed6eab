/*
 * Maps a size definition (server id, short code, description) owned by one web user to an ORMLite
 * table, and imports server data through two paths. getDTOFromSoap reads a SOAP list while
 * saveSizeDefinitionList finishes Gson-decoded objects; both attach the WebUserDTO and save with
 * createOrUpdate, keyed by the server id. UniqueItemDTO refers to rows here by that id.
 */
package abs.itemdispense.db;

import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.dao.SizeDefinitionDBManager;
import abs.itemdispense.util.Utils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

@DatabaseTable(daoClass = SizeDefinitionDBManager.class, tableName = "SizeDefinitionDTO")
public class SizeDefinitionDTO implements Serializable {

  public static final String COLUMN_SIZE_DEFINITION_ID = "id";
  public static final String COLUMN_SIZE_DEFINITION_CODE = "code";
  public static final String COLUMN_SIZE_DEFINITION_DESC = "description";
  public static final String COLUMN_WEB_USER_ID = "webUserDto_id";
  
  /**
   * No generatedId, so the id must be set before saving; createOrUpdate uses it to choose between
   * insert and update.
   */
  @SerializedName("ID")
  @DatabaseField(columnName = COLUMN_SIZE_DEFINITION_ID, id = true, dataType = DataType.LONG,
                 canBeNull = false)
  private long id;

  @SerializedName("CO")
  @DatabaseField(columnName = COLUMN_SIZE_DEFINITION_CODE, dataType = DataType.STRING, width = 12,
                 canBeNull = false)
  private String code;

  @SerializedName("DE")
  @DatabaseField(columnName = COLUMN_SIZE_DEFINITION_DESC, dataType = DataType.STRING, width = 30,
                 canBeNull = false)
  private String description;

  /**
   * Declared with on delete cascade against WebUserDTO, so a user's size definitions go with the
   * user row when foreign keys are enforced.
   */
  @DatabaseField(columnName = COLUMN_WEB_USER_ID, foreign = true, foreignAutoRefresh = true, canBeNull = false,
                 columnDefinition = "long references WebUserDTO(id) on delete cascade")
  private WebUserDTO webUser;

  public SizeDefinitionDTO() {
  }

  /**
   * Id-only instance used as a foreign-key stub by UniqueItemDTO; code and description stay null.
   */
  public SizeDefinitionDTO(long id) {
    super();
    this.id = id;
  }

  public long getId() {
    return id;
  }

  public void setId(final long id) {
    this.id = id;
  }

  public String getCode() {
    return code;
  }

  public void setCode(final String code) {
    this.code = code;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(final String description) {
    this.description = description;
  }

  public WebUserDTO getWebUser() {
    return webUser;
  }

  public void setWebUser(final WebUserDTO webUser) {
    this.webUser = webUser;
  }

  /**
   * Expects a "sizeDefinitionList" child; each entry is cast to SoapObject and written as soon as
   * it is parsed, so a failure partway leaves earlier entries saved.
   */
  public static void getDTOFromSoap(SoapObject resultSoap, WebUserDTO webUser) {
    SoapObject dtos = (SoapObject) resultSoap.getProperty("sizeDefinitionList");
    for (int i=0; i < dtos.getPropertyCount(); i++) {
      SoapObject dto = (SoapObject) dtos.getProperty(i);
      SizeDefinitionDTO sizeDefinitionDto = new SizeDefinitionDTO();
      sizeDefinitionDto.setId(Utils.safelyParseLongAttr(dto, "ID"));
      sizeDefinitionDto.setCode(Utils.safelyParseStringAttr(dto, "CO"));
      sizeDefinitionDto.setDescription(Utils.safelyParseStringAttr(dto, "DE"));
      sizeDefinitionDto.setWebUser(webUser);
      DatabaseHelper.getInstance().getSizeDefinitionDbManager().createOrUpdate(sizeDefinitionDto);
    }
  }

  public static void saveSizeDefinitionList(final List<SizeDefinitionDTO> sizeDefinitionDTOList, final WebUserDTO webUserDto) {
    for (SizeDefinitionDTO sdDto : sizeDefinitionDTOList) {
      // Only the description goes through Utils.safelyParseRestStringAttr; code is stored exactly
      // as Gson decoded it.
      sdDto.setDescription(Utils.safelyParseRestStringAttr(sdDto.getDescription()));
      sdDto.setWebUser(webUserDto);
      DatabaseHelper.getInstance().getSizeDefinitionDbManager().createOrUpdate(sdDto);
    }
  }

}
