/*
 * Drives a full synchronization: it tests the server connection, then logs the web user in while
 * uploading records created on the device, and stores the user data the server returns. Each step
 * has a REST branch using Retrofit callbacks and a SOAP branch using tasks run by the given
 * AsyncTaskManager, and isRestWebservice picks the branch at both steps. The test reply is checked
 * with ErrorCodes and stored as the ABS version before login starts. The login reply is checked
 * the same way; on success, caches are cleared, the sync time is recorded and, from the login
 * screen, the main menu opens. Error and failure paths stop the synchronization service, and
 * messages appear only when a Context is given.
 */
package abs.itemdispense.webservices;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.R;
import abs.itemdispense.activity.BaseActivity;
import abs.itemdispense.activity.LogInActivity;
import abs.itemdispense.activity.MainMenuOptionActivity;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.UniqueItemFlagDTO;
import abs.itemdispense.db.WearerAssignmentDTO;
import abs.itemdispense.db.WebUserDTO;
import abs.itemdispense.db.rest.ItemDispenseSynchronizeRequestDTO;
import abs.itemdispense.util.ABSCripto;
import abs.itemdispense.util.Utils;
import abs.itemdispense.webservice.AsyncTaskManager;
import abs.itemdispense.webservice.OnAsyncTaskCompleteListener;
import abs.itemdispense.webservices.rest.AbsRetrofitCallback;
import abs.itemdispense.webservices.rest.RetrofitClient;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;

import retrofit2.Call;

/**
 * Holds no state; every value travels through parameters and captured final variables.
 */
public class SynchronizeWorkerProcess {

    private static final String TAG = SynchronizeWorkerProcess.class.getName();

    /**
     * Test the connection and then do login and synchronization, via rest or soap.
     *
     * @param context
     * @param taskManager
     * @param absWebUserName
     * @param absPassword
     */
    public void callTestAndSyncWebService(final Context context, final AsyncTaskManager taskManager, final String absWebUserName, final String absPassword) {
        // Picks the transport for the test-connection step only; doLoginAndSynchronizeData reads
        // the same flag again for the login step.
        if (ItemDispenseApp.isRestWebservice()) {
            callTestAndSyncWebServiceRest(context, taskManager, absWebUserName, absPassword);
        } else {
            callTestAndSyncWebServiceSoap(context, taskManager, absWebUserName, absPassword);
        }
    }

    public void callTestAndSyncWebServiceRest(final Context context, final AsyncTaskManager taskManager, final String absWebUserName, final String absPassword) {
        // With no context, no progress message is passed to the callback.
        String message = context != null ? context.getResources().getString(R.string.msgCheckDataConectivity) : null;
        RetrofitClient.getApiRestService().testConnection(ItemDispenseApp.getWSPath())
                .enqueue(new AbsRetrofitCallback<String>(context, message, true) {
                    @Override
                    public void onSuccessResponse(String absVersion) {
                        onSuccessTestConnection(absVersion, context, taskManager, absWebUserName, absPassword);
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // The base callback's handling runs first; then the service is stopped and
                        // the connection message shown.
                        super.onFailure(call, t);
                        onConnectionFailure(t, context);
                    }
                });
    }

    /**
     * Call soap webservice test connection
     *
     * @param context
     * @param taskManager
     * @param absWebUserName
     * @param absPassword
     */
    public void callTestAndSyncWebServiceSoap(final Context context, final AsyncTaskManager taskManager, final String absWebUserName, final String absPassword) {
        final TestConnectionWebService testConnectionWebService = new TestConnectionWebService(context);
        try {
            // executeTask receives the task, its request, the progress text and a listener whose
            // outcomes go to the same handlers as the REST branch.
            taskManager.executeTask(testConnectionWebService, testConnectionWebService.createRequest(),
                    context != null ? context.getResources().getString(R.string.msgCheckDataConectivity) : null,
                    new OnAsyncTaskCompleteListener<String>() {

                        @Override
                        public void onTaskCompleteSuccess(String absVersion) {
                            onSuccessTestConnection(absVersion, context, taskManager, absWebUserName, absPassword);
                        }

                        @Override
                        public void onTaskFailed(Exception e) {
                            onConnectionFailure(e, context);
                        }
                    }
            );
        } catch (Exception e) {
            // Reached only when building or starting the task throws; the service is stopped and
            // the error logged, with no toast.
            ItemDispenseApp.stopSynchronizationService();
            ItemDispenseLog.e(TAG, e);
        }
    }

