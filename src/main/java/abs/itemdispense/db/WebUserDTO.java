/*
 * Maps the logged-in web user both to an ORMLite table and to Gson JSON, and turns a login
 * response into stored rows and application-wide settings. There are two entry points:
 * getDTOFromSoap reads a ksoap2 SoapObject one attribute at a time, while saveRestWebUser takes an
 * instance that Gson has already filled. Both copy the user's identity and rules into static
 * ItemDispenseApp state, delete the stored web user records, write this user, and then pass each
 * related list to its own DTO class together with this user. The JSON-only Temp lists carry
 * incoming children, while the transient ForeignCollection fields expose children read back from
 * the database.
 */
package abs.itemdispense.db;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.dao.WebUserDBManager;
import abs.itemdispense.util.Utils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Class that automatically create the table of the WebUser instances.
 */
@DatabaseTable(tableName = "WebUserDTO", daoClass = WebUserDBManager.class)
public class WebUserDTO implements Serializable {

	/** COLUMN NAME Id */
	public static final String COLUMN_NAME_ID = "id";
	/** Column name username */
	public static final String COLUMN_NAME_USER = "userName";
	/** Column name password */
	public static final String COLUMN_NAME_PASSWORD = "password";
	/** Column name readOnly */
	public static final String COLUMN_NAME_READ_ONLY = "readOnly";
	/** Column name errorCode */
	public static final String COLUMN_NAME_ERROR_CODE = "errorCode";
	/** Column name absInterfaceVersion */
	public static final String COLUMN_NAME_ABS_INTERFACE_VERSION = "absInterfaceVersion";
	/** Column name appVersion */
	public static final String COLUMN_NAME_APP_VERSION = "appVersion";
	/** Column name sizeRule */
	public static final String COLUMN_NAME_SIZE_RULE = "sizeRule";
	/** Column name overIssueRule */
	public static final String COLUMN_NAME_OVER_ISSUE_RULE = "overIssueRule";
	/** Column name defaultDistrPoint */
	public static final String COLUMN_NAME_DEFAULT_DISTRIBUTION_POINT = "defaultDistrPoint";

	/** Web user id */
	@DatabaseField(id = true, canBeNull = false, columnName = COLUMN_NAME_ID, dataType = DataType.LONG)
	@SerializedName("WUID")
	private long id;

	/** Web user name as String to be stored */
	@DatabaseField(canBeNull = false, columnName = COLUMN_NAME_USER, dataType = DataType.STRING, width = 30)
	@SerializedName("WUN")
	private String userName;

	/** Web user password */
	@DatabaseField(canBeNull = false, columnName = COLUMN_NAME_PASSWORD, dataType = DataType.STRING, width = 30)
	@SerializedName("ID")
	private String password;

	/** Web user type (read only, write, etc.) */
	// false: read and write, true: read only
	@DatabaseField(canBeNull = false, columnName = COLUMN_NAME_READ_ONLY, dataType = DataType.BOOLEAN)
	private boolean readOnly;

	/** Web user type as received in REST responses */
	@SerializedName("WUT")
	private boolean webUserType;

	/** First error code retrieved when logging as web user */
	@DatabaseField(canBeNull = false, columnName = COLUMN_NAME_ERROR_CODE, dataType = DataType.STRING, width = 10)
	@SerializedName("WEC")
	private String errorCode;

	/** ABS version interface to be used (communication between WEB and APP) */
	@SerializedName("AVERS")
	@DatabaseField(canBeNull = false, columnName = COLUMN_NAME_ABS_INTERFACE_VERSION, dataType = DataType.STRING, width = 30)
	private String absInterfaceVersion;

	/** APP version retrieved by logging in, to be stored */
	@DatabaseField(canBeNull = false, columnName = COLUMN_NAME_APP_VERSION, dataType = DataType.STRING, width = 30)
	private String appVersion;

	/**
	 * Kept as text of at most 10 characters and filled from "SR" in both SOAP and JSON; every
	 * saved login pushes it to ItemDispenseApp.setSizeRule.
	 */
	@DatabaseField(canBeNull = false, columnName = COLUMN_NAME_SIZE_RULE, dataType = DataType.STRING, width = 10)
	@SerializedName("SR")
	private String sizeRule;

