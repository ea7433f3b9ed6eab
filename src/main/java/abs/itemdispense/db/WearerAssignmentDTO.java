/*
 * Maps an ORMLite table row that ties a wearer employment, a unique item, an issue distribution
 * point and a web user together, and moves those rows between the database and two wire forms.
 * SOAP responses are read attribute by attribute in getDTOFromSoap. JSON lists arrive already
 * deserialised by Gson, with their foreign keys held as bare ids in the temp fields, and
 * saveWearerAssignments turns those ids into foreign references before saving. For upload the flow
 * runs the other way: populateAndGetWearerAssignmentForUpload loads rows and copies each foreign
 * id back into the temp fields, so that Gson output carries them.
 */
package abs.itemdispense.db;

import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.dao.WearerAssignmentDBManager;
import abs.itemdispense.util.Utils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "WearerAssignmentDTO", daoClass = WearerAssignmentDBManager.class)
public class WearerAssignmentDTO implements Serializable {

    /**
     * Values for ruleType; the default 0 is NO_RULE, and 3 equals SIZE_RULE | OVER_ISSUE_RULE.
     */
    public static final int NO_RULE = 0;
    public static final int SIZE_RULE = 1;
    public static final int OVER_ISSUE_RULE = 2;
    public static final int SIZE_AND_OVER_ISSUE_RULE = 3;

    /**
     * The field annotations below use these names, so queries written with the constants match the
     * table schema.
     */
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_WEARER_EMPLOYMENT = "wearerEmploymentDto_id";
    public static final String COLUMN_NAME_UNIQUE_ITEM = "uniqueItemDto_id";
    public static final String COLUMN_NAME_CLEAN_ISSUE_DATE = "cleanIssueDate";
    public static final String COLUMN_NAME_SOILED_COLLECTION_DATE = "soiledCollectionDate";
    public static final String COLUMN_NAME_DISTRIBUTION_POINT = "distributionPointDTO_id";
    public static final String COLUMN_NAME_WEB_USER = "webUserDto_id";
    public static final String COLUMN_NAME_SCAN_TIMESTAMP = "scanTimestamp";

    /**
     * A boxed Long with generatedId lets a null id be generated on insert, while
     * allowGeneratedIdInsert keeps a server-supplied id such as the one read from the SOAP
     * attribute "ID".
     */
    @SerializedName("ID")
    @DatabaseField(columnName = COLUMN_NAME_ID, canBeNull = false, generatedId = true, allowGeneratedIdInsert = true)
    private Long id;

    /**
     * unique = true allows each employment at most one assignment row; unlike the item and
     * distribution point columns, this one may be null.
     */
    @DatabaseField(foreign = true, columnName = COLUMN_NAME_WEARER_EMPLOYMENT, columnDefinition = "long references WearerEmploymentDTO(id) on delete cascade", unique = true, foreignAutoRefresh = true)
    private WearerEmploymentDTO wearerEmployment;

    /**
     * Also unique, so one physical item can sit in only one assignment; foreignAutoRefresh loads
     * the full item whenever the row is queried.
     */
    @DatabaseField(foreign = true, columnName = COLUMN_NAME_UNIQUE_ITEM, columnDefinition = "long references UniqueItemDTO(id) on delete cascade", canBeNull = false, unique = true, foreignAutoRefresh = true)
    private UniqueItemDTO uniqueItem;

    @DatabaseField(foreign = true, columnName = COLUMN_NAME_DISTRIBUTION_POINT, columnDefinition = "long references DistributionPointDTO(id) on delete cascade", canBeNull = false, foreignAutoRefresh = true)
    private DistributionPointDTO issueDistributionPoint;

    @SerializedName("CD")
    @DatabaseField(columnName = COLUMN_NAME_CLEAN_ISSUE_DATE)
    private Long cleanIssueDate;

    @SerializedName("SD")
    @DatabaseField(columnName = COLUMN_NAME_SOILED_COLLECTION_DATE)
    private Long soiledCollectionDate;

    /**
     * Neither getDTOFromSoap nor the save paths set this field or soiledCollectionDate; they are
     * filled only by Gson input or by the setters.
     */
    @SerializedName("ST")
    @DatabaseField(columnName = COLUMN_NAME_SCAN_TIMESTAMP)
    private Long scanTimestamp;

    @DatabaseField(foreign = true, columnName = COLUMN_NAME_WEB_USER, columnDefinition = "long references WebUserDTO(id) on delete cascade", canBeNull = false, foreignAutoRefresh = true)
    private WebUserDTO webUser;

    // Temp Varibale
    @SerializedName("WID")
    private long wearerEmploymentIDTemp;
    /**
     * These ids are not database columns. They exist only to carry the foreign keys in JSON under
     * WID, UD and DD, because the foreign fields themselves have no SerializedName.
     */
    @SerializedName("UD")
    private long uniqueItemIDTemp;
    @SerializedName("DD")
    private long issueDistributionPointIDTemp;

    /**
     * Neither rule field is a database column, so its value lives only on the in-memory object and
     * is reset to false and NO_RULE when a row is reloaded.
     */
    private boolean isRuleConfirmed = false;
    private int ruleType = 0;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public WearerEmploymentDTO getWearerEmployment() {
        return wearerEmployment;
    }

    public void setWearerEmployment(WearerEmploymentDTO wearerEmployment) {
        this.wearerEmployment = wearerEmployment;
    }

    public UniqueItemDTO getUniqueItem() {
        return uniqueItem;
    }

    public void setUniqueItem(UniqueItemDTO uniqueItem) {
        this.uniqueItem = uniqueItem;
    }

