/*
 * Takes a garment ID code from typing, a Bluetooth TSL reader or the camera barcode scanner, looks
 * it up in the local database, and opens the garment details screen when the item is assigned to a
 * wearer. All three input paths end in scanAction. Reader reads are written into the text field
 * with a trailing line break, which the text watcher turns into a scan, and camera results fire
 * the field's done action. onStart builds the reader model and connects; onStop disables it and
 * disconnects under the same settings checks. Each lookup result is shown as a coloured status
 * message for two seconds from a background thread, then cleared.
 */
package abs.itemdispense.activity;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.R;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.GlobalDTO;
import abs.itemdispense.db.UniqueItemDTO;
import abs.itemdispense.reading.rfid.InventoryModel;
import abs.itemdispense.reading.rfid.ReadingHandler;
import abs.itemdispense.util.CustomToast;
import abs.itemdispense.util.PermissionsUtil;
import abs.itemdispense.util.Utils;
import abs.itemdispense.webservice.AsyncTaskManager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;
import com.uk.tsl.rfid.asciiprotocol.responders.LoggerResponder;

public class ScanGarmentActivity extends TSLBluetoothDeviceActivity implements PermissionsUtil.PermissionListener {
    private static final String TAG = ScanGarmentActivity.class.getName();
    /**
     * Status codes passed through updateScreen to changeScanIconAndMessage; CLEAR puts the message
     * box back to its neutral look.
     */
    public static final int MESSAGE_OKAY = 1;
    public static final int MESSAGE_NOT_FOUND = 2;
    public static final int MESSAGE_NOT_ASSIGNED = 3;
    public static final int CLEAR = 5;
    private EditText editScannedID;
    private ImageView keyboardImage;
    /**
     * Records whether the keyboard image last forced the soft keyboard open, so each touch
     * alternates between showing and hiding it.
     */
    private boolean keyboardDisplayed;
    private Button btnScanBarcode;
    private TextView scanMessage;
    private AsyncTaskManager asyncTaskManager;
    private Activity currentAct;
    private View connectivityIndicator;
    /**
     * Created in onStart only when multi-read mode and a device address are set, and null
     * otherwise; actionsAfterConnection uses it to apply the antenna power.
     */
    private InventoryModel mModel;
    /**
     * Alternating flag for actionsWhileConnecting; each call flips it so that the connectivity
     * indicator blinks.
     */
    private boolean green = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception while building the screen is logged and swallowed, so a failure here
        // leaves the activity open but only partly set up.
        try {
            super.onCreate(savedInstanceState);
            FrameLayout mainFrame = this.findViewById(R.id.flContent);
            // The screen's layout is added into the flContent frame of the inherited layout, not
            // set as the content view.
            mainFrame.addView(getLayoutInflater().inflate(R.layout.activity_scan_garment, null, false));
            this.initComponents();
            this.initListeners();

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            ItemDispenseLog.e(TAG, e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.updateUI();
    }

    /**
     * Runs on every resume: it clears the field and the status, hides the connectivity indicator,
     * and creates the task manager only the first time.
     */
    @Override
    public void updateUI() {
        refreshData();
        if (this.asyncTaskManager == null) {
            asyncTaskManager = new AsyncTaskManager();
        }
        this.editScannedID.setText(null);
    }

    private void refreshData() {
        this.editScannedID.setText(null);
        this.scanMessage.setText(null);
        connectivityIndicator.setVisibility(View.INVISIBLE);
    }

    private void initComponents() {
        this.scanMessage = this.findViewById(R.id.msgScanningStatus);
        this.editScannedID = this.findViewById(R.id.txtIDCode);
        // Typed or pasted text passes the Utils letter-or-digit filter and is upper-cased, so
        // lookups receive the upper-case form.
        this.editScannedID.setFilters(new InputFilter[]{Utils.getFilterIsLetterOrDigit(), new InputFilter.AllCaps()});
        this.keyboardImage = this.findViewById(R.id.imageButton1);
        this.btnScanBarcode = this.findViewById(R.id.btnCameraScan);
        connectivityIndicator = findViewById(R.id.conectivityIndicator);
    }

    /**
     * Wraps the reader callbacks so that messages from InventoryModel reach handleMessage on this
     * activity.
     */
    private ReadingHandler<ScanGarmentActivity> getScannerHandler() {
        return new ReadingHandler<ScanGarmentActivity>(this) {
            @Override
            public void handleMessage(Message msg, ScanGarmentActivity parent) {
                ScanGarmentActivity.this.handleMessage(msg);
            }
        };
    }

    private void handleMessage(Message msg) {
        try {
            // Only MESSAGE_READ messages carry read data; any other message is ignored.
            if (msg.what == InventoryModel.MESSAGE_READ) {
                String readData = (String) msg.obj;
                if (readData == null) {
                    return;
                }
                // Reads are acted on only when the configured UHF reader type is TSL; a
                // non-numeric setting makes parseInt throw, and the catch below logs it.
                if (Integer.parseInt(ItemDispenseApp.getUhfReaderType())
                        != SettingsActivity.UHFTagReaderType.objectToCode(SettingsActivity.UHFTagReaderType.TSL)) {
                    return;
                }
                // Only reads prefixed EPC: or BC: are used. getBarCode extracts the code, and the
                // text is set on the UI thread with a trailing %n line separator, for example
                // ABC123 followed by a line break. The text watcher detects that break and runs
                // scanAction.
                if (readData.startsWith("EPC:") || readData.startsWith("BC:")) {
                    final String code = getBarCode(readData);
                    runOnUiThread(() -> editScannedID.setText(String.format("%s%n", code)));
                    ItemDispenseLog.d("ScanGarmentActivity - Barcode Scanned:", code);
                }
            }
        } catch (Exception e) {
            ItemDispenseLog.e(TAG, e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Kept so that setCorrectIDCodeInEditText can close the keyboard for this activity.
        this.currentAct = this;

        String deviceAddress = ItemDispenseApp.getBluetoothDeviceAddress();
        boolean readerMode = ItemDispenseApp.isMultiRead();
        int readerTypeCode = Integer.parseInt(ItemDispenseApp.getUhfReaderType());

        // The reader is set up only in multi-read mode with a non-blank stored device address;
        // onStop checks the same conditions before tearing it down.
        if (readerMode && (deviceAddress != null) && (!"".equals(deviceAddress.trim()))) {
            AsciiCommander commander = getCommander();
            // Cleared first, so a screen started again does not add its responders twice.
            commander.clearResponders();
            commander.addResponder(new LoggerResponder());
            commander.addSynchronousResponder();
            // A new model is built on every start and gets the commander and this activity's
            // handler before it is enabled, so its reads are delivered to handleMessage.
            this.mModel = new InventoryModel();
            this.mModel.setCommander(getCommander());
            this.mModel.setHandler(getScannerHandler());
            this.mModel.setEnabled(true);

            // A connection is tried only for the TSL reader type while Bluetooth is on; otherwise
            // nothing connects and the indicator stays hidden.
            if (readerTypeCode == SettingsActivity.UHFTagReaderType.objectToCode(SettingsActivity.UHFTagReaderType.TSL)) {
                if (mBluetoothAdapter.isEnabled()) {
                    this.connectToTSLDevice();
                    new TSLAsyncTaskConnecting().execute();
                }
            }
        }
    }

    @Override
    public void onStop() {
        String deviceAddress = ItemDispenseApp.getBluetoothDeviceAddress();
        boolean readerMode = ItemDispenseApp.isMultiRead();
        int readerTypeCode = Integer.parseInt(ItemDispenseApp.getUhfReaderType());

        // Teardown mirrors onStart. The model stops handling reads, a connected device is
        // disconnected directly, and a connection still in progress is handed to a
        // DisconnectingThread. super.onStop runs last.
        if (readerMode && (deviceAddress != null) && (!"".equals(deviceAddress.trim()))) {
            if (mModel != null) {
                mModel.setEnabled(false);
            }
            if (readerTypeCode == SettingsActivity.UHFTagReaderType.objectToCode(SettingsActivity.UHFTagReaderType.TSL)) {
                if (getCommander().getConnectionState() == AsciiCommander.ConnectionState.CONNECTED) {
                    disconnectDeviceNew();
                } else if (getCommander().getConnectionState() == AsciiCommander.ConnectionState.CONNECTING) {
                    new DisconnectingThread().start();
                }
            }
        }

        super.onStop();
    }

    private void initListeners() {
        this.editScannedID.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                this.onEditScannedIDTextChanged();
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
            }

            // A line break marks the end of a code. The watcher is removed while the text is
            // rewritten, so its own setText does not re-enter this method, and restored before
            // scanAction runs on the cleaned text.
            private void onEditScannedIDTextChanged() {
                if (editScannedID.getText().toString().contains("\n") || editScannedID.getText().toString().contains("\r\n")) {
                    editScannedID.removeTextChangedListener(this);
                    setCorrectIDCodeInEditText();
                    editScannedID.addTextChangedListener(this);
                    scanAction(editScannedID.getText().toString());
                }
            }
        });

        this.editScannedID.setOnEditorActionListener((v, actionId, event) -> this.onEditorActionEditScannedId());

        this.keyboardImage.setOnTouchListener((view, motionEvent) -> this.onTouchKeyboardImage());

        this.btnScanBarcode.setOnClickListener((view) -> this.onClickBtnScanBarcode());
    }

