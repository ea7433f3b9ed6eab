/*
 * Maps a customer (an id and a name, each owned by one web user) to an ORMLite table and to Gson's
 * ID/DE keys, and saves customers from either a SOAP response or a list that is already parsed.
 * Both static savers attach the given web user to every customer. They then call createOrUpdate on
 * DatabaseHelper's customer manager one row at a time, so each row is inserted or updated by its
 * id.
 */
package abs.itemdispense.db;

import abs.itemdispense.dao.CustomerDBManager;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.util.Utils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

@DatabaseTable(daoClass = CustomerDBManager.class, tableName = "CustomerDTO")
public class CustomerDTO implements Serializable {

	public static final String COLUMN_CUSTOMER_ID = "id";
	public static final String COLUMN_CUSTOMER_NAME = "name";
	public static final String COLUMN_WEB_USER_ID = "webUserDto_id";

	/**
	 * The primary key comes from the server's ID value and is not generated, so createOrUpdate
	 * updates an existing row with the same id instead of adding a second one.
	 */
	@DatabaseField(columnName = COLUMN_CUSTOMER_ID, id = true, dataType = DataType.LONG, canBeNull = false)
	@SerializedName("ID")
	private long id;
	@DatabaseField(columnName = COLUMN_CUSTOMER_NAME, width = 30, dataType = DataType.STRING, canBeNull = false)
	@SerializedName("DE")
	private String name;
	/**
	 * Only the web user's id is stored in this column. foreignAutoRefresh loads the full
	 * WebUserDTO whenever a customer is read, and the column definition declares on delete cascade
	 * against WebUserDTO(id).
	 */
	@DatabaseField(columnName = COLUMN_WEB_USER_ID, columnDefinition = "long references WebUserDTO(id) on delete cascade", foreign = true, foreignAutoRefresh = true, canBeNull = false)
	private WebUserDTO webUser;

	public CustomerDTO() {

	}

	public CustomerDTO(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public WebUserDTO getWebUser() {
		return webUser;
	}

	public void setWebUser(WebUserDTO webUser) {
		this.webUser = webUser;
	}

	public static void getDTOFromSoap(SoapObject rootObject, WebUserDTO webUserDto) {
		// The response must have a customerList property whose children are SoapObjects, or the
		// casts throw ClassCastException.
		SoapObject customerArray = (SoapObject) rootObject.getProperty("customerList");

		for (int i = 0; i < customerArray.getPropertyCount(); i++) {
			SoapObject item = (SoapObject) customerArray.getProperty(i);
			CustomerDTO customer = new CustomerDTO();
			customer.setId(Utils.safelyParseLongAttr(item, "ID"));
			customer.setName(Utils.safelyParseStringAttr(item, "DE"));
			customer.setWebUser(webUserDto);
			DatabaseHelper.getInstance().getCustomerDbManager().createOrUpdate(customer);
		}
	}

	public static void saveCustomers(List<CustomerDTO> _customerList, WebUserDTO _currentWebUser) {
		for (CustomerDTO customer : _customerList) {
			customer.setWebUser(_currentWebUser);
			DatabaseHelper.getInstance().getCustomerDbManager().createOrUpdate(customer);
		}
	}
}
