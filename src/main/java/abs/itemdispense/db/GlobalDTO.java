/*
 * Stores application settings as rows of a name and a string value in one table, with the property
 * names and a set of predefined values declared as constants. Each row has a database-generated
 * id, a unique name up to 30 characters wide and a nullable value up to 10 wide. No method here
 * reads or writes the table; an instance only carries one row for GlobalDBManager.
 */
package abs.itemdispense.db;

import abs.itemdispense.dao.GlobalDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = GlobalDBManager.class, tableName = "GlobalDTO")
public class GlobalDTO {

	/**
	 * These are the column names used when querying by name or value, and they must match the
	 * columnName attributes of the fields below.
	 */
	public static final String COLUMN_PROPERTY_NAME = "propertyName";
	public static final String COLUMN_PROPERTY_VALUE = "propertyValue";

	/**
	 * These strings are written as propertyName values. Changing one leaves rows saved under the
	 * old text out of reach of the constant. Most are upper case, but later ones such as cleanFlow
	 * are mixed case and are stored exactly as written.
	 */
	public static final String ABSVERSIONNUMBER = "ABSVERSIONNUMBER";
	public static final String ANTENNAPOWER = "ANTENNAPOWER";
	public static final String AUTOSYNC = "AUTOSYNC";
	public static final String APPVERSION = "APPVERSION";
	public static final String DEBUGMODE = "DEBUGMODE";
	public static final String DEVICEID = "DEVICEID";
	public static final String HOSTIP = "HOSTIP";
	public static final String ISAUTOSYNC = "ISAUTOSYNC";
	public static final String ISCUSTOMWEBPATH = "ISCUSTOMWEBPATH";
	public static final String ISSECURE = "ISSECURE";
	public static final String PRINTER = "PRINTER";
	public static final String PORTNUMBER = "PORTNUMBER";
	public static final String LASTSYNCRONIZATION = "LASTSYNCRONIZATION";
	public static final String BLUETOOTHDEVICEADDRESS = "BLUETOOTHDEVICEADDRESS";
	public static final String PRINTERDEVICEADDRESS = "PRINTERDEVICEADDRESS";
	public static final String CUSTOMPATH = "CUSTOMPATH";
	public static final String SYNCPERIOD = "SYNCPERIOD";
	public static final String SCANNER = "SCANNER";
	public static final String UHFREADERTYPE = "UHFREADERTYPE";
	public static final String DEFAULTDISTRIBUTIONPOINT = "DEFAULTDISTRIBUTIONPOINT";
	public static final String REMEMBERME = "REMEMBERME";
	public static final String WEBUSERNAME = "WEBUSERNAME";
	public static final String WEBUSERPASSWORD = "WEBUSERPASSWORD";
	public static final String WEBUSERTYPE = "WEBUSERTYPE";
	public static final String WEBUSERID = "WEBUSERID";
	public static final String RESTWEBSERVICE = "RESTWEBSERVICE";
	public static final String CLEAN_FLOW = "cleanFlow";
	public static final String CURRENT_WEARER_EMPLOYMENT = "currentWearerEmployment";
	public static final String CURRENT_DISTRIBUTIONPOINT = "currentDistributionPoint";

	public static final String CURRENT_SIZE_DEFINITION_ID = "currentSizeDefinitionID";

	public static final String SIZERULE = "SIZERULE";

	public static final String OVERISSUERULE = "OVERISSUERULE";
	/**
	 * These constants are typed String, boolean or int, while propertyValue is a String column.
	 * The boolean and int ones must be turned into text before they can be stored, and
	 * propertyValue accepts null.
	 */
	public static final int BZO_PREDEFINED_UHF_READER_TYPE = 0;
	public static final boolean BZO_PREDEFINED_IS_MULTIREAD = false;
	public static final String BZO_PREDEFINED_CUSTOM_PATH = "";
	public static final String BZO_PREDEFINED_ANTENNA_POWER = "30";
	public static final String BZO_PREDEFINED_AUTOSYNC = "60";
	public static final boolean BZO_PREDEFINED_IS_SECURE = false;
	public static final String BZO_PREDEFINED_PORT_NO = "50340";
	public static final String BZO_PREDEFINED_HOST = "dispense-server.example";
	public static final boolean BZO_PREDEFINED_DEBUG_MODE = false;
	public static final boolean BZO_PREDEFINED_PRINTER = false;
	public static final String BZO_PREDEFINED_PRINTER_DEVICE_ADDRESS = null;
	public static final String BZO_PREDEFINED_BLUETOOTH_DEVICE_ADDRESS = null;
	public static final boolean BZO_PREDEFINED_IS_AUTOSYNC = true;
	public static final boolean BZO_PREDEFINED_IS_CUSTOM_WEB_PATH = false;

	/**
	 * The database generates this id, so an instance made with the two-argument constructor has id
	 * 0 until it is created.
	 */
	@DatabaseField(canBeNull = false, dataType = DataType.LONG, generatedId = true)
	private long id;

	/**
	 * unique = true rejects a second row with the same name, so changing a setting means updating
	 * its existing row rather than inserting a new one.
	 */
	@DatabaseField(columnName = COLUMN_PROPERTY_NAME, width = 30, dataType = DataType.STRING, canBeNull = false, unique = true)
	private String propertyName;

	/**
	 * The value is nullable, so a setting can exist by name with no value.
	 */
	@DatabaseField(columnName = COLUMN_PROPERTY_VALUE, width = 10, dataType = DataType.STRING, canBeNull = true)
	private String propertyValue;

	public GlobalDTO() {

	}

	public GlobalDTO(String propertyName, String propertyValue) {
		this.propertyName = propertyName;
		this.propertyValue = propertyValue;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getPropertyValue() {
		return propertyValue;
	}

	public void setPropertyValue(String propertyValue) {
		this.propertyValue = propertyValue;
	}

}
