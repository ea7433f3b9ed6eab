package abs.itemdispense.activity;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.ItemDispenseUncaughtExceptionHandler;
import abs.itemdispense.R;
import abs.itemdispense.customviews.MaterialProgressDialog;
import abs.itemdispense.reading.exceptions.DeviceNotConnectedException;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;
import com.uk.tsl.rfid.asciiprotocol.commands.AlertCommand;
import com.uk.tsl.rfid.asciiprotocol.enumerations.AlertDuration;
import com.uk.tsl.rfid.asciiprotocol.enumerations.BuzzerTone;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;

import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

// Base class containing all common functions for using the TSL Library
public class TSLBluetoothDeviceActivity extends NavigationActivity {

    private static final String TAG = TSLBluetoothDeviceActivity.class.getName();

    /**
     * This stays null on devices without Bluetooth, and then the commander, the alert commands and
     * toneGenerator are never set, so calls that use them would throw.
     */
    protected BluetoothAdapter mBluetoothAdapter = null;

    private BluetoothDevice mDevice = null;

    protected Object reconnectThreadMonitor = new Object();

    protected AlertCommand alertCommand;

    protected AlertCommand stopAlertCommand;

    protected HashSet<String> uniqueItemsScanned=new HashSet<String>();

    ToneGenerator toneGenerator;

    /**
     * Every call goes back to the application object, so all activities that extend this class
     * share one commander and one connection.
     */
    protected AsciiCommander getCommander() {
        return ((ItemDispenseApp) getApplication()).getCommander();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // If there is an adapter continue with initialization
        if (mBluetoothAdapter != null) {
            // Get the currently set AsciiCommander or create a new one
            if( getCommander() == null ) {
                // The commander is created only once per application; a later activity reuses it,
                // and can pick up a connection that is already open.
                try {
                    ItemDispenseApp.setCommander(new AsciiCommander(getApplicationContext()));
                } catch (Exception e) {
                    // fatalError closes the activity after a short delay, so onCreate still runs
                    // to the end and the alert commands are built.
                    fatalError("Unable to create AsciiCommander!");
                }
            }

            alertCommand = new AlertCommand();
            alertCommand.setDuration(AlertDuration.SHORT);
            alertCommand.setEnableVibrator(TriState.YES);
            alertCommand.setEnableBuzzer(TriState.YES);
            alertCommand.setTone(BuzzerTone.MEDIUM);

            // No duration or tone is set here, because this command only turns the buzzer and
            // vibrator off.
            stopAlertCommand = new AlertCommand();
            stopAlertCommand.setEnableVibrator(TriState.NO);
            stopAlertCommand.setEnableBuzzer(TriState.NO);

            // The volume 100 is the top of ToneGenerator's 0 to 100 range, on the music stream.
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
        }

        // This handler covers only the thread that runs onCreate, which is the main thread.
        Thread.currentThread().setUncaughtExceptionHandler(new ItemDispenseUncaughtExceptionHandler());

    }