    private void setCorrectIDCodeInEditText() {
        String text;
        String[] lines;
        String trimmed;

        // Drops the final character (the line break) and keeps only the first line. For example,
        // "AB12\n" becomes "AB12" and "AB12\nCD34\n" becomes "AB12"; a lone line break leaves an
        // empty field, which scanAction ignores.
        text = editScannedID.getText().toString();
        trimmed = text.substring(0, text.length() - 1);
        lines = trimmed.split("\n");
        if (lines.length > 0)
            trimmed = lines[0];

        editScannedID.setText(trimmed);
        Utils.closeKeyboard(currentAct);
    }

    /**
     * The camera scanner is offered only on devices that report a camera feature; PermissionsUtil
     * handles the camera permission, and the camera opens from onPermissionGranted.
     */
    private void onClickBtnScanBarcode() {
        if (this.isCameraAvailable()) {
            PermissionsUtil.checkPermissionAndDoAction(this, PermissionsUtil.REQUEST_CAMERA);
        }
    }

    /**
     * Returns false so the touch is not consumed and normal view handling continues.
     */
    private boolean onTouchKeyboardImage() {

        if (!keyboardDisplayed) {
            Utils.showKeyboardForced(this);
            keyboardDisplayed = true;
        } else {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(keyboardImage.getWindowToken(), 0);
            keyboardDisplayed = false;
        }
        return false;
    }

