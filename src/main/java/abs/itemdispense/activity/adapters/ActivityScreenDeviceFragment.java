package abs.itemdispense.activity.adapters;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.R;
import abs.itemdispense.activity.PrintViaBluetooth;
import abs.itemdispense.activity.SettingsActivity;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.BlueToothDevice;
import abs.itemdispense.db.GlobalDTO;
import abs.itemdispense.reading.rfid.InventoryModel;
import abs.itemdispense.util.PermissionsUtil;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;
import com.uk.tsl.rfid.asciiprotocol.responders.LoggerResponder;

import java.util.Set;

public class ActivityScreenDeviceFragment extends Fragment implements PermissionsUtil.PermissionListener {
    private static final String TAG = SettingsActivity.class.getName();

    private View rootView = null;
    private BroadcastReceiver mReceiver;
    private ArrayAdapter<String> uhfTypeAdapter;
    private ArrayAdapter<BlueToothDevice> blueToothDevicesArrayAdapter;

    //Switch to on/off multiread
    private MaterialSwitch switchScanner;
    //Combo to tag type
    private Spinner deviceTypeSpinner;
    //Combo to choose the tag reader
    private Spinner uhfDeviceSpinnerID;
    //Antenna power level seekbar
    private SeekBar antennaPowerSeekBar;
    //Txt to show current antenna power value
    private TextView maxAntennaPower;
    //Layout to show power, it is only enable when the tag reader is TSL
    private RelativeLayout layoutMaxAntennaPower;
    //Access mode holder
    private int accessMode;

    //Switch to on/off printing
    private MaterialSwitch switchPrinter;
    //Combo to choose the printer
    private Spinner printerSpinnerID;
    //Button to send simple print
    private Button btnTestPrint;
    //Adapter to get all printer devices (ZPL)
    private ArrayAdapter<BlueToothDevice> printerDevicesArrayAdapter;

    private BluetoothAdapter mBtAdapter;
    //Flag to know if this device has bluetooth
    private boolean deviceHasBluetooth;
    private InventoryModel mModel;

    private int powerLevel = 30;

    /**
     * Class constructor No-arg
     */
    public ActivityScreenDeviceFragment() {
    }

    /**
     * Method used to show fragment layout, and initialize default variable's values
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order below matters: views are looked up first, adapters filled, then listeners
        // attached before saved values are mapped, so mapping fires the listeners.
        rootView = inflater.inflate(R.layout.fragment_activity_settings_tab_device, container, false);
        initializeDeviceTab();
        fillDefaultValues();
        addListenersOnComponents();
        // Runs after the adapters are filled, because it reads deviceHasBluetooth, which those
        // fill methods set.
        enableFieldsBasedOnAccessMode();
        mapObjectToView();
        checkBluetoothPermissions();
        // The commander is shared through the application; it is created here only when none
        // exists yet. If creation fails, the calls below fail on a null commander.
        if (getCommander() == null) {
            try {
                ItemDispenseApp.setCommander(new AsciiCommander(ItemDispenseApp.getContext()));
            } catch (Exception e) {
                ItemDispenseLog.e(TAG, e);
            }
        }
        AsciiCommander commander = getCommander();
        // The shared commander's responders are cleared first, so a view created again does not
        // add them twice.
        commander.clearResponders();
        commander.addResponder(new LoggerResponder());
        commander.addSynchronousResponder();
        mModel = new InventoryModel();
        mModel.setCommander(getCommander());
        return rootView;
    }

    /**
     * Find view's components to assign a Java variable (Initialization)
     */
    private void initializeDeviceTab() {
        switchScanner =  rootView.findViewById(R.id.switchMultiReadYN);
        deviceTypeSpinner = rootView.findViewById(R.id.uhfTypeSpinner);
        antennaPowerSeekBar = rootView.findViewById(R.id.seekBarMaxPower);
        maxAntennaPower = rootView.findViewById(R.id.txtValueMaxPowerAntenna);
        uhfDeviceSpinnerID = rootView.findViewById(R.id.uhfAddressSpinner);
        layoutMaxAntennaPower = rootView.findViewById(R.id.maxPowerLayout);
        switchPrinter =  rootView.findViewById(R.id.switchPrintYN);
        printerSpinnerID = rootView.findViewById(R.id.printerIdSpinner);
        btnTestPrint = rootView.findViewById(R.id.btnTestPrint);
    }

