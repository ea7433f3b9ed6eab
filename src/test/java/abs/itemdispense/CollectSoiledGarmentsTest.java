/*
 * Drives the soiled-garment collection flow with Robolectric activities. Each test logs in, picks
 * the main menu's second grid option, checks that the app has left clean flow, and lands on the
 * collection screen. One test scans two codes, checks the list rows and the hand-off to the flag
 * screen, then confirms, prints and syncs, checking the local database before and after the sync.
 * The other feeds unknown, not-issued and repeated codes, then checks the status messages and
 * which assignments survive confirmation.
 */
package abs.itemdispense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import abs.itemdispense.activity.FlagGarmentActivity;
import abs.itemdispense.activity.GarmentCollectedActivity;
import abs.itemdispense.activity.GarmentIssuedActivity;
import abs.itemdispense.activity.MainMenuOptionActivity;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.UniqueItemDTO;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.sdk.comm.BluetoothConnectionInsecure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollectSoiledGarmentsTest extends AppTest {

    /**
     * Kept as a field so the sync step can open this menu's drawer after the collection screens
     * have been left.
     */
    private MainMenuOptionActivity mainMenu;
    private GarmentCollectedActivity collection;

    @Before
    public void openCollection() {
        logInAsAnna();
        // Gives the print step a printer address; the label assertion later reads what was sent
        // over the printer connection's RECEIVED list.
        ItemDispenseApp.setPrinterDeviceAddress("00:11:22:33:44:55");
        mainMenu = Robolectric.buildActivity(MainMenuOptionActivity.class).setup().get();
        GridView options = mainMenu.findViewById(R.id.gridViewMainMenuOption);
        // Position 1 with id 1 picks the collection option; the assertion after it shows that the
        // choice selected the soiled flow rather than the clean one.
        options.performItemClick(null, 1, 1);
        assertFalse(ItemDispenseApp.isCleanFlow());
        collection = open(GarmentCollectedActivity.class);
    }

    @Test
    public void collectingTwoGarmentsPrintsTheSoiledLabelSavesAndUploadsThem() {
        scan(collection, "G1000");
        scan(collection, "G1002");
        ListView list = collection.findViewById(R.id.listGarmentCollected);
        assertEquals(2, list.getCount());
        TextView wearer = list.getAdapter().getView(0, null, list).findViewById(R.id.txtAssignedWearerName);
        assertEquals("Anna Berg", wearer.getText().toString());

        // Tapping the first row opens the flag screen for that garment, and the collectedGarment
        // extra must carry its id, 1000.
        list.performItemClick(null, 0, 0);
        assertEquals(1000, open(FlagGarmentActivity.class).getIntent().getLongExtra("collectedGarment", 0));

        select(collection, R.id.action_confirm_soiled_garment);
        GarmentIssuedActivity issued = open(GarmentIssuedActivity.class);
        select(issued, R.id.action_show_issued_garment);
        // Answering yes to the print prompt sends one label, whose text must hold the title, the
        // count 2 and the product with its size.
        answer(R.id.btnY);

        String label = BluetoothConnectionInsecure.RECEIVED.get(0);
        assertTrue(label, label.contains("^FDSoiled garments^FS") && label.contains("^FD2^FS") && label.contains("^FDTunic Medium^FS"));

        // Confirmation leaves no open assignment for item 1000, and both collections wait as
        // records created on the device.
        assertNull(DatabaseHelper.getInstance().getWearerAssignmentDbManager().getWearerAssignmentNotCollectedByUniqueItem(new UniqueItemDTO(1000)));
        assertEquals(2, DatabaseHelper.getInstance().getWearerAssignmentDbManager().getAllWearerAssignmentCreatedOnDevice().size());

        drawer(mainMenu, R.id.nav_sync);
        waitForSync();
        // After sync the table still holds two assignments, but none is flagged as created on the
        // device any more.
        assertEquals(2, DatabaseHelper.getInstance().getWearerAssignmentDbManager().countOf());
        assertTrue(DatabaseHelper.getInstance().getWearerAssignmentDbManager().getAllWearerAssignmentCreatedOnDevice().isEmpty());
    }

    @Test
    public void unknownListedAndNotIssuedCodesGetTheirMessages() {
        TextView status = collection.findViewById(R.id.msgScanningStatus);
        scan(collection, "NOSUCH1");
        assertEquals(collection.getString(R.string.msgNotFound), status.getText().toString());
        scan(collection, "G1003");
        assertEquals(collection.getString(R.string.msgNotIssued), status.getText().toString());
        scan(collection, "G1003");
        assertEquals(collection.getString(R.string.msgAlreadyScanned), status.getText().toString());
        ListView list = collection.findViewById(R.id.listGarmentCollected);
        assertEquals(1, list.getCount());
        // The first row's view is kept and passed back as the convertView for row 1, so the colour
        // assertion checks a recycled row, whose text must end up black.
        View notIssuedRow = list.getAdapter().getView(0, null, list);
        scan(collection, "G1000");
        TextView wearer = list.getAdapter().getView(1, notIssuedRow, list).findViewById(R.id.txtAssignedWearerName);
        assertEquals(collection.getColor(R.color.textColorBlack), wearer.getCurrentTextColor());

        select(collection, R.id.action_confirm_soiled_garment);

        // Only the issued G1000 becomes a scanned assignment; the listed but not-issued G1003 is
        // not carried forward.
        assertEquals(1, ItemDispenseApp.getListOfScannedWearerAssignments().size());
        assertEquals(1000, ItemDispenseApp.getListOfScannedWearerAssignments().get(0).getUniqueItem().getId());
    }
}
