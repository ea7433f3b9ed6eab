/*
 * Maps result codes returned by the web services to user-facing toast messages, and transport
 * exceptions from a failed call to connection messages. hasGenericAndLoginErrorsThenDisplay
 * reports whether a string is a recognised error code and can also show that code's message.
 * showConnectionErrorsOnTaskFail handles the exception path. All members are static, and without a
 * Context no message is shown: for codes, the callers clear the showToastMessages flag, and for
 * exceptions the method returns early.
 */
package abs.itemdispense.webservices;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.R;
import abs.itemdispense.util.CustomToast;

import android.content.Context;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.ksoap2.transport.HttpResponseException;

public class ErrorCodes {

    private static final String TAG = ErrorCodes.class.getName();

    /**
     * The switch below has no case for this code, so "OK" is reported as no error, as is any
     * string it does not recognise.
     */
    public static final String CODE_OK = "OK";
    public static final String CODE_UNEXPECTED = "999";
    public static final String CODE_SERVICE_UNAVAILABLE = "1000";
    public static final String CODE_WORKSTATION_WRONG = "1001";
    public static final String SYSTEM_USER_INACTIVE = "1003";

    public static final String WEB_USER_NOT_FOUND = "WU001";
    public static final String WEB_USER_NOT_ACTIVE = "WU002";
    public static final String WEB_USER_READONLY = "WU003";
    public static final String WEB_USER_NO_CUSTOMERS = "WU004";
    public static final String WEB_USER_PASSWORD_NOT_MATCH = "WU005";
    public static final String WEB_USER_NO_LOCATION_DEFINED = "WU006";
    public static final String WEB_USER_NO_WEARERS_FOUND = "WU007";
    public static final String WEB_USER_ITEM_DISP_NOT_LICENSED = "WU008";
    public static final String WEB_USER_INQUIRY_ONLY = "WU009";
    public static final String WEB_USER_SIZE_RULE = "WU010";
    public static final String WEB_USER_OVER_ISSUE_RULE = "WU011";
    public static final String WEB_USER_SOILED_SCAN = "WU012";

    public static final String GENERIC_ERROR = "-999";

    private ErrorCodes() {
    }