    /**
     * Shows an error message and closes the activity
     * @param errorMessage message to display
     */
    private void fatalError(String errorMessage) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        // The delay of 1800 ms gives the long toast time to show before finish() runs, and
        // finish() is called from the Timer's own thread, which is then ended.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                finish();
                timer.cancel();
            }
        }, 1800);
    }

    /**
     * Close Activity because Bluetooth is not supported
     */
    protected void bluetoothNotAvailableError(String errorMessage) {
        fatalError(errorMessage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tone generator holds native audio resources until it is released.
        if (toneGenerator != null) {
            toneGenerator.release();
        }
    }

    /**
     * Called when Activity is started
     */
    @Override
    public void onStart() {
        super.onStart();
        // Items count as duplicates only within one start-to-stop cycle of the activity.
        uniqueItemsScanned.clear();
    }

    @Override
    public void onStop() {
        super.onStop();
        uniqueItemsScanned.clear();
        // stop the connection
        if (getCommander() != null) {
            // The connection is dropped whenever the activity stops, so a subclass has to connect
            // again in onStart or later.
            getCommander().disconnect();
        }
        mDevice = null;
    }

    /**
     * Connect to a Bluetooth device
     * @param address MAC address of Bluetooth device
     * @param tryReconnect retry flag (unused)
     * @throws DeviceNotConnectedException
     */
    protected void connectToDevice(String address, boolean tryReconnect) throws DeviceNotConnectedException {
        // getRemoteDevice rejects an address that is not a valid Bluetooth hardware address by
        // throwing IllegalArgumentException, so that exception comes out of this method instead of
        // DeviceNotConnectedException.
        mDevice = mBluetoothAdapter.getRemoteDevice(address);
        if (mDevice != null && mBluetoothAdapter.isEnabled()) {
            // If there is an established connection then calling connect will transfer that connection to this commander
            getCommander().connect(mDevice);

            try {
                // The connect call does not wait for the connection, so this method blocks for 0.5
                // to 1.5 s while it polls. It should not run on the UI thread.
                Thread.sleep(500);

                if( !getCommander().isConnected() ) {
                    doWhileConnecting();

                    Thread.sleep(500);

                    doWhileConnecting();
                }
            } catch (InterruptedException e) {
                ItemDispenseLog.e(TAG, e);
                // The interrupt flag is set again so the caller can still see it, and the
                // connection check below still runs.
                Thread.currentThread().interrupt();
            }


            // If the reader is still not connected after about 1 s, the method throws even though
            // the commander may still finish connecting later.
            if (!getCommander().isConnected())
                throw new DeviceNotConnectedException();

        } else {
            // must throw DeviceNotConnectedException if the reader is not connected
            throw new DeviceNotConnectedException();
        }
    }

    /**
     * Method to do actions while connecting to TSL device
     */
    protected void doWhileConnecting(){

    }

    /**
     * Method to do actions after connecting to TSL device
     */
    protected void doAfterConnection(){

    }

    /**
     * Method to do actions after disconnecting from TSL device
     */
    protected void doAfterDisconnect(){

    }

    /**
     * Updates the user interface
     */
    @Override
    public void updateUI() {
    }

    /**
     * Disconnect from the reader.
     */
    public void disconnectDevice() {
        // Set the desired device to null so it does not attempt to reconnect
        mDevice = null;
        // Disconnect the paired device
        getCommander().disconnect();

        // Only this method calls the hook. disconnectDeviceNew skips it, so it can be used without
        // running subclass UI code.
        doAfterDisconnect();
    }

    public void disconnectDeviceNew() {
        mDevice = null;
        getCommander().disconnect();
    }

    public void reconnectDevice() {
        // Passing null asks the commander to reconnect to the device it last used, because mDevice
        // is not passed here.
        getCommander().connect(null);
    }

    /**
     * Method that allows extraction of barcode number from the string containing both barcode and barcode type
     * @param barcodeWithType string containing both barcode and barcode type
     * @return barcode number
     */
    protected String getBarCode(String barcodeWithType){
        // The input is split on runs of whitespace, and the second token is taken as the barcode.
        // For example, "EAN13 5012345678900" returns "5012345678900", and a single token returns
        // null.
        String[] splitedBarcodeCode = barcodeWithType.split("\\s+");
        if(splitedBarcodeCode.length > 1){
            return splitedBarcodeCode[1];
        }else{
            return null;
        }
    }

    /**
     * Method used to add unique garment id to memory
     * @param uniqueIdToAdd unique id to add
     */
    protected void addUniqueItemScanned(String uniqueIdToAdd){
        // The set already ignores duplicates, so this contains check does not change the result.
        if(!uniqueItemsScanned.contains(uniqueIdToAdd)){
            uniqueItemsScanned.add(uniqueIdToAdd);
        }
    }

    /**
     * Method used to check if unique item is already scanned
     * @param uniqueIdToCheck the unique id of the garment to check
     * @return true if garment is already scanned, false if not
     */
    protected boolean isAlreadyScanned(String uniqueIdToCheck){
        try{
            boolean isAlreadyScanned = uniqueItemsScanned.contains(uniqueIdToCheck);
            if(isAlreadyScanned){
                // A duplicate scan silences any alert on the reader so the user gets no success
                // feedback.
                getCommander().executeCommand(stopAlertCommand);
            }
            return isAlreadyScanned;
        } catch (Exception e) {
            ItemDispenseLog.e(TAG, e);
            // On any failure the item is treated as already scanned, so an error never lets the
            // same item be counted twice.
            return true;
        }
    }

    /**
     * Method that plays sound from ToneGenerator
     */
    protected void playSound() {
        // This tone plays for 100 ms on the phone itself, not on the reader.
        toneGenerator.startTone(ToneGenerator.TONE_DTMF_1, 100);
    }

    /**
     * This function is responsible for triggering the buzzer and vibrator on the TSL device.
     * The type of alert triggered can be changed in the onCreate method.
     */
    protected void alertOnDevice() {
        /* Trigger the alert to provide feedback */
        try {
            // Only UnsupportedOperationException is caught; any other failure from the commander
            // goes to the caller.
            getCommander().executeCommand(alertCommand);
        } catch (UnsupportedOperationException ex) {
            ItemDispenseLog.e(TAG, ex);
        }
    }

    /**
     * This function is used to stop any buzzers or vibrations being triggered by the TSL device.
     */
    protected void stopAlertOnDevice() {
        /* Stop any buzzers / vibrations that are running (prevents conflicting notifications) */
        try {
            getCommander().executeCommand(stopAlertCommand);
        } catch (UnsupportedOperationException ex) {
            ItemDispenseLog.e(TAG, ex);
        }
    }

    protected void connectToTSLDevice(){
        // This does not check that Bluetooth is enabled, unlike connectToDevice, and it returns
        // without waiting, so the caller has to poll for the connection.
        mDevice = mBluetoothAdapter.getRemoteDevice(ItemDispenseApp.getBluetoothDeviceAddress());
        if(mDevice != null){
            getCommander().connect(mDevice);
        }
    }

    protected class TSLAsyncTaskConnecting extends AsyncTask<Void, Void, Void> {

        MaterialProgressDialog progressDialog;
        /**
         * The deadline is fixed when the task is created, not when it starts, so polling stops
         * about 5 s after construction.
         */
        private long endTime = System.currentTimeMillis() + 5000L;

        @Override
        protected Void doInBackground(Void... voids) {
            try{
                do{
                    doWhileConnecting();

                    // The loop ends when the reader reports connected by either check or when the
                    // deadline passes. At least one poll of 500 ms always runs.
                    Thread.sleep(500);
                } while(!((ItemDispenseApp) getApplication()).getCommander().isConnected() && ((ItemDispenseApp) getApplication()).getCommander().getConnectionState() != AsciiCommander.ConnectionState.CONNECTED && System.currentTimeMillis() < endTime);

                // This short pause lets the connection settle before onPostExecute checks it.
                Thread.sleep(200);

                return null;
            } catch (Exception e) {
                ItemDispenseLog.e(TAG, e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.dismiss();
            // This requires both checks, while the loop stops on either one, so a half-finished
            // connection ends up showing the check-status toast.
            if(((ItemDispenseApp) getApplication()).getCommander().isConnected() && ((ItemDispenseApp) getApplication()).getCommander().getConnectionState() == AsciiCommander.ConnectionState.CONNECTED){
                doAfterConnection();
            } else{
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.txtCheckStatus), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new MaterialProgressDialog(TSLBluetoothDeviceActivity.this, getResources().getString(R.string.txtTSLConnecting));
            progressDialog.show();
        }
    }

    protected class DisconnectingThread extends Thread {
        /**
         * The window of 5300 ms is a little longer than the 5 s connect window, so a connection
         * that is still being set up can finish before it is dropped.
         */
        private long endTime = System.currentTimeMillis() + 5300L;
        private boolean mustStop;

        public DisconnectingThread() {
            super("DISCONNECTING THREAD");
        }

        @Override
        public void run() {

            // This loop spins without sleeping, and it always disconnects once: either when the
            // reader becomes connected, or during the last 200 ms of the window.
            while( System.currentTimeMillis() < endTime && !mustStop ) {
                if(((ItemDispenseApp) getApplication()).getCommander().getConnectionState() == AsciiCommander.ConnectionState.CONNECTED) {
                    disconnectDeviceNew();
                    mustStop = true;
                }
                if ( !mustStop && ( endTime - System.currentTimeMillis() <= 200) ) {
                    // ok time is up, let's finish the job
                    disconnectDeviceNew();
                    mustStop = true;
                }
            }
        }
    }
}
