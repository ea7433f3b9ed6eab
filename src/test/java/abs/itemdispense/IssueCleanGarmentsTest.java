/*
 * Covers issuing clean garments, starting from the main menu and going through location, wearer
 * and inventory to the scan screen, which one helper reaches while checking each step. The tests
 * issue two garments and then print and sync them. Others show that a size-rule breach hides the
 * print action until it is confirmed on the details screen, and that ignoring the size rule leaves
 * an over-issue breach. The remaining tests check that a single location is chosen without showing
 * the list, and that unknown or already issued codes produce messages but no assignments.
 */
package abs.itemdispense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import abs.itemdispense.activity.CurrentInventoryActivity;
import abs.itemdispense.activity.GarmentIssuedActivity;
import abs.itemdispense.activity.GarmentIssuedDetailsActivity;
import abs.itemdispense.activity.MainMenuOptionActivity;
import abs.itemdispense.activity.ScanGarmentsActivity;
import abs.itemdispense.activity.SelectLocationActivity;
import abs.itemdispense.activity.SelectWearerActivity;
import abs.itemdispense.activity.adapters.GarmentIssuedAdapter;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.UniqueItemDTO;
import abs.itemdispense.db.WearerAssignmentDTO;

import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.sdk.comm.BluetoothConnectionInsecure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IssueCleanGarmentsTest extends AppTest {

    private MainMenuOptionActivity mainMenu;

    @Before
    public void logInAndChoosePrinter() {
        logInAsAnna();
        ItemDispenseApp.setPrinterDeviceAddress("00:11:22:33:44:55");
        mainMenu = Robolectric.buildActivity(MainMenuOptionActivity.class).setup().get();
    }

    /**
     * Clicks a row with the adapter's own id for that position, so listeners that read the id
     * receive the real value.
     */
    private static void tap(AdapterView<?> list, int position) {
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
    }

    /** Main menu, issue clean garments, the first location, Anna Berg, her inventory, scan. */
    private ScanGarmentsActivity scanScreenForAnna() {
        tap(mainMenu.findViewById(R.id.gridViewMainMenuOption), 0);
        // Option 0 must switch the app into clean flow.
        assertTrue(ItemDispenseApp.isCleanFlow());
        SelectLocationActivity locations = open(SelectLocationActivity.class);
        ListView locationList = locations.findViewById(R.id.listLocations);
        // Two distribution points are seeded; the single-location test deletes one of them to
        // reach the automatic path.
        assertEquals(2, locationList.getCount());
        tap(locationList, 0);
        SelectWearerActivity wearers = open(SelectWearerActivity.class);
        tap(wearers.findViewById(R.id.listWearers), 0);
        CurrentInventoryActivity inventory = open(CurrentInventoryActivity.class);
        assertEquals("Anna Berg", ((TextView) inventory.findViewById(R.id.txtInventoryWearer)).getText().toString());
        // The wearer's inventory lists two products before anything is scanned.
        assertEquals(2, ((ListView) inventory.findViewById(R.id.listProducts)).getCount());
        select(inventory, R.id.action_scan);
        return open(ScanGarmentsActivity.class);
    }

    @Test
    public void issuingTwoGarmentsPrintsTheLabelSavesAndUploadsThem() {
        ScanGarmentsActivity scanScreen = scanScreenForAnna();
        scan(scanScreen, "G1003");
        scan(scanScreen, "G1005");
        select(scanScreen, R.id.action_confirm_issued_garment);
        GarmentIssuedActivity issued = open(GarmentIssuedActivity.class);
        // The print action is visible here, unlike in the size-breach test.
        assertTrue(shownMenuItem(issued, R.id.action_show_issued_garment).isVisible());

        select(issued, R.id.action_show_issued_garment);
        answer(R.id.btnY);

        String label = BluetoothConnectionInsecure.RECEIVED.get(0);
        // The label must carry the location, the wearer, and one line per product giving its
        // count, product and size.
        assertTrue(label, label.contains("^FDMain Hall^FS") && label.contains("^FDAnna Berg^FS")
                && label.contains("1 Tunic Medium") && label.contains("1 Trousers Medium"));
        assertEquals(2, DatabaseHelper.getInstance().getWearerAssignmentDbManager().getAllWearerAssignmentCreatedOnDevice().size());

        drawer(mainMenu, R.id.nav_sync);
        waitForSync();
        // After sync the local table holds 6 assignments with none left to upload, and item 1005's
        // assignment carries wearer employment 500 as read from the server.
        assertEquals(6, DatabaseHelper.getInstance().getWearerAssignmentDbManager().countOf());
        assertTrue(DatabaseHelper.getInstance().getWearerAssignmentDbManager().getAllWearerAssignmentCreatedOnDevice().isEmpty());
        WearerAssignmentDTO fromServer = DatabaseHelper.getInstance().getWearerAssignmentDbManager()
                .getWearerAssignmentNotCollectedByUniqueItem(new UniqueItemDTO(1005));
        assertEquals(500, fromServer.getWearerEmployment().getId());
    }

    @Test
    public void aSizeBreachHidesPrintingUntilItIsConfirmed() {
        ScanGarmentsActivity scanScreen = scanScreenForAnna();
        scan(scanScreen, "G1004");
        select(scanScreen, R.id.action_confirm_issued_garment);
        GarmentIssuedActivity issued = open(GarmentIssuedActivity.class);
        ListView list = issued.findViewById(R.id.listIssuedGarments);
        // Row 0's view is built before the rule type is read, and that rule type must be the size
        // rule.
        list.getAdapter().getView(0, null, list);
        assertEquals(WearerAssignmentDTO.SIZE_RULE, ItemDispenseApp.getListOfScannedWearerAssignments().get(0).getRuleType());
        // While the breach is unconfirmed, the print action stays hidden.
        assertFalse(shownMenuItem(issued, R.id.action_show_issued_garment).isVisible());

        tap(list, 0);
        GarmentIssuedDetailsActivity details = open(GarmentIssuedDetailsActivity.class);
        assertEquals(details.getString(R.string.WEB_USER_SIZERULE), ((TextView) details.findViewById(R.id.txtMessage)).getText().toString());
        // Confirming on the details screen finishes it; the issue screen's menu is then
        // invalidated so that the print action is evaluated again and shows.
        select(details, R.id.action_confirm_issued_garment);

        assertTrue(details.isFinishing());
        issued.invalidateOptionsMenu();
        assertTrue(shownMenuItem(issued, R.id.action_show_issued_garment).isVisible());
    }

    @Test
    public void anIgnoredSizeRuleLeavesOnlyTheOverIssueBreach() {
        // With the size rule set to ignore, scanning G1004 together with G1003 leaves an
        // over-issue breach on the first row instead.
        ItemDispenseApp.setSizeRule(GarmentIssuedAdapter.IGNORE);
        ScanGarmentsActivity scanScreen = scanScreenForAnna();
        scan(scanScreen, "G1004");
        scan(scanScreen, "G1003");
        select(scanScreen, R.id.action_confirm_issued_garment);
        GarmentIssuedActivity issued = open(GarmentIssuedActivity.class);
        ListView list = issued.findViewById(R.id.listIssuedGarments);
        list.getAdapter().getView(0, null, list);

        assertEquals(WearerAssignmentDTO.OVER_ISSUE_RULE, ItemDispenseApp.getListOfScannedWearerAssignments().get(0).getRuleType());
    }

    @Test
    public void aSingleLocationIsChosenWithoutTheList() throws Exception {
        // Deleting distribution point 11 leaves only point 10, so the location screen stores that
        // point, starts the wearer screen and finishes itself.
        DatabaseHelper.getInstance().getDistributionPointDbManager().deleteById(11L);
        tap(mainMenu.findViewById(R.id.gridViewMainMenuOption), 0);
        SelectLocationActivity locations = open(SelectLocationActivity.class);

        assertEquals(SelectWearerActivity.class.getName(), shadowOf(locations).getNextStartedActivity().getComponent().getClassName());
        assertEquals(10L, (long) ItemDispenseApp.getCurrentDistributionPointId());
        assertTrue(locations.isFinishing());
    }

    @Test
    public void unknownAndIssuedCodesAreShownAndNotIssued() {
        ScanGarmentsActivity scanScreen = scanScreenForAnna();
        TextView status = scanScreen.findViewById(R.id.msgScanningStatus);
        scan(scanScreen, "NOSUCH1");
        assertEquals(scanScreen.getString(R.string.msgNotFound), status.getText().toString());
        // G1000 is already issued, and scanning it a second time reports it as already scanned;
        // the list holds 2 rows, yet confirmation yields no assignments and no next screen.
        scan(scanScreen, "G1000");
        assertEquals(scanScreen.getString(R.string.msgAlreadyIssued), status.getText().toString());
        scan(scanScreen, "G1000");
        assertEquals(scanScreen.getString(R.string.msgAlreadyScanned), status.getText().toString());
        assertEquals(2, ((ListView) scanScreen.findViewById(R.id.listScannedProducts)).getCount());

        select(scanScreen, R.id.action_confirm_issued_garment);

        assertTrue(ItemDispenseApp.getListOfScannedWearerAssignments().isEmpty());
        assertNull(shadowOf(scanScreen).getNextStartedActivity());
    }
}
