/*
 * Groups static helpers that the app uses everywhere: date conversions and formats, checks that
 * tolerate null, an input filter for scanned codes, readers that turn SOAP attributes and JSON
 * fields into values with defaults, and device actions for the keyboard, a beep and heap dumps.
 * The helpers keep no state between calls, and each call uses only its arguments, the device
 * settings or the clock.
 */
package abs.itemdispense.util;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Debug;
import android.text.InputFilter;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.ksoap2.serialization.SoapObject;

/**
 * Static helpers for dates, the web service answers, the keyboard and sounds.
 */
public class Utils {

    private static final String TAG = Utils.class.getName();

    private Utils() {
        //Static class
    }

    // ----------------------- Dates ---------------------

    public static Timestamp getTs() {
        return new Timestamp(System.currentTimeMillis());
    }

    public static long getTsLong() {
        return System.currentTimeMillis();
    }

    public static Timestamp fromLongToTimestamp(Long time) {
        // A null time throws NullPointerException when it is unboxed.
        return new Timestamp(time);
    }

    public static java.sql.Date fromTimestampToDate(Timestamp timestamp) {
        return new java.sql.Date(timestamp.getTime());
    }

    public static java.sql.Date fromTimestampToDateWithoutTime(Timestamp timestamp) {
        // Calendar.getInstance uses the device time zone, so the date is cut at local midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(timestamp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return new java.sql.Date(calendar.getTimeInMillis());
    }

    /**
     * Whole days from the second date to the first; for example 12 May and 10 May give 2.
     */
    public static int getDaysBetween(Date laterDate, Date earlierDate) {
        // The difference is truncated toward zero, so 47 hours give 1. A later second date gives a
        // negative count, and a local day of 23 hours across a daylight-saving change counts as 0.
        return (int) TimeUnit.MILLISECONDS.toDays(laterDate.getTime() - earlierDate.getTime());
    }

    /**
     * The date as a number, for example 20261212.
     */
    public static long fromDateToLong(Date date) {
        // Locale.US keeps the digits ASCII, so parseLong works in any device locale.
        return Long.parseLong(new SimpleDateFormat("yyyyMMdd", Locale.US).format(date));
    }

    public static String formatTime(Date date) {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(date);
    }

    /**
     * The date in the device's date format, with the time in its time format when asked.
     */
    public static String formatDateUsingDeviceSettings(Context context, Date date, boolean withTime) {
        String text = DateFormat.getDateFormat(context).format(date);
        return withTime ? text + " " + DateFormat.getTimeFormat(context).format(date) : text;
    }

    /**
     * The day with its ordinal suffix, then month and year, for example "1st May 2026".
     */
    public static String formatDateWithSuffix(Long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // The teens are tested first because 11, 12 and 13 take th; for example 22 gives 22nd, 12
        // gives 12th and 3 gives 3rd.
        String suffix = day >= 11 && day <= 13 ? "th" : day % 10 == 1 ? "st" : day % 10 == 2 ? "nd" : day % 10 == 3 ? "rd" : "th";
        // The leading space in the pattern separates the day from the month, and the month name
        // follows the default locale.
        return day + suffix + new SimpleDateFormat(" MMMM yyyy", Locale.getDefault()).format(calendar.getTime());
    }

    // ----------------------- Values ---------------------

    public static boolean isEmptyList(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmptyString(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isHexaNumeric(String value) {
        // The pattern needs one or more hex digits, so an empty string gives false.
        return value != null && value.matches("[0-9A-Fa-f]+");
    }

    public static boolean existSizeIdInList(long sizeId, List<Integer> sizeIds) {
        // The id is narrowed to int so that contains compares it with the Integer elements; a
        // boxed Long would equal none of them.
        return sizeIds != null && sizeIds.contains((int) sizeId);
    }

    public static byte[] decodeBase64(String encoded) {
        // Null or empty text gives null, not an empty array.
        return isEmptyString(encoded) ? null : Base64.decode(encoded, Base64.DEFAULT);
    }

    /**
     * Letters and digits only, for ID codes; the line break that ends a scanned code passes.
     */
    public static InputFilter getFilterIsLetterOrDigit() {
        return (source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (Character.isLetterOrDigit(c) || c == '\n' || c == '\r') {
                    kept.append(c);
                }
            }
            // Returning null tells Android to accept the typed text unchanged; a shorter result
            // replaces it, so pasting A-1 gives A1.
            return kept.length() == end - start ? null : kept;
        };
    }

    // ----------------------- SOAP and REST answers ---------------------

    public static String safelyParseStringAttr(SoapObject soapObject, String name) {
        // A missing attribute gives null instead of throwing.
        return soapObject.hasAttribute(name) ? soapObject.getAttributeAsString(name) : null;
    }

    public static Long safelyParseLongAttr(SoapObject soapObject, String name) {
        String value = safelyParseStringAttr(soapObject, name);
        // The value is trimmed before it is parsed; text that is not a number still throws
        // NumberFormatException.
        return isEmptyString(value) ? null : Long.valueOf(value.trim());
    }

    public static int safelyParseIntAttr(SoapObject soapObject, String name) {
        String value = safelyParseStringAttr(soapObject, name);
        // A missing or empty attribute gives 0, which callers cannot tell apart from a 0 that was
        // sent.
        return isEmptyString(value) ? 0 : Integer.parseInt(value.trim());
    }

    public static boolean safelyParseBooleanAttr(SoapObject soapObject, String name) {
        // Only the text true, in any letter case, gives true; a missing attribute gives false.
        return Boolean.parseBoolean(safelyParseStringAttr(soapObject, name));
    }

    /**
     * A text that the JSON answer left out becomes empty.
     */
    public static String safelyParseRestStringAttr(String value) {
        return value != null ? value : "";
    }

    /**
     * A time that the JSON answer left out or sent as 0 stays unset.
     */
    public static Long safelyParseRestLongAttr(Long value) {
        return value == null || value == 0L ? null : value;
    }

    // ----------------------- Device ---------------------

    public static void closeKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboardForced(Activity activity) {
        View view = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view when nothing has focus, so the keyboard still gets a view to attach
        // to.
        imm.showSoftInput(view != null ? view : activity.getWindow().getDecorView(), InputMethodManager.SHOW_FORCED);
    }

    public static void playScanningSound() {
        // Volume 100 is the top of the range ToneGenerator accepts, and the beep lasts 150 ms.
        ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
    }

    /**
     * Writes a heap dump to the app's external files folder, for analysing a low-memory state.
     */
    public static void exportHeapDumpToFile(Context context) {
        try {
            File folder = context.getExternalFilesDir(null);
            // The current time in milliseconds goes into the file name, so repeated dumps do not
            // overwrite each other; any exception is logged and not passed on.
            Debug.dumpHprofData(new File(folder, ItemDispenseApp.APP_NAME + "_" + getTsLong() + ".hprof").getPath());
        } catch (Exception e) {
            ItemDispenseLog.e(TAG, e);
        }
    }
}