	/**
	 * Filled from "OIR" on both paths and copied into ItemDispenseApp.setOverIssueRule; like
	 * sizeRule it is declared non-null, so it must hold a value when the row is written.
	 */
	@DatabaseField(canBeNull = false, columnName = COLUMN_NAME_OVER_ISSUE_RULE, dataType = DataType.STRING, width = 10)
	@SerializedName("OIR")
	private String overIssueRule;

	/**
	 * Unlike the other columns this one may be null in the table, but as a primitive long it reads
	 * as 0 when "DDP" is missing from the JSON, and that 0 is what reaches ItemDispenseApp.
	 */
	@SerializedName("DDP")
	@DatabaseField(columnName = COLUMN_NAME_DEFAULT_DISTRIBUTION_POINT, dataType = DataType.LONG)
	private long defaultDistrPoint;

	/**
	 * Gson fills this from "customerList"; it has no column and is read only by saveRestWebUser,
	 * which passes it to CustomerDTO.saveCustomers.
	 */
	@SerializedName("customerList")
	private List<CustomerDTO> customerListTemp;

	/**
	 * Transient, so Gson and Java serialization skip it; ORMLite fills it with the customers that
	 * point at this user when the user is read through its DAO, and this class never assigns it on
	 * the instances it builds.
	 */
	@ForeignCollectionField()
	private transient ForeignCollection<CustomerDTO> customerList;

	/**
	 * Incoming distribution points from JSON; each Temp list below follows the same pattern: Gson
	 * input with no column, saved only by saveRestWebUser.
	 */
	@SerializedName("distributionPointList")
	private List<DistributionPointDTO> distributionPointListTemp;

	/**
	 * Stored distribution points of this user; only instances that ORMLite has loaded have this
	 * set.
	 */
	@ForeignCollectionField()
	private transient ForeignCollection<DistributionPointDTO> distributionPointList;

	@SerializedName("productList")
	private List<ProductDTO> productListTemp;

	@ForeignCollectionField()
	private transient ForeignCollection<ProductDTO> productList;

	@SerializedName("sizeDefinitionList")
	private List<SizeDefinitionDTO> sizeDefinitionListTemp;

	@ForeignCollectionField()
	private transient ForeignCollection<SizeDefinitionDTO> sizeDefinitionList;

	@ForeignCollectionField()
	private transient ForeignCollection<WearerEmploymentDTO> wearerEmploymentList;

	@SerializedName("wearerEmploymentList")
	private List<WearerEmploymentDTO> wearerEmploymentListTemp;

	@SerializedName("flagList")
	private List<FlagDTO> flagListTemp;

	@ForeignCollectionField()
	private transient ForeignCollection<FlagDTO> flagList;

	@SerializedName("uniqueItemList")
	private List<UniqueItemDTO> uniqueItemListTemp;

	@ForeignCollectionField()
	private transient ForeignCollection<UniqueItemDTO> uniqueItemList;

	/**
	 * The one JSON list without a Temp suffix and without a matching ForeignCollection here; it
	 * still goes to UniqueItemFlagDTO.saveUniqueItemFlag.
	 */
	@SerializedName("uniqueItemFlagList")
	private List<UniqueItemFlagDTO> uniqueItemFlagList;

	@SerializedName("wearerAssignmentList")
	private List<WearerAssignmentDTO> wearerAssignmentListTemp;

	@ForeignCollectionField()
	private transient ForeignCollection<WearerAssignmentDTO> wearerAssignmentList;

	/**
	 * Also JSON-only, with no foreign collection in this class, so stored configurations cannot be
	 * reached from a loaded web user.
	 */
	@SerializedName("configurationList")
	private List<ConfigurationDTO> configurationListTemp;

	/**
	 * Log tag for the timestamped start and end messages written around each SOAP list save;
	 * getName yields the fully qualified class name.
	 */
	private static final String TAG = WebUserDTO.class.getName();

