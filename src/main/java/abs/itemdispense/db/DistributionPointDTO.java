/*
 * Maps a distribution point, which belongs to one customer and one web user, to an ORMLite table
 * and to Gson's ID/CU/DE keys. Rows come either from a SOAP response or from a list that Gson has
 * filled. Both paths turn the customer id into a CustomerDTO that holds only that id, attach the
 * web user, and call createOrUpdate on DatabaseHelper's distribution point manager row by row.
 * Equality and hashing use the id alone.
 */
package abs.itemdispense.db;

import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.dao.DistributionPointDBManager;
import abs.itemdispense.util.Utils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

@DatabaseTable(daoClass = DistributionPointDBManager.class, tableName = "DistributionPointDTO")
public class DistributionPointDTO implements Serializable {

	public static final String COLUMN_NAME_CUSTOMER_ID = "customerDTO_id";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_DESCRIPTION = "description";
	public static final String COLUMN_WEB_USER_ID = "webUserDto_id";

	@DatabaseField(columnName = COLUMN_NAME_ID, id = true, dataType = DataType.LONG, generatedId = false, canBeNull = false)
	@SerializedName("ID")
	private long id;
	/**
	 * Holds the customer id that Gson reads from the CU key. It has no DatabaseField, so it is
	 * never stored, and only saveDistributionPoints uses it to build the customer link.
	 */
	@SerializedName("CU")
	private long customerIDTemp;
	@DatabaseField(columnName = COLUMN_NAME_DESCRIPTION, dataType = DataType.STRING, canBeNull = false)
	@SerializedName("DE")
	private String description;
	/**
	 * A foreign field keeps only the customer's id in this column, so a CustomerDTO that carries
	 * just an id is enough when saving. foreignAutoRefresh fills in the rest of the customer when
	 * the row is read.
	 */
	@DatabaseField(columnName = COLUMN_NAME_CUSTOMER_ID, columnDefinition = "long references CustomerDTO(id) on delete cascade", foreign = true, foreignAutoRefresh = true, canBeNull = false)
	private CustomerDTO customer;
	@DatabaseField(columnName = COLUMN_WEB_USER_ID, columnDefinition = "long references WebUserDTO(id) on delete cascade", foreign = true, foreignAutoRefresh = true, canBeNull = false)
	private WebUserDTO webUser;

	public DistributionPointDTO() {
	}

	public DistributionPointDTO(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public CustomerDTO getCustomer() {
		return customer;
	}

	public void setCustomer(CustomerDTO customer) {
		this.customer = customer;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public WebUserDTO getWebUser() {
		return webUser;
	}

	public void setWebUser(WebUserDTO webUser) {
		this.webUser = webUser;
	}

	public static void getDTOFromSoap(SoapObject rootObject, WebUserDTO webUserDto) {
		SoapObject distributionPointArray = (SoapObject) rootObject.getProperty("distributionPointList");
		for (int i = 0; i < distributionPointArray.getPropertyCount(); i++) {
			SoapObject item = (SoapObject) distributionPointArray.getProperty(i);
			DistributionPointDTO distributionPoint = new DistributionPointDTO();
			distributionPoint.setId(Utils.safelyParseLongAttr(item, "ID"));
			// For example, CU 7 becomes new CustomerDTO(7), and only that 7 is written to
			// customerDTO_id. The stub's name stays null, and the stub itself is not saved here.
			distributionPoint.setCustomer(new CustomerDTO(Utils.safelyParseLongAttr(item, "CU")));
			distributionPoint.setDescription(Utils.safelyParseStringAttr(item, "DE"));
			distributionPoint.setWebUser(webUserDto);
			DatabaseHelper.getInstance().getDistributionPointDbManager().createOrUpdate(distributionPoint);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof DistributionPointDTO) {
			DistributionPointDTO tmp = (DistributionPointDTO) obj;
			return this.getId() == tmp.getId();
		}

		return false;
	}

	/**
	 * Uses the id alone, as equals does.
	 */
	@Override
	public int hashCode() {
		return (int) id;
	}

	public static void saveDistributionPoints(List<DistributionPointDTO> _distributionPointList, WebUserDTO webUserDto) {
		for (DistributionPointDTO distributionPoint : _distributionPointList) {
			// The Gson mapping must already have filled customerIDTemp. If it is left at its
			// default of 0, the row is linked to customer id 0.
			distributionPoint.setCustomer(new CustomerDTO(distributionPoint.customerIDTemp));
			distributionPoint.setWebUser(webUserDto);
			DatabaseHelper.getInstance().getDistributionPointDbManager().createOrUpdate(distributionPoint);
		}
	}

}