    public DistributionPointDTO getIssueDistributionPoint() {
        return issueDistributionPoint;
    }

    public void setIssueDistributionPoint(DistributionPointDTO issueDistributionPoint) {
        this.issueDistributionPoint = issueDistributionPoint;
    }

    public Long getCleanIssueDate() {
        return cleanIssueDate;
    }

    public void setCleanIssueDate(Long cleanIssueDate) {
        this.cleanIssueDate = cleanIssueDate;
    }

    public Long getSoiledCollectionDate() {
        return soiledCollectionDate;
    }

    public void setSoiledCollectionDate(Long soiledCollectionDate) {
        this.soiledCollectionDate = soiledCollectionDate;
    }

    public Long getScanTimestamp() {
        return scanTimestamp;
    }

    public void setScanTimestamp(Long scanTimestamp) {
        this.scanTimestamp = scanTimestamp;
    }

    public WebUserDTO getWebUser() {
        return webUser;
    }

    public void setWebUser(WebUserDTO webUser) {
        this.webUser = webUser;
    }

    public boolean isRuleConfirmed() {
        return isRuleConfirmed;
    }

    public void setRuleConfirmed(boolean isRuleConfirmed) {
        this.isRuleConfirmed = isRuleConfirmed;
    }

    public int getRuleType() {
        return ruleType;
    }

    public void setRuleType(int ruleType) {
        this.ruleType = ruleType;
    }

    /**
     * The child list "wearerAssignmentList" is read from inputData, and each of its elements is
     * mapped to a row and saved one at a time, so entries before a failing element stay saved.
     */
    public static void getDTOFromSoap(SoapObject inputData, WebUserDTO activeUser) {
        // Save Wearer Assignment
        SoapObject wearerAssignmentListSoap = (SoapObject) inputData.getProperty("wearerAssignmentList");
        for (int i = 0; i < wearerAssignmentListSoap.getPropertyCount(); i++) {
            SoapObject wearerAssignmentSoap = (SoapObject) wearerAssignmentListSoap.getProperty(i);
            WearerAssignmentDTO wearerAssignment = new WearerAssignmentDTO();
            wearerAssignment.setId(Utils.safelyParseLongAttr(wearerAssignmentSoap, "ID"));
            // The foreign objects here hold only an id. ORMLite stores just that id in the column,
            // and the full object is loaded on a later query through foreignAutoRefresh.
            wearerAssignment.setWearerEmployment(new WearerEmploymentDTO(Utils.safelyParseLongAttr(wearerAssignmentSoap, "WID")));
            wearerAssignment.setUniqueItem(new UniqueItemDTO(Utils.safelyParseLongAttr(wearerAssignmentSoap, "UD")));
            wearerAssignment.setIssueDistributionPoint(new DistributionPointDTO(Utils.safelyParseLongAttr(wearerAssignmentSoap, "DD")));
            wearerAssignment.setCleanIssueDate(Utils.safelyParseLongAttr(wearerAssignmentSoap, "CD"));
            // Every imported row is owned by the caller's activeUser rather than by a user named
            // in the response.
            wearerAssignment.setWebUser(activeUser);

            DatabaseHelper.getInstance().getWearerAssignmentDbManager().createOrUpdate(wearerAssignment);
        }
    }

    /**
     * Entries come from Gson and carry their links only in the temp fields. For example, WID 42,
     * UD 7 and DD 3 are saved with wearerEmploymentDto_id 42, uniqueItemDto_id 7 and
     * distributionPointDTO_id 3.
     */
    public static void saveWearerAssignments(List<WearerAssignmentDTO> inputData, WebUserDTO webUser) {
        for (WearerAssignmentDTO wearerAssignment : inputData) {
            wearerAssignment.setWearerEmployment(new WearerEmploymentDTO(wearerAssignment.wearerEmploymentIDTemp));
            wearerAssignment.setUniqueItem(new UniqueItemDTO(wearerAssignment.uniqueItemIDTemp));
            wearerAssignment.setIssueDistributionPoint(new DistributionPointDTO(wearerAssignment.issueDistributionPointIDTemp));
            // The links are overwritten on the caller's objects, so the list passed in is changed
            // as it is saved.
            wearerAssignment.setWebUser(webUser);
            DatabaseHelper.getInstance().getWearerAssignmentDbManager().createOrUpdate(wearerAssignment);
        }
    }

    /**
     * Does the reverse of saveWearerAssignments: the rows from the manager get their foreign ids
     * copied into the temp fields so that serialising the returned list sends WID, UD and DD.
     */
    public static List<WearerAssignmentDTO> populateAndGetWearerAssignmentForUpload() {
        List<WearerAssignmentDTO> wearerAssignmentList = DatabaseHelper.getInstance().getWearerAssignmentDbManager().getAllWearerAssignmentCreatedOnDevice();
        for (WearerAssignmentDTO wearerAssignment : wearerAssignmentList) {
            // Null checks guard against a missing reference; in that case the temp id keeps its
            // prior value, which is 0 on a freshly loaded row.
            if (wearerAssignment.getWearerEmployment() != null) {
                wearerAssignment.wearerEmploymentIDTemp = wearerAssignment.getWearerEmployment().getId();
            }
            if (wearerAssignment.getUniqueItem() != null) {
                wearerAssignment.uniqueItemIDTemp = wearerAssignment.getUniqueItem().getId();
            }
            if (wearerAssignment.getIssueDistributionPoint() != null) {
                wearerAssignment.issueDistributionPointIDTemp = wearerAssignment.getIssueDistributionPoint().getId();
            }
        }
        return wearerAssignmentList;
    }
}
