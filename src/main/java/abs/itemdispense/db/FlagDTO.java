/*
 * Maps a flag (an id and a description owned by a web user) to an ORMLite table and to Gson's
 * ID/DE keys, plus a checked state kept only in memory. Flags are saved from a SOAP response or
 * from a list Gson has filled. Each flag gets the web user attached and goes to createOrUpdate on
 * DatabaseHelper's flag manager, and the list path first passes every description through
 * Utils.safelyParseRestStringAttr. Equality and hashing use the id alone, so two flags with the
 * same id but different checked states are equal.
 */
package abs.itemdispense.db;

import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.dao.FlagDBManager;
import abs.itemdispense.util.Utils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

@DatabaseTable(daoClass = FlagDBManager.class, tableName = "FlagDTO")
public class FlagDTO implements Serializable {

	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_DESCRIPTION = "description";
	public static final String COLUMN_WEB_USER_ID = "webUserDto_id";

	@DatabaseField(columnName = COLUMN_NAME_ID, id = true, dataType = DataType.LONG, canBeNull = false)
	@SerializedName("ID")
	private long id;
	/**
	 * The description may not be null, so a flag whose description is null fails the not-null
	 * constraint when it is written.
	 */
	@DatabaseField(columnName = COLUMN_NAME_DESCRIPTION, width = 50, dataType = DataType.STRING, canBeNull = false)
	@SerializedName("DE")
	private String description;
	@DatabaseField(columnName = COLUMN_WEB_USER_ID, columnDefinition = "long references WebUserDTO(id) on delete cascade", foreign = true, foreignAutoRefresh = true, canBeNull = false)
	private WebUserDTO webUser;

	/**
	 * There is no DatabaseField on this field, so the checked state is not stored in the table,
	 * and a flag read back from the database starts as false.
	 */
	private boolean checked;

	public FlagDTO() {
	}

	public FlagDTO(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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
		SoapObject flagArray = (SoapObject) rootObject.getProperty("flagList");
		for (int i = 0; i < flagArray.getPropertyCount(); i++) {
			SoapObject item = (SoapObject) flagArray.getProperty(i);
			FlagDTO flag = new FlagDTO();
			flag.setId(Utils.safelyParseLongAttr(item, "ID"));
			flag.setDescription(Utils.safelyParseStringAttr(item, "DE"));
			flag.setWebUser(webUserDto);
			DatabaseHelper.getInstance().getFlagDbManager().createOrUpdate(flag);
		}
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean isChecked) {
		this.checked = isChecked;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof FlagDTO) {
			FlagDTO tmp = (FlagDTO) obj;
			return this.getId() == tmp.getId();
		}

		return false;
	}

	/**
	 * Uses the id alone, as equals does. Casting id to int drops its upper 32 bits.
	 */
	@Override
	public int hashCode() {
		return (int) id;
	}

	public static void saveFlags(List<FlagDTO> _flagList, WebUserDTO _currentWebUser) {
		for (FlagDTO flag : _flagList) {
			// The description is replaced with the helper's result before saving, so the stored
			// value is that result and not the raw value from the list.
			flag.setDescription(Utils.safelyParseRestStringAttr(flag.getDescription()));
			flag.setWebUser(_currentWebUser);
			DatabaseHelper.getInstance().getFlagDbManager().createOrUpdate(flag);
		}
	}

}