    /**
     * Runs the trimmed field text as a scan; camera results also arrive here through
     * onEditorAction. Returning false keeps the editor's default action handling.
     */
    private boolean onEditorActionEditScannedId() {
        this.scanAction(this.editScannedID.getText().toString().trim());
        return false;
    }

    private void openCameraActivity() {
        Intent barcodeScannerIntent = new Intent(this, ZBarScannerActivity.class);
        startActivityForResult(barcodeScannerIntent, 0);
    }

    /**
     * Empty codes are ignored, and codes over 24 characters are rejected with a toast, so a
     * 25-character code never reaches the database.
     */
    private void scanAction(String code) {
        if (code == null || "".equals(code))
            return;

        if (code.length() > 24) {
            CustomToast.showLong(this, getResources().getString(R.string.msgLengthValidation) + " 24");
            return;
        }

        // Look up the scanned code and check that it is assigned to a wearer
        UniqueItemDTO uniqueItem = DatabaseHelper.getInstance().getUniqueItemDbManager().getUniqueItemByIdCode(code);
        // A found and assigned item shows the okay status, is stored in ItemDispenseApp, and then
        // GarmentDetailsActivity starts; otherwise the matching failure status is shown.
        if (uniqueItem != null) {
            if (DatabaseHelper.getInstance().getWearerAssignmentDbManager().
                    getWearerAssignmentByUniqueItem(uniqueItem) != null) {
                this.updateScreen(MESSAGE_OKAY);
                ItemDispenseApp.setUniqueItemScanned(uniqueItem);
                startActivity(new Intent(this.getApplicationContext(), GarmentDetailsActivity.class));
            } else {
                this.updateScreen(MESSAGE_NOT_ASSIGNED);
            }
        } else {
            this.updateScreen(MESSAGE_NOT_FOUND);
        }
    }

    /**
     * Starts a new thread on each call so that the two-second wait in updateScreenForStatus does
     * not block the UI thread.
     */
    public void updateScreen(final int status) {
        Thread statusThread = new Thread() {
            public void run() {
                ScanGarmentActivity.this.updateScreenForStatus(status);
            }
        };
        statusThread.start();
    }

