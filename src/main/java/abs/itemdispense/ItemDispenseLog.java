package abs.itemdispense;

import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.LogDb;

import android.util.Log;

/**
 * Logs to logcat; while debug mode is on, each entry is also kept in the LogDb table so that it
 * goes out with an exported database.
 */
public class ItemDispenseLog {

    private ItemDispenseLog() {
    }

    public static void d(String tag, String message) {
        d(tag, message, null);
    }

    public static void d(String tag, String message, Throwable throwable) {
        Log.d(tag, String.valueOf(message), throwable);
        keep("D", tag, message, throwable);
    }

    public static void e(String tag, Throwable throwable) {
        // A null throwable logs an empty message; a throwable without a message logs the text
        // "null".
        Log.e(tag, throwable != null ? String.valueOf(throwable.getMessage()) : "", throwable);
        keep("E", tag, throwable != null ? throwable.getMessage() : null, throwable);
    }

    private static void keep(String level, String tag, String message, Throwable throwable) {
        try {
            // Nothing is kept before the application context exists, so entries logged during
            // startup go only to logcat.
            if (ItemDispenseApp.getContext() != null && ItemDispenseApp.isDebugMode()) {
                DatabaseHelper.getInstance().getLogDbManager().create(new LogDb(level, tag, message
                        + (throwable != null ? "\n" + Log.getStackTraceString(throwable) : "")));
            }
        } catch (Exception e) {
            // A failed save is written to logcat only and never passes back through keep, so it
            // cannot loop.
            Log.e(ItemDispenseLog.class.getName(), "log not kept", e);
        }
    }
}