    /**
     * Verify generic error and following login process errors:
     * - invalid user
     * - user not active
     * - user readonly
     * - user without customers
     *
     * @param context
     * @param errorCode
     * @param showToastMessages
     * @return
     */
    public static boolean hasGenericAndLoginErrorsThenDisplay(Context context, String errorCode, boolean showToastMessages) {
        // null error code will be considered generic error -> CODE_UNEXPECTED
        if (errorCode == null) {
            // Returns true, so a missing code stops the caller just as a recognised error code
            // does.
            return showLongToastMessage(context, showToastMessages, R.string.CODE_UNEXPECTED);
        }

        // Any recognised code returns true, and any other string, including a version string from
        // the test-connection call, falls through to false. Example: "WU005" shows the
        // invalid-login message and returns true, while "OK" returns false and shows nothing.
        switch (errorCode) {
            case ErrorCodes.CODE_UNEXPECTED:
            // The positive "999" and negative "-999" codes share one message.
            case ErrorCodes.GENERIC_ERROR:
                return showLongToastMessage(context, showToastMessages, R.string.CODE_UNEXPECTED);
            case ErrorCodes.CODE_SERVICE_UNAVAILABLE:
                return showLongToastMessage(context, showToastMessages, R.string.CODE_SERVICE_UNAVAILABLE);
            case ErrorCodes.CODE_WORKSTATION_WRONG:
                return showLongToastMessage(context, showToastMessages, R.string.CODE_WORKSTATION_WRONG);
            case ErrorCodes.SYSTEM_USER_INACTIVE:
                return showLongToastMessage(context, showToastMessages, R.string.SYSTEM_USER_INACTIVE);
            case ErrorCodes.WEB_USER_NOT_FOUND:
            // An unknown user and a wrong password share one message, so the toast does not say
            // which check failed.
            case ErrorCodes.WEB_USER_PASSWORD_NOT_MATCH:
                return showLongToastMessage(context, showToastMessages, R.string.CODE_LOGIN_INVALID_SYS_USER);
            case ErrorCodes.WEB_USER_NOT_ACTIVE:
                return showLongToastMessage(context, showToastMessages, R.string.CODE_USER_NOT_ACTIVE);
            case ErrorCodes.WEB_USER_READONLY:
                return showLongToastMessage(context, showToastMessages, R.string.CODE_USER_READONLY);
            case ErrorCodes.WEB_USER_NO_CUSTOMERS:
                return showLongToastMessage(context, showToastMessages, R.string.CODE_USER_NO_CUSTOMERS);
            case ErrorCodes.WEB_USER_NO_LOCATION_DEFINED:
                return showLongToastMessage(context, showToastMessages, R.string.WEB_USER_NO_LOCATION_DEFINED);
            case ErrorCodes.WEB_USER_NO_WEARERS_FOUND:
                return showLongToastMessage(context, showToastMessages, R.string.WEB_USER_NO_WEARERS_FOUND);
            case ErrorCodes.WEB_USER_ITEM_DISP_NOT_LICENSED:
                return showLongToastMessage(context, showToastMessages, R.string.WEB_USER_ITEMDISP_NOTLICENSED);
            case ErrorCodes.WEB_USER_INQUIRY_ONLY:
                return showLongToastMessage(context, showToastMessages, R.string.WEB_USER_INQUIRY_ONLY);
            case ErrorCodes.WEB_USER_SIZE_RULE:
                return showLongToastMessage(context, showToastMessages, R.string.WEB_USER_SIZERULE);
            case ErrorCodes.WEB_USER_OVER_ISSUE_RULE:
                return showLongToastMessage(context, showToastMessages, R.string.WEB_USER_OVERISSUE_RULE);
            case ErrorCodes.WEB_USER_SOILED_SCAN:
                return showLongToastMessage(context, showToastMessages, R.string.WEB_USER_SOILEDSCAN);
        }
        // Every caller reads false as "not an error" and carries on with its next step.
        return false;
    }

    /**
     * Always returns true, so a recognised code counts as an error even when showToastMessages is
     * false and nothing is shown. This lets each switch case return its result and show its
     * message in one statement.
     */
    private static boolean showLongToastMessage(Context context, boolean showToastMessages, int messageId) {
        if (showToastMessages) {
            CustomToast.showLong(context, messageId);
        }
        return true;
    }

    /**
     * Falls back to the application context; if that is also null, the two-argument overload
     * returns without doing anything.
     */
    public static void showConnectionErrorsOnTaskFail(Throwable throwable) {
        showConnectionErrorsOnTaskFail(throwable, ItemDispenseApp.getContext());
    }

    public static void showConnectionErrorsOnTaskFail(Throwable throwable, Context context) {
        // With no context, no message is shown and the exception is not logged either.
        if (context == null) {
            return;
        }

        if (throwable instanceof ConnectException) {
            CustomToast.showLong(context, context.getResources().getString(R.string.CODE_DEVICE_CONNECTIVITY));
        } else if (throwable instanceof SocketTimeoutException) {
            CustomToast.showLong(context, context.getResources().getString(R.string.CODE_TEST_CONN_TIMEOUT));
        } else if (throwable instanceof HttpResponseException) {
            // Example: a 503 response gives the service-unavailable text, then a period, then the
            // httpError text, then 503 appended directly with no separator.
            CustomToast.showLong(context, context.getResources().getString(R.string.CODE_SERVICE_UNAVAILABLE) + "." + context.getResources().getString(R.string.httpError) + ((HttpResponseException) throwable).getStatusCode());
        } else {
            // Only this unclassified case is logged; the three recognised network exceptions are
            // shown without a log entry.
            ItemDispenseLog.e(TAG, throwable);
            CustomToast.showLong(context, context.getResources().getString(R.string.CODE_SERVICE_UNAVAILABLE));
        }
    }
}