    /**
     * Fill adapter for uhfTypeSpinner, blueToothDeviceSpinner and printerSpinner
     */
    private void fillDefaultValues() {
        //Set tags reader array
        uhfTypeAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item);
        fillUhfTypeAdapter();

        // Seekbar progress runs 0..28 and maps to 2..30 dBm by adding 2, so starting at the
        // maximum shows 30 dBm until the stored value is applied.
        antennaPowerSeekBar.setMax(28);
        antennaPowerSeekBar.setProgress(antennaPowerSeekBar.getMax());
        maxAntennaPower.setEnabled(true);
        maxAntennaPower.setVisibility(View.VISIBLE);

        //Set tags reader devices array
        blueToothDevicesArrayAdapter = new ArrayAdapter<BlueToothDevice>(getActivity(), android.R.layout.simple_spinner_dropdown_item);
        fillBluetoothDeviceIDAdapater();

        //Set printer devices array
        printerDevicesArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item);
        fillPrinterDeviceIDAdapater();
    }

    /**
     * Fill the readers Arrayadapter
     */
    private void fillUhfTypeAdapter() {
        if(uhfTypeAdapter != null){
            uhfTypeAdapter.clear();
            uhfTypeAdapter.add("Technology Solutions TSL");
            uhfTypeAdapter.add(getResources().getString(R.string.txtNone));
            deviceTypeSpinner.setAdapter(uhfTypeAdapter);
        }
    }

    /**
     * Fill bluetooth devices
     */
    private void fillBluetoothDeviceIDAdapater() {
        blueToothDevicesArrayAdapter.clear();
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // Before Android 12 (S) no runtime connect permission exists, so bonded devices can be
        // read once an adapter is present.
        if (mBtAdapter != null &&
                (PermissionsUtil.arePermissionsGranted(getActivity(), PermissionsUtil.REQUEST_BLUETOOTH_CONNECT)
                        || Build.VERSION.SDK_INT < Build.VERSION_CODES.S)) {
            Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
            // The "none" entry is always first, so position 0 means no device and the address
            // lookups skip it.
            blueToothDevicesArrayAdapter.add(new BlueToothDevice(getResources().getString(R.string.txtNone), null));
            if (pairedDevices != null) {
                for (BluetoothDevice device : pairedDevices) {
                    blueToothDevicesArrayAdapter.add(new BlueToothDevice(device.getName(), device.getAddress()));
                }

                // The switch is enabled only when a bonded device set was returned, and only for
                // access mode 2; a null set leaves the switch and flag unchanged.
                switchScanner.setEnabled(this.accessMode == SettingsActivity.ACCESS_MODE_EDIT);
                deviceHasBluetooth = true;
            }
        } else {
            /*Without bluetooth (or its permission), there is no reason to work with tag reader*/
            switchScanner.setEnabled(false);
            deviceHasBluetooth = false;
        }
        uhfDeviceSpinnerID.setAdapter(blueToothDevicesArrayAdapter);
    }

    /**
     * Fill printer devices
     */
    private void fillPrinterDeviceIDAdapater() {
        printerDevicesArrayAdapter.clear();
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBtAdapter != null &&
                (PermissionsUtil.arePermissionsGranted(getActivity(), PermissionsUtil.REQUEST_BLUETOOTH_CONNECT)
                        || Build.VERSION.SDK_INT < Build.VERSION_CODES.S)) {
            Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
            // Same layout as the reader list: "none" at position 0, then every bonded device,
            // since bonded devices are not filtered by type.
            printerDevicesArrayAdapter.add(new BlueToothDevice(getResources().getString(R.string.txtNone), null));
            if (pairedDevices != null) {
                for (BluetoothDevice device : pairedDevices) {
                    printerDevicesArrayAdapter.add(new BlueToothDevice(device.getName(), device.getAddress()));
                }

                switchPrinter.setEnabled(this.accessMode == SettingsActivity.ACCESS_MODE_EDIT);
                // This fill and the reader fill share one deviceHasBluetooth flag, so the most
                // recent call decides its value.
                deviceHasBluetooth = true;
            }
        } else {
            /*Without bluetooth (or its permission), there is no reason to work with printer*/
            switchPrinter.setEnabled(false);
            deviceHasBluetooth = false;
        }
        printerSpinnerID.setAdapter(printerDevicesArrayAdapter);
    }

    /**
     * Map database data to view object
     */
    private void mapObjectToView() {

        //Verify if the "none" option was selected in DeviceIDSpinner
        if (uhfDeviceSpinnerID.getSelectedItemPosition() == 0)
            antennaPowerSeekBar.setEnabled(false);

        // The stored reader type is used as a spinner position, so it must match the adapter
        // order: 0 is the TSL entry, 1 is the "none" entry.
        deviceTypeSpinner.setSelection(Integer.valueOf(ItemDispenseApp.getUhfReaderType()));
        //Skip when only the "none" option is present
        if (blueToothDevicesArrayAdapter != null && blueToothDevicesArrayAdapter.getCount() > 1) {
            //To choose the item selected based on the address
            for (int i = 1; i < blueToothDevicesArrayAdapter.getCount(); i++) {
                // Index 0 is the "none" entry with a null address, so the loop starts at 1 to
                // avoid calling equals on null. If several devices match, the last one stays
                // selected.
                if (blueToothDevicesArrayAdapter.getItem(i).getAddress().equals(ItemDispenseApp.getBluetoothDeviceAddress())) {
                    uhfDeviceSpinnerID.setSelection(i);
                }
            }
        }

        boolean multiread = ItemDispenseApp.isMultiRead();
        switchScanner.setChecked(multiread);
        // As in enableFieldsBasedOnAccessMode, only access mode 2 may edit.
        deviceTypeSpinner.setEnabled(multiread && this.accessMode == SettingsActivity.ACCESS_MODE_EDIT);
        antennaPowerSeekBar.setEnabled(multiread && this.accessMode == SettingsActivity.ACCESS_MODE_EDIT);
        uhfDeviceSpinnerID.setEnabled(multiread && this.accessMode == SettingsActivity.ACCESS_MODE_EDIT);

        //Antenna power (dBm)
        String antennaPower = DatabaseHelper.getInstance().getGlobalDbManager().queryForPropertyValue("ANTENNAPOWER");
        // A missing value or "-1" falls back to 30 dBm, the top of the seekbar range.
        if (antennaPower == null || "-1".equals(antennaPower))
            antennaPower = GlobalDTO.BZO_PREDEFINED_ANTENNA_POWER;
        // Zero or negative values leave the label and seekbar at their defaults; a non-numeric
        // value throws here.
        if (Integer.valueOf(antennaPower) > 0) {
            maxAntennaPower.setText(antennaPower + " " + getResources().getString(R.string.dBm));
            // Stored value is dBm, progress is dBm minus 2: 30 dBm gives progress 28, 10 dBm gives
            // 8. This fires the seekbar listener, which sets powerLevel and the label again.
            antennaPowerSeekBar.setProgress(Integer.valueOf(antennaPower) - 2);
        }

        //printer
        boolean enablePrinter = ItemDispenseApp.isPrinter();
        switchPrinter.setChecked(enablePrinter);
        printerSpinnerID.setEnabled(enablePrinter && this.accessMode == SettingsActivity.ACCESS_MODE_EDIT);
        btnTestPrint.setEnabled(enablePrinter && this.accessMode == SettingsActivity.ACCESS_MODE_EDIT);

        //Skip when only the "none" option is present
        if (printerDevicesArrayAdapter != null && printerDevicesArrayAdapter.getCount() > 1) {
            //To choose the item selected based on the address
            for (int i = 1; i < printerDevicesArrayAdapter.getCount(); i++) {
                // Same rule as the reader list: index 0 is the "none" entry, and the last matching
                // address wins.
                if (printerDevicesArrayAdapter.getItem(i).getAddress().equals(ItemDispenseApp.getPrinterDeviceAddress())) {
                    printerSpinnerID.setSelection(i);
                }
            }
        }
    }

    /**
     * Add listener on switches, spinners and buttons and add a listener to know if a tag reader is enable
     */
    private void addListenersOnComponents() {

        // A view created again registers a new receiver, so the earlier view's one is unregistered;
        // onDestroy unregisters the last.
        if (mReceiver != null) {
            requireActivity().unregisterReceiver(mReceiver);
        }
        //Create the broadcast receiver to get the devices.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    //To avoid add a device that is already paired
                    if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                        blueToothDevicesArrayAdapter.add(new BlueToothDevice(device.getName(), device.getAddress()));
                    }
                }
            }
        };

        IntentFilter mFilter;
        // From Android 13 (TIRAMISU) a receiver flag must be given when registering; both actions
        // go to the same receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            requireActivity().registerReceiver(mReceiver, mFilter, Context.RECEIVER_EXPORTED);
            mFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            requireActivity().registerReceiver(mReceiver, mFilter, Context.RECEIVER_EXPORTED);
        } else {
            mFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            requireActivity().registerReceiver(mReceiver, mFilter);
            mFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            requireActivity().registerReceiver(mReceiver, mFilter);
        }
        /*Listener for the Reader tags spinner*/
        uhfDeviceSpinnerID.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                // Choosing a real device enables the power seekbar; going back to "none" leaves it
                // as it was.
                if (pos > 0) {
                    antennaPowerSeekBar.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        /*Listener for the Scanner switch*/
        switchScanner.setOnCheckedChangeListener((v, b) -> onCheckedChangedSwitchScanner(b));
        /*Listener for the Printer switch*/
        switchPrinter.setOnCheckedChangeListener((v, b) -> onCheckedChangedSwitchPrinter(b));

        antennaPowerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progr, boolean fromUser) {
                // Converts progress back to dBm (progress 0 is 2 dBm, 28 is 30 dBm) and runs for
                // both user and programmatic changes.
                updatePowerSetting(progr + 2);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The reader is only reconfigured when the user lets go of the seekbar, not on
                // every intermediate step.
                updatePowerSetting(seekBar.getProgress() + 2);
                // powerLevel was just set by updatePowerSetting, so the command gets the released
                // value in dBm.
                mModel.getCommand().setOutputPower(powerLevel);

                mModel.updateConfiguration();
            }
        });

        /*Listener for the readers spinner*/
        deviceTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Visibility is decided by the displayed label, so this text must stay the same as
                // the entry added in fillUhfTypeAdapter.
                if (parent.getItemAtPosition(position).toString().equals("Technology Solutions TSL")) {
                    layoutMaxAntennaPower.setVisibility(View.VISIBLE);
                } else {
                    layoutMaxAntennaPower.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        btnTestPrint.setOnClickListener(v -> testPrint());
    }

    /**
     * Enabled or disabled printer options when checkBox value is changed
     */
    private void onCheckedChangedSwitchPrinter(boolean checked) {
        // Both branches refill the printer list so the spinner shows current bonded devices
        // whatever the switch state.
        if (checked) {
            printerSpinnerID.setEnabled(true);
            btnTestPrint.setEnabled(true);
            fillPrinterDeviceIDAdapater();
        } else {
            printerSpinnerID.setEnabled(false);
            btnTestPrint.setEnabled(false);
            fillPrinterDeviceIDAdapater();
        }
    }

    /**
     * Enable or disable scanner options based on multiread value
     */
    private void onCheckedChangedSwitchScanner(boolean checked) {
        if (checked) {
            deviceTypeSpinner.setEnabled(true);
            uhfDeviceSpinnerID.setEnabled(true);
            antennaPowerSeekBar.setEnabled(true);
            fillUhfTypeAdapter();
            fillBluetoothDeviceIDAdapater();
        } else {
            deviceTypeSpinner.setEnabled(false);
            uhfDeviceSpinnerID.setEnabled(false);
            antennaPowerSeekBar.setEnabled(false);
            // When multiread is off, the type list holds only "none", so the TSL power layout is
            // hidden through the type listener.
            uhfTypeAdapter.clear();
            uhfTypeAdapter.add(getResources().getString(R.string.txtNone));
            fillBluetoothDeviceIDAdapater();
        }
    }

    /**
     * Method to set components values of this fragment
     */
    public void setValuesForActivity() {
        // Views are looked up again before reading so the values come from the current layout; the
        // host activity must be a SettingsActivity.
        initializeDeviceTab();
        ((SettingsActivity) getActivity()).setMultiread(switchScanner.isChecked());
        // With the scanner switched off the type list holds only "none", whose position 0 is not
        // the TSL code.
        ((SettingsActivity) getActivity()).setUhfTagReaderType(deviceTypeSpinner.getCount() == 1 ? SettingsActivity.UHFTagReaderType.NONE
                : SettingsActivity.UHFTagReaderType.codeToObject(deviceTypeSpinner.getSelectedItemPosition()));
        ((SettingsActivity) getActivity()).setBlueToothDevice((BlueToothDevice) uhfDeviceSpinnerID.getSelectedItem());
        ((SettingsActivity) getActivity()).setAntennaPower(String.valueOf(powerLevel));

        ((SettingsActivity) getActivity()).setPrinter(switchPrinter.isChecked());
        ((SettingsActivity) getActivity()).setPrinterDevice((BlueToothDevice) printerSpinnerID.getSelectedItem());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Make sure we're not doing discovery anymore
        if (mBtAdapter != null) {
            mBtAdapter.cancelDiscovery();
        }

        // Unregister broadcast listeners
        getActivity().unregisterReceiver(mReceiver);
    }

    /**
     * Get current instance of AsciiCommander
     */
    protected AsciiCommander getCommander() {
        return ((ItemDispenseApp) getActivity().getApplication()).getCommander();
    }

    /**
     * Send to get a simple print to test the connection to the printer
     */
    private void testPrint() {
        BlueToothDevice selectedPrinter = (BlueToothDevice) printerSpinnerID.getSelectedItem();
        String address;
        if (selectedPrinter != null) {
            address = selectedPrinter.getAddress();
        }
        else {
            // With no printer selected an empty address is passed to the printer helper.
            address = "";
        }

        PrintViaBluetooth printLP = new PrintViaBluetooth(getActivity(), address);
        printLP.sendZplOverBluetooth(null, 0, true);
    }

    /**
     * Method used to update power value when seekbar change
     */
    private void updatePowerSetting(int progr) {
        powerLevel = progr;
        maxAntennaPower.setText(powerLevel + getResources().getString(R.string.dBm));
    }

    public void setAccessMode(int accessMode) {
        this.accessMode = accessMode;
    }

    // Fields are only editable with full access (mode 2)
    public void enableFieldsBasedOnAccessMode() {
        // Only access mode 2 allows editing; the switches also need Bluetooth support as found
        // during the fill methods.
        switchScanner.setEnabled(this.accessMode == SettingsActivity.ACCESS_MODE_EDIT && this.deviceHasBluetooth);
        deviceTypeSpinner.setEnabled(this.accessMode == SettingsActivity.ACCESS_MODE_EDIT);
        antennaPowerSeekBar.setEnabled(this.accessMode == SettingsActivity.ACCESS_MODE_EDIT);
        uhfDeviceSpinnerID.setEnabled(this.accessMode == SettingsActivity.ACCESS_MODE_EDIT);
        switchPrinter.setEnabled(this.accessMode == SettingsActivity.ACCESS_MODE_EDIT && this.deviceHasBluetooth);
        printerSpinnerID.setEnabled(this.accessMode == SettingsActivity.ACCESS_MODE_EDIT);
        btnTestPrint.setEnabled(this.accessMode == SettingsActivity.ACCESS_MODE_EDIT);
    }

    @Override
    public void onPermissionGranted(PermissionsUtil permission) {
        // Connect and scan permissions are asked one after the other; the device list is loaded
        // only once both are granted.
        if (permission == PermissionsUtil.REQUEST_BLUETOOTH_CONNECT) {
            if (PermissionsUtil.arePermissionsGranted(getActivity(), PermissionsUtil.REQUEST_BLUETOOTH_SCAN)) {
                onBluetoothPermissionGranted();
            } else {
                PermissionsUtil.checkPermissionAndDoAction(this, PermissionsUtil.REQUEST_BLUETOOTH_SCAN);
            }
        } else if (permission == PermissionsUtil.REQUEST_BLUETOOTH_SCAN) {
            if (PermissionsUtil.arePermissionsGranted(getActivity(), PermissionsUtil.REQUEST_BLUETOOTH_CONNECT)) {
                onBluetoothPermissionGranted();
            } else {
                PermissionsUtil.checkPermissionAndDoAction(this, PermissionsUtil.REQUEST_BLUETOOTH_CONNECT);
            }
        }
    }

    private void onBluetoothPermissionGranted() {
        if (PermissionsUtil.arePermissionsGranted(getActivity(), PermissionsUtil.REQUEST_BLUETOOTH_CONNECT)
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // Refills the list that fillBluetoothDeviceIDAdapater filled, so no entry shows twice.
            Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
            blueToothDevicesArrayAdapter.clear();
            blueToothDevicesArrayAdapter.add(new BlueToothDevice(getResources().getString(R.string.txtNone), null));
            if (pairedDevices != null) {
                for (BluetoothDevice device : pairedDevices) {
                    blueToothDevicesArrayAdapter.add(new BlueToothDevice(device.getName(), device.getAddress()));
                }
                deviceHasBluetooth = true;
            }
        }
    }

    private void checkBluetoothPermissions() {
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBtAdapter != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On Android 12 (S) and later the connect permission is asked first; the scan
                // permission follows in onPermissionGranted.
                PermissionsUtil.checkPermissionAndDoAction(this, PermissionsUtil.REQUEST_BLUETOOTH_CONNECT);
            } else {
                onBluetoothPermissionGranted();
            }
        } else {
            deviceHasBluetooth = false;
        }
    }

    /**
     * Called whenever a permission request is completed; enables the scanner and
     * printer switches once the bluetooth connect permission is granted.
     *
     * @param requestCode  PermissionsUtil.REQUEST_*
     * @param permissions  The requested permission
     * @param grantResults The permission grant state
     */
    @Override
    @Deprecated
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the connect permission is checked here; the scan permission is not needed to enable
        // the switches. Only access mode 2 may edit them.
        if (this.accessMode == SettingsActivity.ACCESS_MODE_EDIT && PermissionsUtil.arePermissionsGranted(requireActivity(), PermissionsUtil.REQUEST_BLUETOOTH_CONNECT)) {
            switchScanner.setEnabled(true);
            switchPrinter.setEnabled(true);
        }
    }
}
