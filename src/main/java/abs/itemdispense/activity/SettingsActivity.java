/*
 * Settings screen with three tabs (general, device, admin) shown in a ViewPager2. The tab
 * fragments copy their form values into this activity's fields through the public setters when
 * setValuesForActivity is called on them. saveDevicePreferences then writes those fields to
 * ItemDispenseApp inside an ORMLite transaction. The access mode from the intent decides whether
 * Save is offered and is passed to every fragment. Save validates, persists, restarts the sync
 * alarm when needed and closes. Test Connection persists first and then calls either the REST or
 * the SOAP endpoint according to the stored flag, reporting the outcome with a toast. The activity
 * is also the yes/no dialog listener, where yes either empties the database or saves.
 */
package abs.itemdispense.activity;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.R;
import abs.itemdispense.activity.adapters.ActivityScreenAdminFragment;
import abs.itemdispense.activity.adapters.ActivityScreenDeviceFragment;
import abs.itemdispense.activity.adapters.ActivityScreenGeneralFragment;
import abs.itemdispense.activity.adapters.SettingsActivityTabsAdapter;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.BlueToothDevice;
import abs.itemdispense.dialogs.QuestionYesNoDialog;
import abs.itemdispense.dialogs.SettingsPasswordDialog;
import abs.itemdispense.util.CustomToast;
import abs.itemdispense.util.DeviceUuidFactory;
import abs.itemdispense.util.ToolbarUtil;
import abs.itemdispense.util.Utils;
import abs.itemdispense.webservice.AsyncTaskManager;
import abs.itemdispense.webservice.OnAsyncTaskCompleteListener;
import abs.itemdispense.webservices.ErrorCodes;
import abs.itemdispense.webservices.TestConnectionWebService;
import abs.itemdispense.webservices.rest.AbsRetrofitCallback;
import abs.itemdispense.webservices.rest.RetrofitClient;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.j256.ormlite.misc.TransactionManager;

import org.ksoap2.serialization.SoapObject;

public class SettingsActivity extends BaseActivity implements QuestionYesNoDialog.QuestionYesNoDialogListener {

    private static final String TAG = SettingsActivity.class.getName();

    /**
     * Intent extra key for the access mode; ACCESS_MODE_VIEW hides the Save action and
     * ACCESS_MODE_EDIT shows it.
     */
    public static final String PARAM_ACCESS_MODE = "PARAM_ACCESS_MODE";
    public static final int ACCESS_MODE_VIEW = 1;
    public static final int ACCESS_MODE_EDIT = 2;
    public static final String READER_TYPE_TSL = "Technology Solutions TSL";
    /**
     * Stays in view mode when the intent carries no PARAM_ACCESS_MODE extra.
     */
    private int accessMode = ACCESS_MODE_VIEW;
    /**
     * Only when this is true does a successful save restart the synchronization alarm.
     */
    private boolean isCalledFromNavigation;
    /**
     * This field and the ones after it hold the form values pushed in by the tab fragments;
     * saveDevicePreferences reads them, so they must be filled before a save.
     */
    private boolean customPath;
    private boolean secure;
    private boolean restWebService;
    private String txtCustomPath;
    private String portNumber;
    private String hostIP;
    private boolean autoSync;
    private String txtAutoSync;
    private BlueToothDevice blueToothDevice;
    private String txtAntennaPower;
    private boolean debugMode;
    private boolean multiread;
    /**
     * Defaults to TSL, which objectToCode stores as code 0.
     */
    private UHFTagReaderType uhfTagReaderType = UHFTagReaderType.TSL;
    private boolean printer;
    private BlueToothDevice printerDevice;

    //state to save the async task and manage it
    private AsyncTaskManager asyncTaskManager;

    /**
     * Chooses what actionYes does: OPTION_EMPTY_DB clears all tables, and any other value saves
     * the settings.
     */
    private int optionForDialogYesNo;
    public static final int OPTION_EMPTY_DB = 1;

