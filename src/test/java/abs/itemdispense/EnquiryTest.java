/*
 * Exercises the enquiry screens after logging in and opening the main menu. A garment is looked up
 * by a typed code, by the camera scanner's result, or by a tag line fed to the RFID reader's
 * commander, and each path ends on the garment details screen. Further tests raise a flag and sync
 * it to the server, close an open flag by unchecking it, and walk the wearer enquiry from the
 * wearer list and product list to a slide pager. The static helpers wait until an activity has
 * been started before opening it, because lookups may start the details screen after the
 * triggering call returns.
 */
package abs.itemdispense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import abs.itemdispense.activity.FlagGarmentActivity;
import abs.itemdispense.activity.GarmentDetailsActivity;
import abs.itemdispense.activity.MainMenuOptionActivity;
import abs.itemdispense.activity.ScanGarmentActivity;
import abs.itemdispense.activity.SelectProductActivity;
import abs.itemdispense.activity.SelectWearerActivity;
import abs.itemdispense.activity.WearerEnquirySlideActivity;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.UniqueItemDTO;
import abs.itemdispense.db.UniqueItemFlagDTO;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dm.zbar.android.scanner.ZBarScannerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EnquiryTest extends AppTest {

    /**
     * Shared with the flag test, which runs its sync from this menu's drawer.
     */
    private MainMenuOptionActivity mainMenu;

    @Before
    public void logInAndOpenTheMenu() {
        logInAsAnna();
        mainMenu = Robolectric.buildActivity(MainMenuOptionActivity.class).setup().get();
    }

    private ScanGarmentActivity garmentEnquiry() {
        ((GridView) mainMenu.findViewById(R.id.gridViewMainMenuOption)).performItemClick(null, 2, 2);
        return open(ScanGarmentActivity.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Polls until the application has a started activity queued, so a lookup that finishes after
     * the calling step is not missed.
     */
    private static GarmentDetailsActivity detailsOpened() {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return open(GarmentDetailsActivity.class);
    }

    @Test
    public void aTypedCodeShowsItsGarment() {
        ScanGarmentActivity enquiry = garmentEnquiry();
        ((EditText) enquiry.findViewById(R.id.txtIDCode)).setText("G1000");
        ((EditText) enquiry.findViewById(R.id.txtIDCode)).onEditorAction(0);

        // The editor action submits the typed code; the details screen must then show the code,
        // product, size, wearer and distribution point seeded for G1000.
        GarmentDetailsActivity details = detailsOpened();
        assertEquals("G1000", text(details, R.id.txtIdCode));
        assertEquals("Tunic", text(details, R.id.txtProductDesc));
        assertEquals("Medium", text(details, R.id.txtSizeValue));
        assertEquals("Anna Berg", text(details, R.id.txtWearer));
        assertEquals("Main Hall", text(details, R.id.txtDistributionPoint));
    }

    @Test
    public void unknownAndUnassignedCodesGetTheirMessages() {
        ScanGarmentActivity enquiry = garmentEnquiry();
        EditText idCode = enquiry.findViewById(R.id.txtIDCode);
        // A trailing newline submits the code without an explicit editor action; each status
        // message is awaited because the lookup may complete later.
        idCode.setText("NOSUCH1\n");
        waitFor(() -> enquiry.getString(R.string.msgNotFound).equals(text(enquiry, R.id.msgScanningStatus)));
        idCode.setText("G1003\n");
        waitFor(() -> enquiry.getString(R.string.msgNotAssigned).equals(text(enquiry, R.id.msgScanningStatus)));
        // Neither the unknown code nor the unassigned one opens the details screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void theCameraScannersCodeShowsItsGarment() {
        // Grants the camera feature and permission; without them the button requests permission
        // instead of starting the scanner, as the settings test shows.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanGarmentActivity enquiry = garmentEnquiry();
        enquiry.findViewById(R.id.btnCameraScan).performClick();

        // The scanner is started for a result, so its intent is captured and used to build the
        // scanner activity that produces that result.
        Intent cameraIntent = shadowOf(enquiry).getNextStartedActivityForResult().intent;
        ZBarScannerActivity camera = Robolectric.buildActivity(ZBarScannerActivity.class, cameraIntent).setup().get();
        // The scanner's first content child holds an input field followed by a button; typing a
        // code there and clicking the button sets the result.
        LinearLayout cameraView = (LinearLayout) ((FrameLayout) camera.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) cameraView.getChildAt(0)).setText("G1002");
        cameraView.getChildAt(1).performClick();
        // Robolectric does not route results between activities, so the scanner's result code and
        // intent are handed to the enquiry screen explicitly.
        shadowOf(enquiry).receiveResult(cameraIntent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        assertEquals("Trousers", text(detailsOpened(), R.id.txtProductDesc));
    }

    @Test
    public void aTagReadByTheRfidReaderShowsItsGarment() {
        // Multi-read, a reader address and an enabled Bluetooth adapter lead the enquiry screen to
        // connect to the reader behind a connecting dialog.
        ItemDispenseApp.setMultiRead(true);
        ItemDispenseApp.setBluetoothDeviceAddress("00:11:22:33:44:66");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ScanGarmentActivity enquiry = garmentEnquiry();
        Dialog connecting = ShadowDialog.getLatestDialog();
        waitFor(() -> ((ItemDispenseApp) enquiry.getApplication()).getCommander().isConnected());

        ((ItemDispenseApp) enquiry.getApplication()).getCommander().receivedLine("EP: 3034257BF7194E4000001A86");

        // The tag line is handed to the commander as if the reader had sent it; the lookup must
        // resolve it to a garment and open that garment's details.
        GarmentDetailsActivity details = detailsOpened();
        assertEquals("Carl Dahl", text(details, R.id.txtWearer));
        // The connecting dialog must close once the connection is up.
        waitFor(() -> !connecting.isShowing());
    }

    @Test
    public void aFlagSetOnTheDeviceReachesTheServerAtTheNextSync() {
        ScanGarmentActivity enquiry = garmentEnquiry();
        ((EditText) enquiry.findViewById(R.id.txtIDCode)).setText("G1000\n");
        GarmentDetailsActivity details = detailsOpened();
        select(details, R.id.action_flag);
        FlagGarmentActivity flags = open(FlagGarmentActivity.class);
        ListView flagList = flags.findViewById(R.id.listFlags);
        // Three flags are offered; clicking row 0 with its own view checks the first flag.
        assertEquals(3, flagList.getCount());
        flagList.performItemClick(flagList.getAdapter().getView(0, null, flagList), 0, 1);
        select(flags, R.id.action_confirm_flag_garments);

        // Before any sync, the new flag is stored as created on the device and carries a change
        // timestamp.
        UniqueItemFlagDTO raised = DatabaseHelper.getInstance().getUniqueItemFlagDbManager().getAllUIFlagsCreatedOnDevice().get(0);
        assertEquals("Torn", raised.getFlag().getDescription());
        assertNotNull(raised.getChangeTimestamp());

        drawer(mainMenu, R.id.nav_sync);
        waitForSync();
        // After sync nothing is waiting to upload, and the flag read back for item 1000 still has
        // the same description.
        assertTrue(DatabaseHelper.getInstance().getUniqueItemFlagDbManager().getAllUIFlagsCreatedOnDevice().isEmpty());
        assertEquals("Torn", DatabaseHelper.getInstance().getUniqueItemFlagDbManager().getUniqueItemFlag(new UniqueItemDTO(1000)).getFlag().getDescription());
    }

    @Test
    public void uncheckingAnOpenFlagClosesIt() {
        // Item 1001 starts with an open flag, so the flag screen is built directly with that id as
        // its extra.
        Intent intent = new Intent(mainMenu, FlagGarmentActivity.class).putExtra("collectedGarment", 1001L);
        FlagGarmentActivity flags = Robolectric.buildActivity(FlagGarmentActivity.class, intent).setup().get();
        ListView flagList = flags.findViewById(R.id.listFlags);
        // Row 1's view is built before the check state is read, and the open flag must then show
        // as checked.
        flagList.getAdapter().getView(1, null, flagList);
        assertTrue(flagList.isItemChecked(1));
        // Clicking the checked row unchecks it; after confirmation the item is no longer flagged,
        // and the device record keeps a closed date.
        flagList.performItemClick(null, 1, 2);
        select(flags, R.id.action_confirm_flag_garments);

        assertFalse(DatabaseHelper.getInstance().getUniqueItemFlagDbManager().isUniqueItemFlagged(new UniqueItemDTO(1001)));
        assertNotNull(DatabaseHelper.getInstance().getUniqueItemFlagDbManager().getAllUIFlagsCreatedOnDevice().get(0).getClosedDate());
    }

    @Test
    public void wearerEnquiryShowsOneSlidePerGarmentOfTheProduct() {
        ((GridView) mainMenu.findViewById(R.id.gridViewMainMenuOption)).performItemClick(null, 3, 3);
        // Grid position 3 is the wearer enquiry, which lists three wearers.
        SelectWearerActivity wearers = open(SelectWearerActivity.class);
        ListView wearerList = wearers.findViewById(R.id.listWearers);
        assertEquals(3, wearerList.getCount());
        wearerList.performItemClick(null, 0, wearerList.getAdapter().getItemId(0));
        SelectProductActivity products = open(SelectProductActivity.class);
        ListView productList = products.findViewById(R.id.listProducts);
        productList.performItemClick(null, 0, 0);
        // The slide intent is taken from the application and built through a controller, so that
        // the activity can be recreated.
        Intent slidesIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<WearerEnquirySlideActivity> controller = Robolectric.buildActivity(WearerEnquirySlideActivity.class, slidesIntent).setup();
        // A rotation recreates the slides from their arguments.
        controller.recreate();
        WearerEnquirySlideActivity slides = controller.get();
        assertEquals("Anna Berg", text(slides, R.id.txtWearer));

        ViewPager pager = slides.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        LinearLayout dots = (LinearLayout) ((FrameLayout) slides.findViewById(R.id.indicator_container)).getChildAt(0);
        assertEquals(2, dots.getChildCount());
        // Moving to page 1 and idling the main looper lets the page-change handling run, after
        // which the second dot must show the white dot drawable.
        pager.setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(shadowOf(((android.widget.ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId(), R.drawable.indicator_dot_white);
    }
}
