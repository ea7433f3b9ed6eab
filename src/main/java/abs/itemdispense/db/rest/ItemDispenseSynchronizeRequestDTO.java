/*
 * Holds the fields of a synchronize request for JSON exchange through Gson: the app version, a web
 * user's login name and password, a device ID, and two lists of records. Each @SerializedName
 * fixes the JSON key, so the four scalar fields appear on the wire as the short keys AV, WU, WP
 * and DID.
 */
package abs.itemdispense.db.rest;

import abs.itemdispense.db.UniqueItemFlagDTO;
import abs.itemdispense.db.WearerAssignmentDTO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ItemDispenseSynchronizeRequestDTO implements Serializable {
   /**
    * The JSON key comes from the annotation, not the field name. Renaming a field keeps the wire
    * format, but editing a key string changes it.
    */
   @SerializedName("AV")
    private String appVersion;

    @SerializedName("WU")
    private String webUserLoginName;

    /**
     * The password is held and serialized as a plain String, like the other fields.
     */
    @SerializedName("WP")
    private String webUserPassword;

    @SerializedName("DID")
    private String deviceID;

    /**
     * Both lists use their field names as JSON keys.
     */
    @SerializedName("wearerAssignmentList")
    private List<WearerAssignmentDTO> wearerAssignmentList;

    @SerializedName("uniqueItemFlagList")
    private List<UniqueItemFlagDTO> uniqueItemFlagList;

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getWebUserLoginName() {
        return webUserLoginName;
    }

    public void setWebUserLoginName(String webUserLoginName) {
        this.webUserLoginName = webUserLoginName;
    }

    public String getWebUserPassword() {
        return webUserPassword;
    }

    public void setWebUserPassword(String webUserPassword) {
        this.webUserPassword = webUserPassword;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    /**
     * The getter and setter pass the list reference through without copying, so a change made
     * through either side shows in this object.
     */
    public List<WearerAssignmentDTO> getWearerAssignmentList() {
        return wearerAssignmentList;
    }

    public void setWearerAssignmentList(List<WearerAssignmentDTO> wearerAssignmentList) {
        this.wearerAssignmentList = wearerAssignmentList;
    }

    public List<UniqueItemFlagDTO> getUniqueItemFlagList() {
        return uniqueItemFlagList;
    }

    public void setUniqueItemFlagList(List<UniqueItemFlagDTO> uniqueItemFlagList) {
        this.uniqueItemFlagList = uniqueItemFlagList;
    }
}