    private void onSuccessTestConnection(String absVersion, final Context context, final AsyncTaskManager taskManager,
                                         final String absWebUserName, final String absPassword) {
        // The reply string is checked as an error code. A known code such as "1000" shows its
        // message and stops the service, while any other string, for example a version number,
        // passes. Toasts appear only when there is a context.
        boolean hasError = ErrorCodes.hasGenericAndLoginErrorsThenDisplay(context, absVersion, context != null);
        if (!hasError) {
            // set abs version number
            ItemDispenseApp.setAbsVersionInterface(absVersion);
            // do login and then do synchronization
            doLoginAndSynchronizeData(context, taskManager, absWebUserName, absPassword);
            // no context -> force logout
            if (context == null) {
                // Set after doLoginAndSynchronizeData has returned, so the login it started may
                // still be in progress when the flag is raised.
                ItemDispenseApp.shouldLogout = true;
            }
        } else {
            ItemDispenseApp.stopSynchronizationService();
        }
    }

    /**
     * The service is stopped before the message step, so this happens even when there is no
     * context for a toast.
     */
    private void onConnectionFailure(Throwable t, Context context) {
        ItemDispenseApp.stopSynchronizationService();
        ErrorCodes.showConnectionErrorsOnTaskFail(t, context);
    }

    /**
     * do login and then if user active do synchronization of data and populates
     * following lists: uniqueItemFlagList, wearerAssignmentList
     *
     * @param context - could be null
     * @param taskManager
     * @param absWebUserName
     * @param absPassword
     */
    private void doLoginAndSynchronizeData(final Context context, final AsyncTaskManager taskManager, final String absWebUserName, final String absPassword) {
        ItemDispenseLog.d(TAG, "loginAction", null);
        if (ItemDispenseApp.isRestWebservice()) {
            doLoginAndSynchronizeDataRest(context, absWebUserName, absPassword);
        } else {
            doLoginAndSynchronizeDataSoap(context, taskManager, absWebUserName, absPassword);
        }
    }

    private void doLoginAndSynchronizeDataRest(final Context context, final String absWebUserName, final String absPassword) {
        // message progress dialog
        String message = context != null ? context.getResources().getString(R.string.msgLogin) : null;

        // Carries the same fields as the SOAP payload: app version, login name, encrypted
        // password, device id, and the device-created wearer assignments and item flags.
        ItemDispenseSynchronizeRequestDTO requestDTO = new ItemDispenseSynchronizeRequestDTO();
        // The app's interface version is sent as the app version, as on the SOAP path.
        requestDTO.setAppVersion(ItemDispenseApp.APP_VERSION_INTERFACE);
        requestDTO.setWebUserLoginName(absWebUserName);
        try {
            requestDTO.setWebUserPassword(ABSCripto.encryptPassword(absPassword));
        } catch (Exception e) {
            ItemDispenseLog.e(TAG, e);
        }
        requestDTO.setDeviceID(ItemDispenseApp.getDeviceID());
        requestDTO.setWearerAssignmentList(WearerAssignmentDTO.populateAndGetWearerAssignmentForUpload());
        requestDTO.setUniqueItemFlagList(UniqueItemFlagDTO.populateAndGetItemFlagsForUpload());

        RetrofitClient.getApiRestService().synchronizeData(ItemDispenseApp.getWSPath(), requestDTO)
                .enqueue(new AbsRetrofitCallback<WebUserDTO>(context, message, true) {

                    @Override
                    public void onSuccessResponse(WebUserDTO webUser) {
                        // A null body skips all further handling.
                        if (webUser != null) {
                            // verify generic error and following login process errors:
                            //      invalid user
                            //      user not active
                            //      user readonly
                            //      user without customers
                            boolean hasError = ErrorCodes.hasGenericAndLoginErrorsThenDisplay(context, webUser.getErrorCode(), context != null);
                            // A recognised code has already shown its message here, and nothing is
                            // saved in that case.
                            if (!hasError) {
                                try {
                                    // The save runs in one transaction; success handling follows
                                    // only once it is stored, and a SQLException ends the sync
                                    // as a failure.
                                    TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), () -> {
                                        WebUserDTO.saveRestWebUser(webUser);
                                        return null;
                                    });

                                    // This checks the error code a second time; since it passed
                                    // above, the check passes again.
                                    actionsOnTaskCompleteSuccess(webUser, context);
                                } catch (SQLException e) {
                                    Log.e(TAG, "", e);
                                    // A database failure is handled like a connection failure: the
                                    // service is stopped and a message shown.
                                    onConnectionFailure(e, context);
                                }
                            } else {
                                ItemDispenseApp.stopSynchronizationService();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<WebUserDTO> call, Throwable t) {
                        super.onFailure(call, t);
                        onConnectionFailure(t, context);
                    }
                });
    }