	/**
	 * This is the primary key (id = true), so createOrUpdate matches the stored row on this value.
	 */
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String username) {
		this.userName = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * true means read only and false means read and write; the SOAP path sets it straight from
	 * "WUT", and the REST path copies it from webUserType.
	 */
	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getAbsInterfaceVersion() {
		return absInterfaceVersion;
	}

	public void setAbsInterfaceVersion(String absVersionInterface) {
		this.absInterfaceVersion = absVersionInterface;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getSizeRule() {
		return sizeRule;
	}

	public void setSizeRule(String sizeRule) {
		this.sizeRule = sizeRule;
	}

	public String getOverIssueRule() {
		return overIssueRule;
	}

	public void setOverIssueRule(String overIssueRule) {
		this.overIssueRule = overIssueRule;
	}

	public long getDefaultDistrPoint() {
		return defaultDistrPoint;
	}

	public void setDefaultDistrPoint(long defaultDistrPoint) {
		this.defaultDistrPoint = defaultDistrPoint;
	}

	public ForeignCollection<CustomerDTO> getCustomerList() {
		return customerList;
	}

	public void setCustomerList(ForeignCollection<CustomerDTO> customerList) {
		this.customerList = customerList;
	}

	public ForeignCollection<DistributionPointDTO> getDistributionPointList() {
		return distributionPointList;
	}

	public void setDistributionPointList(ForeignCollection<DistributionPointDTO> distributionPointList) {
		this.distributionPointList = distributionPointList;
	}

	public ForeignCollection<WearerEmploymentDTO> getWearerEmploymentList() {
		return wearerEmploymentList;
	}

	public void setWearerEmploymentList(ForeignCollection<WearerEmploymentDTO> wearerEmploymentList) {
		this.wearerEmploymentList = wearerEmploymentList;
	}

	public ForeignCollection<ProductDTO> getProductList() {
		return productList;
	}

	public void setProductList(ForeignCollection<ProductDTO> productList) {
		this.productList = productList;
	}

	public ForeignCollection<SizeDefinitionDTO> getSizeDefinitionList() {
		return sizeDefinitionList;
	}

	public void setSizeDefinitionList(ForeignCollection<SizeDefinitionDTO> sizeDefinitionList) {
		this.sizeDefinitionList = sizeDefinitionList;
	}

	public ForeignCollection<FlagDTO> getFlagList() {
		return flagList;
	}

	public void setFlagList(ForeignCollection<FlagDTO> flagList) {
		this.flagList = flagList;
	}

	public ForeignCollection<UniqueItemDTO> getUniqueItemList() {
		return uniqueItemList;
	}

	public void setUniqueItemList(ForeignCollection<UniqueItemDTO> uniqueItemList) {
		this.uniqueItemList = uniqueItemList;
	}

	public ForeignCollection<WearerAssignmentDTO> getWearerAssignmentList() {
		return wearerAssignmentList;
	}

	public void setWearerAssignmentList(ForeignCollection<WearerAssignmentDTO> wearerAssignmentList) {
		this.wearerAssignmentList = wearerAssignmentList;
	}

	/**
	 * Save the web user (in case of SOAP response)
	 * 
	 * @param webUserResponse
	 * @param propertyName
	 */
	public static WebUserDTO getDTOFromSoap(SoapObject webUserResponse, String propertyName) {

		// Stays null when the response lacks propertyName, in which case the caller gets null back
		// and nothing is stored.
		WebUserDTO webUserDTO = null;
		if (webUserResponse.hasProperty(propertyName)) {
			// The property is cast to SoapObject, so it has to be a nested object rather than a
			// primitive value.
			SoapObject webUser = (SoapObject) webUserResponse.getProperty(propertyName);
			webUserDTO = new WebUserDTO();
			webUserDTO.setErrorCode(Utils.safelyParseStringAttr(webUser, "WEC"));
			// Only an "OK" error code goes on; for any other code the returned DTO carries just
			// that error code, and neither the database nor ItemDispenseApp is touched.
			if (webUserDTO.getErrorCode().equals("OK")) {
				webUserDTO.setId(Utils.safelyParseLongAttr(webUser, "WUID"));
				webUserDTO.setUserName(Utils.safelyParseStringAttr(webUser, "WUN"));
				// The password is not read from the response but taken from the value
				// ItemDispenseApp already holds, as is the app version a few lines below, so both
				// must be set there before this call.
				webUserDTO.setPassword(ItemDispenseApp.getWebUserPassword());
				// The "WUT" attribute fills readOnly here; the REST path copies it from webUserType.
				webUserDTO.setReadOnly(Utils.safelyParseBooleanAttr(webUser, "WUT"));
				webUserDTO.setAbsInterfaceVersion(Utils.safelyParseStringAttr(webUser, "AVERS"));
				webUserDTO.setAppVersion(ItemDispenseApp.getAppVersion());
				webUserDTO.setDefaultDistrPoint(Utils.safelyParseLongAttr(webUser, "DDP"));
				webUserDTO.setSizeRule(Utils.safelyParseStringAttr(webUser, "SR"));
				webUserDTO.setOverIssueRule(Utils.safelyParseStringAttr(webUser, "OIR"));

				// Put general info in ItemDispenseApp

				ItemDispenseApp.setWebUserID(webUserDTO.getId());
				// The read-only flag is what ItemDispenseApp receives as the web user type.
				ItemDispenseApp.setWebUserType(webUserDTO.isReadOnly());
				ItemDispenseApp.setAbsVersionInterface(webUserDTO.getAbsInterfaceVersion());
				ItemDispenseApp.setAppVersion(webUserDTO.getAppVersion());
				// The last synchronization time comes from Utils.getTsLong at the moment of
				// saving, not from the response.
				ItemDispenseApp.setLastSyncronization(Utils.getTsLong());
				ItemDispenseApp.setSizeRule(webUserDTO.getSizeRule());
				ItemDispenseApp.setOverIssueRule(webUserDTO.getOverIssueRule());
				ItemDispenseApp.setDefaultDistributionPoint(webUserDTO.getDefaultDistrPoint());

				// The stored web user records are deleted before this user is written, and this
				// pair runs before any list is read, so the user row already exists when each list
				// saver receives webUserDTO.
				DatabaseHelper.getInstance().getWebUserDbManager().deleteAllRecords();
				DatabaseHelper.getInstance().getWebUserDbManager().createOrUpdate(webUserDTO);

				// Get all additional lists

				getCustomerListFromSoap(webUser, webUserDTO);

				// Lists are read in a fixed order, customers first and configurations last; each
				// helper does nothing when its property is absent.
				getDistributionPointListFromSoap(webUser, webUserDTO);

				getProductListFromSoap(webUser, webUserDTO);

				getSizeDefinitionListFromSoap(webUser, webUserDTO);

				getWearerEmploymentListFromSoap(webUser, webUserDTO);
				
				getFlagListFromSoap(webUser, webUserDTO);
				
				getUniqueItemListFromSoap(webUser, webUserDTO);
				
				getUniqueItemFlagListFromSoap(webUser, webUserDTO);
				
				getWearerAssignmentListFromSoap(webUser, webUserDTO);
				
				getConfigurationListFromSoap(webUser, webUserDTO);

			}
		}
		// Returns null when the property was missing, an error-only DTO for a non-OK code, or the
		// fully saved user.
		return webUserDTO;

	}

	/**
	 * Each of these helpers checks for its own property name on the web user SoapObject, logs a
	 * timestamped start and end, and leaves parsing and saving to the child DTO's getDTOFromSoap,
	 * which receives the whole web user object rather than the sub-property.
	 */
	private static void getConfigurationListFromSoap(SoapObject webUser, WebUserDTO webUserDTO) {
		if (webUser.hasProperty("configurationList")) {
			ItemDispenseLog.d(TAG, Utils.getTs() + ": Start saving configuration list");
			ConfigurationDTO.getDTOFromSoap(webUser, webUserDTO);
			ItemDispenseLog.d(TAG, Utils.getTs() + ": End saving configuration list");
		}
		
	}

	private static void getWearerAssignmentListFromSoap(SoapObject webUser, WebUserDTO webUserDTO) {
		if (webUser.hasProperty("wearerAssignmentList")) {
			ItemDispenseLog.d(TAG, Utils.getTs() + ": Start saving wearer assignment list");
			WearerAssignmentDTO.getDTOFromSoap(webUser, webUserDTO);
			ItemDispenseLog.d(TAG, Utils.getTs() + ": End saving wearer assignment list");
		}
	}

	private static void getUniqueItemFlagListFromSoap(SoapObject webUser, WebUserDTO webUserDTO) {
		if (webUser.hasProperty("uniqueItemFlagList")) {
			ItemDispenseLog.d(TAG, Utils.getTs() + ": Start saving uniqueitem flag list");
			UniqueItemFlagDTO.getDTOFromSoap(webUser, webUserDTO);
			ItemDispenseLog.d(TAG, Utils.getTs() + ": End saving uniqueitem flag list");
		}
	}

	private static void getUniqueItemListFromSoap(SoapObject webUser, WebUserDTO webUserDTO) {
		if (webUser.hasProperty("uniqueItemList")) {
			ItemDispenseLog.d(TAG, Utils.getTs() + ": Start saving uniqueitem list");
			UniqueItemDTO.getDTOFromSoap(webUser, webUserDTO);
			ItemDispenseLog.d(TAG, Utils.getTs() + ": End saving uniqueitem list");
		}
	}

	private static void getFlagListFromSoap(SoapObject webUser, WebUserDTO webUserDTO) {
		if (webUser.hasProperty("flagList")) {
			ItemDispenseLog.d(TAG, Utils.getTs() + ": Start saving flag list");
			FlagDTO.getDTOFromSoap(webUser, webUserDTO);
			ItemDispenseLog.d(TAG, Utils.getTs() + ": End saving flag list");
		}
	}

	private static void getWearerEmploymentListFromSoap(SoapObject webUser, WebUserDTO webUserDTO) {
		if (webUser.hasProperty("wearerEmploymentList")) {
			ItemDispenseLog.d(TAG, Utils.getTs() + ": Start saving wearerEmployment list");
			WearerEmploymentDTO.getDTOFromSoap(webUser, webUserDTO);
			ItemDispenseLog.d(TAG, Utils.getTs() + ": End saving wearerEmployment list");
		}
	}

	private static void getSizeDefinitionListFromSoap(SoapObject webUser, WebUserDTO webUserDTO) {
		if (webUser.hasProperty("sizeDefinitionList")) {
			ItemDispenseLog.d(TAG, Utils.getTs() + ": Start saving sizeDefinition list");
			SizeDefinitionDTO.getDTOFromSoap(webUser, webUserDTO);
			ItemDispenseLog.d(TAG, Utils.getTs() + ": End saving sizeDefinition list");
		}
	}

	private static void getProductListFromSoap(SoapObject webUser, WebUserDTO webUserDTO) {
		if (webUser.hasProperty("productList")) {
			ItemDispenseLog.d(TAG, Utils.getTs() + ": Start saving product list");
			ProductDTO.getDTOFromSoap(webUser, webUserDTO);
			ItemDispenseLog.d(TAG, Utils.getTs() + ": End saving product list");
		}
	}

	private static void getDistributionPointListFromSoap(SoapObject webUser, WebUserDTO webUserDTO) {
		if (webUser.hasProperty("distributionPointList")) {
			ItemDispenseLog.d(TAG, Utils.getTs() + ": Start saving distributionPoint list");
			DistributionPointDTO.getDTOFromSoap(webUser, webUserDTO);
			ItemDispenseLog.d(TAG, Utils.getTs() + ": End saving distributionPoint list");
		}
	}

	private static void getCustomerListFromSoap(SoapObject webUser, WebUserDTO webUserDTO) {
		if (webUser.hasProperty("customerList")) {
			ItemDispenseLog.d(TAG, Utils.getTs() + ": Start saving customer list");
			CustomerDTO.getDTOFromSoap(webUser, webUserDTO);
			ItemDispenseLog.d(TAG, Utils.getTs() + ": End saving customer list");
		}
	}

	/**
	 * Save the web user (in case of Rest)
	 * 
	 * @param webUserDTO
	 */
	public static void saveRestWebUser(WebUserDTO webUserDTO) {

		// Gson does not supply the password, so, as on the SOAP path, it is taken from
		// ItemDispenseApp.
		webUserDTO.setPassword(ItemDispenseApp.getWebUserPassword());
		// When the app version is still empty, it is first resolved from the application context,
		// so the non-null appVersion column gets a value even if no earlier code set it.
		if (Utils.isEmptyString(ItemDispenseApp.getAppVersion())) {
			ItemDispenseApp.setAppVersion(ItemDispenseApp.retrieveInternalApplicationVersion(ItemDispenseApp.getContext()));
		}
		webUserDTO.setAppVersion(ItemDispenseApp.getAppVersion());

		// Gson reads "WUT" into webUserType; readOnly is what the app stores and reads.
		webUserDTO.setReadOnly(webUserDTO.webUserType);
		// The same settings as on the SOAP path reach ItemDispenseApp, but no error code is
		// checked here, so any instance passed in is stored.
		ItemDispenseApp.setWebUserID(webUserDTO.getId());
		ItemDispenseApp.setWebUserType(webUserDTO.isReadOnly());
		ItemDispenseApp.setAbsVersionInterface(webUserDTO.getAbsInterfaceVersion());
		ItemDispenseApp.setAppVersion(webUserDTO.getAppVersion());
		ItemDispenseApp.setLastSyncronization(Utils.getTsLong());
		ItemDispenseApp.setSizeRule(webUserDTO.getSizeRule());
		ItemDispenseApp.setOverIssueRule(webUserDTO.getOverIssueRule());
		ItemDispenseApp.setDefaultDistributionPoint(webUserDTO.getDefaultDistrPoint());

		// As on the SOAP path, the old records are removed before the new row is written, and the
		// row is written before any list is saved.
		DatabaseHelper.getInstance().getWebUserDbManager().deleteAllRecords();
		DatabaseHelper.getInstance().getWebUserDbManager().createOrUpdate(webUserDTO);

		// Each list is saved only when Utils.isEmptyList reports it as non-empty, in the same
		// order the SOAP path uses; a list absent from the JSON stays null as Gson leaves it.
		if (!Utils.isEmptyList(webUserDTO.customerListTemp)) {
			CustomerDTO.saveCustomers(webUserDTO.customerListTemp, webUserDTO);
		}
		if (!Utils.isEmptyList(webUserDTO.distributionPointListTemp)) {
			DistributionPointDTO.saveDistributionPoints(webUserDTO.distributionPointListTemp, webUserDTO);
		}
		if (!Utils.isEmptyList(webUserDTO.productListTemp)) {
			ProductDTO.saveProducts(webUserDTO.productListTemp, webUserDTO);
		}
		if (!Utils.isEmptyList(webUserDTO.sizeDefinitionListTemp)) {
			SizeDefinitionDTO.saveSizeDefinitionList(webUserDTO.sizeDefinitionListTemp, webUserDTO);
		}
		if (!Utils.isEmptyList(webUserDTO.wearerEmploymentListTemp)) {
			WearerEmploymentDTO.saveWearerEmployment(webUserDTO.wearerEmploymentListTemp, webUserDTO);
		}
		if (!Utils.isEmptyList(webUserDTO.flagListTemp)) {
			FlagDTO.saveFlags(webUserDTO.flagListTemp, webUserDTO);
		}
		if (!Utils.isEmptyList(webUserDTO.uniqueItemListTemp)) {
			UniqueItemDTO.saveUniqueItems(webUserDTO.uniqueItemListTemp, webUserDTO);
		}
		if (!Utils.isEmptyList(webUserDTO.uniqueItemFlagList)) {
			UniqueItemFlagDTO.saveUniqueItemFlag(webUserDTO.uniqueItemFlagList, webUserDTO);
		}

		if (!Utils.isEmptyList(webUserDTO.wearerAssignmentListTemp)) {
			WearerAssignmentDTO.saveWearerAssignments(webUserDTO.wearerAssignmentListTemp, webUserDTO);
		}
		
		// Configurations are saved last, just as getConfigurationListFromSoap is the last call on
		// the SOAP path.
		if (!Utils.isEmptyList(webUserDTO.configurationListTemp)) {
			ConfigurationDTO.saveConfigurationList(webUserDTO.configurationListTemp, webUserDTO);
		}

	}

}
