package abs.itemdispense.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A UUID made once per installation and kept in the app's preferences, so the device keeps the
 * same id across settings saves.
 */
public class DeviceUuidFactory {

    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";

    private final UUID deviceUuid;

    public DeviceUuidFactory(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String id = prefs.getString(PREFS_DEVICE_ID, null);
        // This runs only on first use: a random id is made and saved, and later instances read it
        // back.
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes in the background, while the id in memory is used at once.
            prefs.edit().putString(PREFS_DEVICE_ID, id).apply();
        }
        // The stored text must be a UUID; fromString throws on anything else.
        deviceUuid = UUID.fromString(id);
    }

    public UUID getDeviceUuid() {
        return deviceUuid;
    }
}