    /**
     * Shows the status, waits 2000 ms, then clears it and selects the field text so the next typed
     * or scanned code replaces it. An interrupt skips the clear, is logged, and sets the thread's
     * interrupt flag again.
     */
    private void updateScreenForStatus(final int status) {
        try {
            runOnUiThread(() -> changeStatusMessage(status));
            Thread.sleep(2000);
            runOnUiThread(this::clearStatusAndSelectScannedId);
        } catch (InterruptedException exception) {
            ItemDispenseLog.e(TAG, exception);
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Any status other than NOT_FOUND or NOT_ASSIGNED is shown as okay.
     */
    private void changeStatusMessage(int status) {
        if (status == MESSAGE_NOT_FOUND) {
            this.changeStatus(MESSAGE_NOT_FOUND);
        } else if (status == MESSAGE_NOT_ASSIGNED) {
            this.changeStatus(MESSAGE_NOT_ASSIGNED);
        } else {
            this.changeStatus(MESSAGE_OKAY);
        }
    }

    private void clearStatusAndSelectScannedId() {
        this.changeStatus(CLEAR);
        this.editScannedID.requestFocus();
        this.editScannedID.selectAll();
    }

    /**
     * Posts the change to the UI thread; when it is called there already, as from the runnables
     * above, runOnUiThread runs it at once.
     */
    private void changeStatus(int status) {
        runOnUiThread(() -> this.changeScanIconAndMessage(status));
    }

    /**
     * Both failure statuses share the same background, and a status without a case leaves the
     * message box unchanged.
     */
    private void changeScanIconAndMessage(int status) {
        switch (status) {
            case CLEAR:
                scanMessage.setText(null);
                scanMessage.setBackground(ContextCompat.getDrawable(this, R.drawable.tv_rounded_corners));
                break;
            case MESSAGE_OKAY:
                scanMessage.setText(getResources().getString(R.string.msgOkay));
                scanMessage.setBackground(ContextCompat.getDrawable(this, R.drawable.tv_rounded_corners_okay));
                break;
            case MESSAGE_NOT_ASSIGNED:
                scanMessage.setText(getResources().getString(R.string.msgNotAssigned));
                scanMessage.setBackground(ContextCompat.getDrawable(this, R.drawable.tv_rounded_corners_nf));
                break;
            case MESSAGE_NOT_FOUND:
                scanMessage.setText(getResources().getString(R.string.msgNotFound));
                scanMessage.setBackground(ContextCompat.getDrawable(this, R.drawable.tv_rounded_corners_nf));
                break;
        }
    }

    @Override
    protected void doWhileConnecting() {
        runOnUiThread(this::actionsWhileConnecting);
    }

    /**
     * Each call switches the indicator between visible and hidden, so repeated calls while
     * connecting make it blink.
     */
    private void actionsWhileConnecting() {
        if (green) {
            connectivityIndicator.setVisibility(View.VISIBLE);
            green = false;
        } else {
            connectivityIndicator.setVisibility(View.INVISIBLE);
            green = true;
        }
    }

    @Override
    protected void doAfterConnection() {
        runOnUiThread(this::actionsAfterConnection);
    }

    /**
     * Once connected, the indicator stays visible and the stored ANTENNAPOWER property is applied
     * to the reader. A missing value or "-1" falls back to the predefined power, and a non-numeric
     * value makes Integer.valueOf throw. mModel was set in onStart before the connection began.
     */
    private void actionsAfterConnection() {
        connectivityIndicator.setVisibility(View.VISIBLE);

        String antennaPower = DatabaseHelper.getInstance().getGlobalDbManager().queryForPropertyValue("ANTENNAPOWER");
        if (antennaPower == null || "-1".equals(antennaPower))
            antennaPower = GlobalDTO.BZO_PREDEFINED_ANTENNA_POWER;
        mModel.getCommand().setOutputPower(Integer.valueOf(antennaPower));
        mModel.updateConfiguration();

        alertOnDevice();
    }

    @Override
    protected void doAfterDisconnect() {
        runOnUiThread(() -> connectivityIndicator.setVisibility(View.INVISIBLE));
    }


    // checking camera's existence
    public boolean isCameraAvailable() {
        PackageManager pm = getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * A successful camera scan fills the field from the SCAN_RESULT extra, plays the scan sound
     * and fires the done action, which runs the editor action listener and so scanAction. A
     * cancelled scan changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            editScannedID.setText(intent.getStringExtra("SCAN_RESULT"));
            editScannedID.selectAll();
            Utils.playScanningSound();
            editScannedID.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onPermissionGranted(PermissionsUtil permissionsUtil) {
        this.openCameraActivity();
    }

    /**
     * Permission answers are passed to PermissionsUtil together with the camera request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionsUtil.actionOnPermissionGranted(requestCode, grantResults, this, PermissionsUtil.REQUEST_CAMERA);
    }

}
