/*
 * Sends garment codes from three sources down one path: scan ignores empty codes, calls the
 * subclass's scanAction and refreshes the list. The ID field sends its text on its editor action.
 * The camera button asks for the camera permission and starts ZBarScannerActivity, whose result
 * returns through onActivityResult. When the reader is set up, the TSL reader delivers reads to
 * onRead through a ReadingHandler. onStart and onStop enable and disable the reading model and
 * connect or disconnect the device. Subclasses must set listAdapter and call initScanComponents in
 * onCreate, before the first resume.
 */
package abs.itemdispense.activity;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.R;
import abs.itemdispense.db.GlobalDTO;
import abs.itemdispense.reading.rfid.InventoryModel;
import abs.itemdispense.reading.rfid.ReadingHandler;
import abs.itemdispense.util.PermissionsUtil;
import abs.itemdispense.util.Utils;

import android.content.Intent;
import android.os.Message;
import android.text.InputFilter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;

/**
 * Base of the screens that list several scanned garments: a code typed into the ID field, read by
 * the camera scanner or read by the TSL reader (in multi-read mode) goes to scanAction.
 */
public abstract class ScanListActivity extends TSLBluetoothDeviceActivity implements PermissionsUtil.PermissionListener {

    protected EditText editScannedID;
    protected TextView scanMessage;
    /**
     * Set by the subclass. updateUI uses it from the first onResume, so it must be set in
     * onCreate.
     */
    protected BaseAdapter listAdapter;
    /**
     * Created in onStart only when the reader is set up; onStop checks it for null before using
     * it.
     */
    private InventoryModel mModel;

    /**
     * Looks a code up and lists it; the list is shown again afterwards.
     */
    protected abstract void scanAction(String code);

    private void scan(String code) {
        // An empty code is ignored, so the editor action on an empty field changes nothing.
        if (!code.isEmpty()) {
            scanAction(code);
            updateUI();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUI();
    }

    @Override
    public void updateUI() {
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Called once the screen's layout is in place.
     */
    protected void initScanComponents() {
        scanMessage = findViewById(R.id.msgScanningStatus);
        editScannedID = findViewById(R.id.txtIDCode);
        // AllCaps upper-cases typed codes, in the same way that camera results are upper-cased in
        // onActivityResult.
        editScannedID.setFilters(new InputFilter[]{Utils.getFilterIsLetterOrDigit(), new InputFilter.AllCaps()});
        editScannedID.setOnEditorActionListener((v, actionId, event) -> {
            scan(editScannedID.getText().toString().trim());
            // The field is emptied after every editor action, whatever the scan result, ready for
            // the next code.
            editScannedID.setText(null);
            return true;
        });
        findViewById(R.id.btnCameraScan).setOnClickListener(view -> PermissionsUtil.checkPermissionAndDoAction(this, PermissionsUtil.REQUEST_CAMERA));
    }

    protected void showStatus(int messageId) {
        scanMessage.setText(messageId);
    }

    private boolean isReaderSetUp() {
        String address = ItemDispenseApp.getBluetoothDeviceAddress();
        // Every condition must hold: multi-read on, a non-blank Bluetooth address, a commander,
        // and a reader type setting equal to TSL's code. parseInt throws NumberFormatException if
        // the stored reader type is not a number.
        return ItemDispenseApp.isMultiRead() && address != null && !"".equals(address.trim()) && getCommander() != null
                && Integer.parseInt(ItemDispenseApp.getUhfReaderType()) == SettingsActivity.UHFTagReaderType.objectToCode(SettingsActivity.UHFTagReaderType.TSL);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isReaderSetUp()) {
            mModel = new InventoryModel();
            mModel.setCommander(getCommander());
            mModel.setHandler(new ReadingHandler<ScanListActivity>(this) {
                @Override
                public void handleMessage(Message msg, ScanListActivity parent) {
                    parent.onRead(msg);
                }
            });
            mModel.setEnabled(true);
            // A connection is attempted only when Bluetooth is on. Otherwise the model stays
            // enabled with no connection.
            if (mBluetoothAdapter.isEnabled()) {
                connectToTSLDevice();
                new TSLAsyncTaskConnecting().execute();
            }
        }
    }

    @Override
    public void onStop() {
        if (mModel != null) {
            mModel.setEnabled(false);
            // Disconnects only when a connection is actually open.
            if (getCommander().getConnectionState() == AsciiCommander.ConnectionState.CONNECTED) {
                disconnectDeviceNew();
            }
        }
        super.onStop();
    }

    @Override
    protected void doAfterConnection() {
        String antennaPower = ItemDispenseApp.getAntennaPower();
        // "-1" means no antenna power is set, so the predefined power is used instead. For
        // example, a setting of "20" sets output power 20.
        mModel.getCommand().setOutputPower(Integer.parseInt("-1".equals(antennaPower) ? GlobalDTO.BZO_PREDEFINED_ANTENNA_POWER : antennaPower));
        mModel.updateConfiguration();
        alertOnDevice();
    }

    /**
     * Only MESSAGE_READ messages carry a code. A read that getBarCode turns into null is skipped.
     */
    private void onRead(Message msg) {
        if (msg.what == InventoryModel.MESSAGE_READ) {
            String code = getBarCode((String) msg.obj);
            // A tag is read many times while it is in range: only its first read counts.
            if (code != null && !isAlreadyScanned(code)) {
                // The code is recorded before scan runs, so later reads of the same tag are
                // rejected by isAlreadyScanned.
                addUniqueItemScanned(code);
                scan(code);
            }
        }
    }

    @Override
    public void onPermissionGranted(PermissionsUtil permissionsUtil) {
        // Request code 0 is never checked in onActivityResult, which treats any OK result as a
        // scan.
        startActivityForResult(new Intent(this, ZBarScannerActivity.class), 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsUtil.actionOnPermissionGranted(requestCode, grantResults, this, PermissionsUtil.REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            Utils.playScanningSound();
            // The result is trimmed and upper-cased like typed input. The scan sound plays for any
            // OK result, even an empty code, which scan then ignores.
            scan(intent.getStringExtra("SCAN_RESULT").trim().toUpperCase());
        }
    }
}