    /**
     * Tab positions 0, 1 and 2 of this adapter are cast to the general, device and admin fragments
     * in several methods below, so that order must not change.
     */
    SettingsActivityTabsAdapter mTabsAdapter;
    ViewPager2 mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.activity_settings_tabs_main);
            // The toolbar is set up after setContentView because it is looked up in the inflated
            // layout.
            ToolbarUtil.initToolbar(this);
            if (getIntent().hasExtra(PARAM_ACCESS_MODE)) {
                accessMode = getIntent().getIntExtra(PARAM_ACCESS_MODE, ACCESS_MODE_VIEW);
            }
            if (getIntent().hasExtra(SettingsPasswordDialog.PARAM_CALLED_FROM_NAVIGATION)) {
                // The extra is read as a Serializable and cast, so it must be put as a Boolean.
                isCalledFromNavigation = (Boolean) getIntent().getSerializableExtra(SettingsPasswordDialog.PARAM_CALLED_FROM_NAVIGATION);
            }
            // Must come before setAccessModeOnFragments, which uses the mTabsAdapter created here.
            initToolBarAndTabs();

            setAccessModeOnFragments();

        } catch (Exception e) {
            ItemDispenseLog.e(TAG, e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUI();
    }

    @Override
    public void updateUI() {
        // Created once and kept across resumes; callTestConnectionSoap needs it to run the SOAP
        // request.
        if (asyncTaskManager == null) {
            asyncTaskManager = new AsyncTaskManager();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //Back closes the settings screen.
            this.closeSettings();
            // Returning true consumes the key, so nothing is saved and the superclass never sees
            // it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.activity_settings_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem itemSave = menu.findItem(R.id.action_saveSettings);
        MenuItem itemClose = menu.findItem(R.id.action_cancelSettings);
        //The save option is only shown in edit access mode
        itemSave.setVisible(accessMode == ACCESS_MODE_EDIT);

        itemClose.setVisible(true);
        // Returning true lets the menu be displayed with these visibility changes.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_testConnection:
                //call here the callWebService to test it is possible to connect to web service again
                callTestWebService();
                return true;
            case R.id.action_saveSettings:
                //This action is enabled only if the current access mode is edit.
                //After saving the data in the local db the settings screen is closed.
                if (validateDevicePreferences()) {
                    try {
                        saveDevicePreferencesInTransaction();
                        //When data saved the running sync alarm manager is stopped
                        ItemDispenseApp.stopSynchronizationAlarmManager(this);
                        //Only if auto sync is checked and auto sync time is filled then we should call it.
                        if (isCalledFromNavigation && isAutoSync() && (!"".equals(getTxtAutoSync()) && !getTxtAutoSync().trim().isEmpty()))
                            ItemDispenseApp.startSynchronizationAlarmManager(this, getTxtAutoSync());
                        // The screen closes only once the save went through.
                        this.closeSettings();
                        // The application context is used so the toast still shows after finish
                        // has closed the activity.
                        CustomToast.showShort(getApplicationContext(), R.string.msgAllConfigSaved);
                    } catch (Exception ex) {
                        // Any failure from the save or the alarm calls lands here; the screen then
                        // stays open with a save-error toast.
                        ItemDispenseLog.e(TAG, ex);
                        CustomToast.showLong(getApplicationContext(), R.string.msgSaveError);
                    }
                }
                return true;
            case R.id.action_cancelSettings:
                this.closeSettings();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Only finishes the activity; form values not saved before this are lost.
     */
    private void closeSettings() {
        this.finish();
    }


    /**
     * @return true - all set ok.
     * false - there are validation errors.
     */
    private boolean validateDevicePreferences() {
        // Validation with error toasts enabled, as used by the Save action.
        return validateDevicePreferences(true);
    }

    /**
     * Validates all the data typed by the user in the settings screen.
     *
     * @param showErrorMessage - true = show a correspondent error messages related to the validation error.
     *                         false = don't show any messages.
     * @return true - all set ok.
     * false - there are validation errors.
     */
    private boolean validateDevicePreferences(boolean showErrorMessage) {
        // Each fragment is fetched from the adapter by position and copies its form values into
        // this activity's fields, so the check below sees the current input.
        ActivityScreenGeneralFragment fragmentGeneral = (ActivityScreenGeneralFragment) mTabsAdapter.createFragment(0);
        ActivityScreenDeviceFragment fragmentDevice = (ActivityScreenDeviceFragment) mTabsAdapter.createFragment(1);
        ActivityScreenAdminFragment fragmentAdmin = (ActivityScreenAdminFragment) mTabsAdapter.createFragment(2);
        fragmentGeneral.setValuesForActivity();
        fragmentDevice.setValuesForActivity();
        fragmentAdmin.setValuesForActivity();

        // The only rule checked is that an enabled custom path needs non-blank text; for example "
        // " trims to "" and fails, while an unchecked custom path passes whatever the text is.
        if (isCustomPath() && (getTxtCustomPath() == null || "".equals(getTxtCustomPath().trim()))) {
            if (showErrorMessage) {
                CustomToast.showLong(getApplicationContext(), R.string.msgEmptyCustomPath);
            }
            return false;
        }
        return true;
    }

    /**
     * Saves the current settings and calls the web service to test the connection.
     * The web service is called asynchronously with a progress message.
     */
    private void callTestWebService() {
        ItemDispenseLog.d(SettingsActivity.class.getName(), "callTestWebService");
        // Gathers the form values the same way as validation, but no validation is done before the
        // test.
        ActivityScreenGeneralFragment fragmentGeneral = (ActivityScreenGeneralFragment) mTabsAdapter.createFragment(0);
        ActivityScreenDeviceFragment fragmentDevice = (ActivityScreenDeviceFragment) mTabsAdapter.createFragment(1);
        ActivityScreenAdminFragment fragmentAdmin = (ActivityScreenAdminFragment) mTabsAdapter.createFragment(2);
        fragmentGeneral.setValuesForActivity();
        fragmentDevice.setValuesForActivity();
        fragmentAdmin.setValuesForActivity();

        try {

            // Persisting first makes the test use the values just typed; a failed save is only
            // logged, and the test still runs.
            saveDevicePreferencesInTransaction();


        } catch (Exception e) {
            ItemDispenseLog.e(TAG, e);
        }
        Utils.closeKeyboard(this);
        // Branches on the REST flag read back from ItemDispenseApp, which the save above has just
        // written.
        if (ItemDispenseApp.isRestWebservice())
            callTestConnectionRest();
        else
            callTestConnectionSoap();
    }

    private void callTestConnectionRest() {
        // The progress message is handed to AbsRetrofitCallback; only the success path is
        // overridden here, so failures are handled by that base class.
        RetrofitClient.getApiRestService().testConnection(ItemDispenseApp.getWSPath()).enqueue(
                new AbsRetrofitCallback<String>(this, getString(R.string.msgCheckDataConectivity)) {
                    @Override
                    public void onSuccessResponse(String response) {
                        onSuccessTestConnection(response);
                    }
                });
    }


    private void callTestConnectionSoap() {
        TestConnectionWebService testConnectionWS = new TestConnectionWebService(this);
        try {
            SoapObject requestObject = testConnectionWS.createRequest();
            // Runs the SOAP request through the task manager with a progress message; a failure
            // shows the connection error mapped by ErrorCodes.
            asyncTaskManager.executeTask(testConnectionWS, requestObject,
                    getResources().getString(R.string.msgCheckDataConectivity), new OnAsyncTaskCompleteListener<String>() {
                        @Override
                        public void onTaskCompleteSuccess(String result) {
                            onSuccessTestConnection(result);
                        }

                        @Override
                        public void onTaskFailed(Exception ex) {
                            ErrorCodes.showConnectionErrorsOnTaskFail(ex, getApplicationContext());
                        }
                    });
        } catch (Exception e) {
            ItemDispenseLog.e(TAG, e);
        }
    }

    private void onSuccessTestConnection(String result) {
        ItemDispenseLog.d(SettingsActivity.class.getName(), result);
        // When the response carries no generic or login error, it is stored as the interface
        // version and an OK toast is shown; otherwise only the not-OK toast appears.
        if (!ErrorCodes.hasGenericAndLoginErrorsThenDisplay(getApplicationContext(), result, false)) {
            ItemDispenseApp.setAbsVersionInterface(result);
            CustomToast.showLong(getApplicationContext(), getString(R.string.CODE_TEST_CONNECTION_OK));
        } else {
            CustomToast.showLong(getApplicationContext(), getString(R.string.CODE_TEST_CONNECTION_NOT_OK));
        }
    }

    /**
     * callInTransaction commits when saveDevicePreferences returns normally and rethrows its
     * exception to the caller, so Save and actionYes see the failure while callTestWebService only
     * logs it.
     */
    public void saveDevicePreferencesInTransaction() throws Exception {
        //If some exception occurred the data is rolled back
        TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), this::saveDevicePreferences);
    }

    /**
     * Writes all the settings data in the local DB.
     */
    private Void saveDevicePreferences() {
        // Returns Void so the method reference satisfies the Callable that callInTransaction
        // expects.
        ItemDispenseApp.setHostIP(this.getHostIP());
        ItemDispenseApp.setPortNumber(this.getPortNumber());
        ItemDispenseApp.setIsCustomWebPath(this.isCustomPath());
        ItemDispenseApp.setCustomWebPath(this.getTxtCustomPath());
        ItemDispenseApp.setIsSecure(this.isSecure());
        ItemDispenseApp.setRestWebservice(this.isRestWebService());
        ItemDispenseApp.setIsAutoSync(this.isAutoSync());
        ItemDispenseApp.setAutoSync(this.getTxtAutoSync());
        // App version and device id do not come from the form; they are recomputed and stored on
        // each save.
        ItemDispenseApp.setAppVersion(ItemDispenseApp.retrieveInternalApplicationVersion(ItemDispenseApp.getContext()));
        ItemDispenseApp.setDeviceID(new DeviceUuidFactory(getApplicationContext()).getDeviceUuid().toString());
        ItemDispenseApp.setMultiRead(this.isMultiread());
        // The reader type is stored as its numeric code in text form: TSL as "0", NONE as "1".
        ItemDispenseApp.setUHFReaderType(String.valueOf(UHFTagReaderType.objectToCode(this.getUhfTagReaderType())));
        // Without a selected device an empty address is stored, and the printer address below
        // follows the same rule.
        ItemDispenseApp.setBluetoothDeviceAddress(this.getBlueToothDevice() != null ? this.getBlueToothDevice().getAddress() : "");
        ItemDispenseApp.setAntennaPower(this.getAntennaPower());
        ItemDispenseApp.setPrinter(this.isPrinter());
        ItemDispenseApp.setPrinterDeviceAddress(this.getPrinterDevice() != null ? this.getPrinterDevice().getAddress() : "");

        ItemDispenseApp.setDebugMode(this.isDebugMode());

        return null;
    }

    // ----------------------- Getters and Setters ---------------------

    public boolean isCustomPath() {
        return customPath;
    }

    public void setCustomPath(boolean customPath) {
        this.customPath = customPath;
    }

    public boolean isSecure() {
        return secure;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public String getTxtCustomPath() {
        return txtCustomPath;
    }

    public void setTxtCustomPath(String txtCustomPath) {
        this.txtCustomPath = txtCustomPath;
    }

    public String getPortNumber() {
        return portNumber;
    }

    public void setPortNumber(String portNumber) {
        this.portNumber = portNumber;
    }

    public String getHostIP() {
        return hostIP;
    }

    public void setHostIP(String hostIP) {
        this.hostIP = hostIP;
    }

    public boolean isAutoSync() {
        return autoSync;
    }

    public void setAutoSync(boolean autoSync) {
        this.autoSync = autoSync;
    }

    public String getTxtAutoSync() {
        return txtAutoSync;
    }

    public void setTxtAutoSync(String txtAutoSync) {
        this.txtAutoSync = txtAutoSync;
    }

    public BlueToothDevice getBlueToothDevice() {
        return blueToothDevice;
    }

    public void setBlueToothDevice(BlueToothDevice blueToothDevice) {
        this.blueToothDevice = blueToothDevice;
    }

    public String getAntennaPower() {
        return txtAntennaPower;
    }

    public void setAntennaPower(String txtAntennaPower) {
        this.txtAntennaPower = txtAntennaPower;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isMultiread() {
        return multiread;
    }

    public void setMultiread(boolean multiread) {
        this.multiread = multiread;
    }

    /**
     * Maps the reader choice to the stored integer code and back.
     */
    public enum UHFTagReaderType {
        TSL, NONE;

        public static int objectToCode(UHFTagReaderType type) {
            // NONE maps to 1, and TSL or null map to 0.
            if (type == NONE) {
                return 1;
            }
            return 0;
        }

        public static UHFTagReaderType codeToObject(int code) {
            // Only 0 gives TSL and any other code gives NONE; for example code 5 reads back as
            // NONE and would then be saved as 1.
            if (code == 0) {
                return TSL;
            }
            return NONE;
        }
    }

    public UHFTagReaderType getUhfTagReaderType() {
        return uhfTagReaderType;
    }

    public void setUhfTagReaderType(UHFTagReaderType uhfTagReaderType) {
        this.uhfTagReaderType = uhfTagReaderType;
    }

    public int getOptionForDialogYesNo() {
        return optionForDialogYesNo;
    }

    public void setOptionForDialogYesNo(int optionForDialogYesNo) {
        this.optionForDialogYesNo = optionForDialogYesNo;
    }

    public boolean isPrinter() {
        return printer;
    }

    public void setPrinter(boolean printer) {
        this.printer = printer;
    }

    public BlueToothDevice getPrinterDevice() {
        return printerDevice;
    }

    public void setPrinterDevice(BlueToothDevice printerDevice) {
        this.printerDevice = printerDevice;
    }

    @Override
    public void actionYes() {
        try {
            // Whatever the option, the activity finishes afterwards, even when clearing or saving
            // threw and was only logged.
            if (getOptionForDialogYesNo() == OPTION_EMPTY_DB) {
                DatabaseHelper.getInstance().clearAllTables();
            } else
                saveDevicePreferencesInTransaction();
        } catch (Exception ex) {
            ItemDispenseLog.e(TAG, ex);
        }
        this.finish();
    }

    /**
     * Choosing no leaves the screen open and changes nothing.
     */
    @Override
    public void actionNo() {
    }

    public void initToolBarAndTabs() {
        mViewPager = findViewById(R.id.pager);
        // Keeps up to two pages on each side of the current one alive, which with three tabs
        // covers all of them once they are created.
        mViewPager.setOffscreenPageLimit(2);
        mTabsAdapter = new SettingsActivityTabsAdapter(this);
        mViewPager.setAdapter(mTabsAdapter);

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        // The mediator links tabs to pager pages and takes each tab's label from onConfigureTab.
        new TabLayoutMediator(tabLayout, mViewPager, this::onConfigureTab).attach();

        // Selecting a tab moves the pager to the matching page.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Unused
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Unused
            }
        });

    }

    private void setAccessModeOnFragments() {

        // Each fragment receives the same access mode that decides whether Save is shown.
        ActivityScreenGeneralFragment fragmentGeneral = (ActivityScreenGeneralFragment) mTabsAdapter.createFragment(0);
        fragmentGeneral.setAccessMode(accessMode);
        ActivityScreenDeviceFragment fragmentDevice = (ActivityScreenDeviceFragment) mTabsAdapter.createFragment(1);
        fragmentDevice.setAccessMode(accessMode);
        ActivityScreenAdminFragment fragmentAdmin = (ActivityScreenAdminFragment) mTabsAdapter.createFragment(2);
        fragmentAdmin.setAccessMode(accessMode);
    }

    private void onConfigureTab(final TabLayout.Tab tab, final int position) {
        // Positions 0 and 1 are General and Device; any other position is labelled Admin.
        switch (position) {
            case 0:
                tab.setText(getResources().getString(R.string.tabGeneral));
                break;
            case 1:
                tab.setText(getResources().getString(R.string.tabDevice));
                break;
            default:
                tab.setText(getResources().getString(R.string.tabAdmin));
                break;
        }
    }

    /**
     * Filled by a fragment and written to ItemDispenseApp on save; the connection test reads the
     * stored value, not this field.
     */
    public boolean isRestWebService() {
        return restWebService;
    }

    public void setRestWebService(boolean restWebService) {
        this.restWebService = restWebService;
    }

}
