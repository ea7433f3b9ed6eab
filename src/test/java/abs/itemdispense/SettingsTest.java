/*
 * Tests the settings screen, reached from the main menu drawer through a password dialog in edit
 * or view mode. Setup grants the Bluetooth permissions and pairs a reader and a printer, so the
 * device tab has devices to list. The tests cover a rejected password, saving the general
 * connection settings and syncing with them, the connection test over both web service types and
 * with the server stopped, and choosing the reader, its power and the printer. They also cover the
 * read-only view mode, debug logging, exporting and emptying the database, and the dialog shown
 * after a camera permission is refused.
 */
package abs.itemdispense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import abs.itemdispense.activity.MainMenuOptionActivity;
import abs.itemdispense.activity.ScanGarmentActivity;
import abs.itemdispense.activity.SettingsActivity;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.util.PermissionsUtil;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.zebra.sdk.comm.BluetoothConnectionInsecure;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

    /**
     * Both addresses are paired in setup and are later expected back as the saved reader and
     * printer.
     */
    private static final String READER = "00:11:22:33:44:66";
    private static final String PRINTER = "00:11:22:33:44:55";

    private MainMenuOptionActivity mainMenu;

    @Before
    public void logInAndOpenTheMenu() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        Set<BluetoothDevice> paired = new LinkedHashSet<>();
        paired.add(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(READER));
        paired.add(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER));
        // A LinkedHashSet hands the bonded devices over in insertion order, reader first, which
        // the device tab's spinner positions depend on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(paired);
        logInAsAnna();
        mainMenu = Robolectric.buildActivity(MainMenuOptionActivity.class).setup().get();
    }

    /** Drawer, settings, edit mode with the given password. */
    private void openSettingsWith(String password) {
        drawer(mainMenu, R.id.nav_settings);
        // Idling the main looper lets the drawer selection show the settings dialog before it is
        // fetched as the latest dialog.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.radioEditMode).performClick();
        ((EditText) dialog.findViewById(R.id.passwordSettings)).setText(password);
        dialog.findViewById(R.id.btnQYes).performClick();
    }

    private SettingsActivity editSettings() {
        // This password opens edit mode, and the access-mode extra on the started intent must
        // confirm it.
        openSettingsWith("4321");
        SettingsActivity settings = open(SettingsActivity.class);
        assertEquals(SettingsActivity.ACCESS_MODE_EDIT, settings.getIntent().getIntExtra(SettingsActivity.PARAM_ACCESS_MODE, 0));
        return settings;
    }

    @Test
    public void aWrongSettingsPasswordKeepsSettingsShut() {
        openSettingsWith("1111");

        assertEquals(mainMenu.getString(R.string.msgInvalidPassword), ShadowToast.getTextOfLatestToast());
        // No activity is started after a rejected password.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theGeneralTabSavesWhatTheNextCallUses() {
        SettingsActivity settings = editSettings();
        EditText port = settings.findViewById(R.id.editPort);
        // 70000 exceeds the maximum of 65535, so a toast names the limit and the field is cleared.
        port.setText("70000");
        assertEquals(settings.getString(R.string.msgMaxValue) + " 65535", ShadowToast.getTextOfLatestToast());
        assertEquals("", port.getText().toString());
        // Points the settings at the test server's port on the loopback host, turns the switch on
        // for REST, and sets a sync interval of 30; the sync after saving must load 3 wearer
        // employments.
        port.setText(String.valueOf(server.port()));
        ((EditText) settings.findViewById(R.id.editHostIP)).setText("127.0.0.1");
        ((MaterialSwitch) settings.findViewById(R.id.switchWsType)).setChecked(true);
        ((EditText) settings.findViewById(R.id.editSyncInterval)).setText("30");
        select(settings, R.id.action_saveSettings);

        assertTrue(settings.isFinishing());
        assertEquals("127.0.0.1", ItemDispenseApp.getHostIP());
        assertEquals("30", ItemDispenseApp.getAutoSync());
        assertTrue(ItemDispenseApp.isRestWebservice());
        drawer(mainMenu, R.id.nav_sync);
        waitForSync();
        assertEquals(3, DatabaseHelper.getInstance().getWearerEmploymentDbManager().countOf());
    }

    @Test
    public void testConnectionAnswersOverSoapAndRestAndReportsAMissingServer() {
        SettingsActivity settings = editSettings();
        select(settings, R.id.action_testConnection);
        // The first connection test runs with the switch off and the second with it on; resetting
        // the toasts stops the second wait from being met by the first toast.
        waitFor(() -> settings.getString(R.string.CODE_TEST_CONNECTION_OK).equals(ShadowToast.getTextOfLatestToast()));

        ShadowToast.reset();
        ((MaterialSwitch) settings.findViewById(R.id.switchWsType)).setChecked(true);
        select(settings, R.id.action_testConnection);
        waitFor(() -> settings.getString(R.string.CODE_TEST_CONNECTION_OK).equals(ShadowToast.getTextOfLatestToast()));

        // Once the server is stopped, the connection test must report the device connectivity
        // message.
        server.stop();
        select(settings, R.id.action_testConnection);
        waitFor(() -> settings.getString(R.string.CODE_DEVICE_CONNECTIVITY).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theDeviceTabChoosesTheReaderItsPowerAndThePrinter() {
        SettingsActivity settings = editSettings();
        Spinner readers = settings.findViewById(R.id.uhfAddressSpinner);
        // The reader spinner has 3 entries with both devices paired, and position 1 must be the
        // reader.
        assertEquals(3, readers.getCount());
        ((MaterialSwitch) settings.findViewById(R.id.switchMultiReadYN)).setChecked(true);
        readers.setSelection(1);
        ((SeekBar) settings.findViewById(R.id.seekBarMaxPower)).setProgress(18);
        assertEquals("20" + settings.getString(R.string.dBm), ((TextView) settings.findViewById(R.id.txtValueMaxPowerAntenna)).getText().toString());
        ((MaterialSwitch) settings.findViewById(R.id.switchPrintYN)).setChecked(true);
        ((Spinner) settings.findViewById(R.id.printerIdSpinner)).setSelection(2);

        // The test print is awaited because the label reaches the printer connection after the
        // click returns.
        settings.findViewById(R.id.btnTestPrint).performClick();
        waitFor(() -> !BluetoothConnectionInsecure.RECEIVED.isEmpty());
        assertTrue(BluetoothConnectionInsecure.RECEIVED.get(0).contains("TEST 123456789"));

        select(settings, R.id.action_saveSettings);
        assertTrue(ItemDispenseApp.isMultiRead());
        assertEquals(READER, ItemDispenseApp.getBluetoothDeviceAddress());
        assertEquals("20", ItemDispenseApp.getAntennaPower());
        assertEquals(PRINTER, ItemDispenseApp.getPrinterDeviceAddress());

        // Turning multi-read off and saving again sets the reader type to 1.
        SettingsActivity again = editSettings();
        ((MaterialSwitch) again.findViewById(R.id.switchMultiReadYN)).setChecked(false);
        select(again, R.id.action_saveSettings);
        assertEquals("1", ItemDispenseApp.getUhfReaderType());
    }

    @Test
    public void theViewModeLeavesTheDeviceTabReadOnly() {
        ItemDispenseApp.setMultiRead(true);
        ItemDispenseApp.setPrinter(true);
        drawer(mainMenu, R.id.nav_settings);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.radioViewMode).performClick();
        dialog.findViewById(R.id.btnQYes).performClick();
        SettingsActivity settings = open(SettingsActivity.class);
        // Each device-tab control must be disabled, and the resource entry name identifies any
        // control that fails.
        int[] fields = {R.id.switchMultiReadYN, R.id.uhfTypeSpinner, R.id.seekBarMaxPower, R.id.uhfAddressSpinner,
                R.id.switchPrintYN, R.id.printerIdSpinner, R.id.btnTestPrint};
        for (int id : fields) {
            assertFalse(settings.getResources().getResourceEntryName(id), settings.findViewById(id).isEnabled());
        }

        // A granted Bluetooth permission result delivered to every tab must not re-enable the
        // switches while in view mode.
        for (Fragment tab : settings.getSupportFragmentManager().getFragments()) {
            tab.onRequestPermissionsResult(PermissionsUtil.REQUEST_BLUETOOTH_CONNECT.getPermissionID(),
                    new String[]{Manifest.permission.BLUETOOTH_CONNECT}, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        assertFalse(settings.findViewById(R.id.switchMultiReadYN).isEnabled());
        assertFalse(settings.findViewById(R.id.switchPrintYN).isEnabled());
    }

    @Test
    public void theAdminTabKeepsDebugLogsExportsAndEmptiesTheDatabase() {
        SettingsActivity settings = editSettings();
        ((MaterialSwitch) settings.findViewById(R.id.switchDebugMode)).setChecked(true);
        select(settings, R.id.action_saveSettings);
        assertTrue(ItemDispenseApp.isDebugMode());
        // With debug mode saved, a debug log call writes at least one row to the log table.
        ItemDispenseLog.d("test", "kept");
        assertTrue(DatabaseHelper.getInstance().getLogDbManager().countOf() > 0);

        SettingsActivity admin = editSettings();
        // Which storage permission is granted depends on which storage request PermissionsUtil
        // reports.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionsUtil.getStoragePermission() == PermissionsUtil.REQUEST_IMAGE_STORAGE
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE);
        admin.findViewById(R.id.btnExportDB).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessageYesNo)).getText().toString()
                .startsWith(admin.getString(R.string.msgDatabaseSaved)));
        // Export writes exactly one file into the Download folder and reports it in a yes/no
        // dialog.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "Download").list().length);
        answer(R.id.btnY);

        // Web user 1 exists before emptying; afterwards it and the wearer employments are gone,
        // and the settings screen finishes.
        assertNotNull(DatabaseHelper.getInstance().getWebUserDbManager().queryForId(1L));
        admin.findViewById(R.id.btnEmptyDB).performClick();
        answer(R.id.btnY);
        assertEquals(0, DatabaseHelper.getInstance().getWearerEmploymentDbManager().countOf());
        assertNull(DatabaseHelper.getInstance().getWebUserDbManager().queryForId(1L));
        assertTrue(admin.isFinishing());
    }

    @Test
    public void aRefusedPermissionIsExplainedByThePermissionDialog() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // No camera permission is granted here, so the button must request it.
        ScanGarmentActivity enquiry = Robolectric.buildActivity(ScanGarmentActivity.class).setup().get();
        enquiry.findViewById(R.id.btnCameraScan).performClick();
        assertFalse(shadowOf(enquiry).getLastRequestedPermission() == null);

        enquiry.onRequestPermissionsResult(PermissionsUtil.REQUEST_CAMERA.getPermissionID(), new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(enquiry.getString(R.string.msgRaPermission, enquiry.getString(R.string.txtCamera)),
                ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
        // Back leaves the permission dialog showing; only OK dismisses it, and OK must neither
        // start an activity nor finish the enquiry screen.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        // Clears earlier starts so the check after OK sees only what OK itself starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        dialog.findViewById(R.id.btnOk).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(enquiry.isFinishing());
    }
}