    private void doLoginAndSynchronizeDataSoap(final Context context, final AsyncTaskManager taskManager, final String absWebUserName, final String absPassword) {
        final SynchronizeWebService synchronizeWebService = new SynchronizeWebService(context);
        try {
            // createRequest runs before executeTask, so a database or encryption exception from it
            // skips the task and goes to the catch below.
            taskManager.executeTask(synchronizeWebService, synchronizeWebService.createRequest(
                    ItemDispenseApp.APP_VERSION_INTERFACE, absWebUserName, absPassword),
                    context != null ? context.getResources().getString(R.string.msgLogin) : null,
                    new OnAsyncTaskCompleteListener<WebUserDTO>() {

                        @Override
                        public void onTaskCompleteSuccess(WebUserDTO webUserDTO) {
                            // On the SOAP path, the server's error code is first checked inside
                            // actionsOnTaskCompleteSuccess.
                            actionsOnTaskCompleteSuccess(webUserDTO, context);
                        }

                        @Override
                        public void onTaskFailed(Exception e) {
                            onConnectionFailure(e, context);
                        }
                    }
            );
        } catch (Exception e) {
            ItemDispenseApp.stopSynchronizationService();
            ItemDispenseLog.e(TAG, e);
        }
    }

    /**
     * called from rest and soap login synchronization process
     *
     * @param webUserDTO
     * @param context
     */
    private void actionsOnTaskCompleteSuccess(WebUserDTO webUserDTO, Context context) {
        // verify generic error and following login process errors:
        //      invalid user
        //      user not active
        //      user readonly
        //      user without customers
        boolean hasError = ErrorCodes.hasGenericAndLoginErrorsThenDisplay(context, webUserDTO.getErrorCode(), context != null);
        // Only a reply without a recognised error code clears caches, records the sync time or
        // changes screens.
        if (!hasError) {
            // Rows cached as the sync saved them hold references with ids only; the next reads
            // load them whole.
            DatabaseHelper.getInstance().clearAllCache();
            ItemDispenseApp.setLastSyncronization(Utils.getTsLong());
            // called from LogInActivity - login
            if (context instanceof LogInActivity) {
                // The main menu is started before the login screen is finished, and only a
                // login-screen caller starts the alarm.
                context.startActivity(new Intent(context.getApplicationContext(), MainMenuOptionActivity.class));
                ((LogInActivity) context).finish();
                // start/restart alarm manager
                startAlarmManagerForSyncService(context);
            }
            // Independent of the check above, any BaseActivity caller refreshes its view.
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).updateUI();
            }
        }
        // Stops the service whether the server answered success or an error code.
        ItemDispenseApp.stopSynchronizationService();
    }

    private void startAlarmManagerForSyncService(Context context) {
        // Boolean.TRUE.equals treats a null auto-sync flag as off. The alarm also needs a
        // non-blank getAutoSync value, which is passed on unchanged.
        if (Boolean.TRUE.equals(ItemDispenseApp.isAutoSync()) && ItemDispenseApp.getAutoSync() != null && !ItemDispenseApp.getAutoSync().trim().isEmpty()) {
            ItemDispenseApp.startSynchronizationAlarmManager(context, ItemDispenseApp.getAutoSync());
        }
    }
}
