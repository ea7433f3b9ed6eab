/*
 * Builds the list of garments to issue in ItemDispenseApp's shared scanned wearer-assignment list.
 * ScanListActivity passes each code to scanAction. scanAction checks the code against the list,
 * then against the database, and appends a new assignment for the current wearer and distribution
 * point, with a status set on its unique item. Confirm filters the list in place and, if anything
 * is left, opens GarmentIssuedActivity with it.
 */
package abs.itemdispense.activity;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.R;
import abs.itemdispense.activity.adapters.WearerAssignmentListAdapter;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.UniqueItemDTO;
import abs.itemdispense.db.WearerAssignmentDTO;
import abs.itemdispense.util.Utils;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.List;

/**
 * Scanning the clean garments to issue to the current wearer. Each code is listed with its
 * status: unknown, already issued, not in the wearer's inventory or fine. Confirming drops the
 * unknown and already issued ones and goes on to the issued garments.
 */
public class ScanGarmentsActivity extends ScanListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout mainFrame = findViewById(R.id.flContent);
        mainFrame.addView(getLayoutInflater().inflate(R.layout.activity_scan_garments, null, false));
        initScanComponents();
        listAdapter = new WearerAssignmentListAdapter(getApplicationContext(), this, ItemDispenseApp.getListOfScannedWearerAssignments(), true);
        ((ListView) findViewById(R.id.listScannedProducts)).setAdapter(listAdapter);
    }

    @Override
    protected void scanAction(String code) {
        List<WearerAssignmentDTO> scanned = ItemDispenseApp.getListOfScannedWearerAssignments();
        for (WearerAssignmentDTO wearerAssignment : scanned) {
            // Duplicates are found by comparing the scanned text with both codes of each listed
            // garment. A placeholder for an unknown code has only its primary id set, so a rescan
            // of that code is matched there.
            if (code.equals(wearerAssignment.getUniqueItem().getPrimaryId()) || code.equals(wearerAssignment.getUniqueItem().getSecondaryId())) {
                showStatus(R.string.msgAlreadyScanned);
                return;
            }
        }
        // The checks run in order, and the first match sets the status: unknown code, garment with
        // an assignment not yet collected, then garment outside the wearer's inventory. If none
        // matches, the status is left as loaded and the message is okay.
        UniqueItemDTO uniqueItem = DatabaseHelper.getInstance().getUniqueItemDbManager().getUniqueItemByIdCode(code);
        if (uniqueItem == null) {
            // An unknown code still gets an entry, built in memory with the code as its primary
            // id. It shows in the list and refuses a rescan until confirm drops it.
            uniqueItem = new UniqueItemDTO();
            uniqueItem.setPrimaryId(code);
            uniqueItem.setStatus(UniqueItemDTO.ID_NOT_EXISTS);
            showStatus(R.string.msgNotFound);
        } else if (DatabaseHelper.getInstance().getWearerAssignmentDbManager().getWearerAssignmentNotCollectedByUniqueItem(uniqueItem) != null) {
            uniqueItem.setStatus(UniqueItemDTO.ID_ALREADY_ASSIGNED);
            showStatus(R.string.msgAlreadyIssued);
        } else if (!DatabaseHelper.getInstance().getWearerInventoryDbManager().belongsToWearerInventory(uniqueItem)) {
            uniqueItem.setStatus(UniqueItemDTO.ID_NOT_IN_INVENTORY);
            showStatus(R.string.msgNotInWearerInventory);
        } else {
            showStatus(R.string.msgOkay);
        }
        WearerAssignmentDTO wearerAssignment = new WearerAssignmentDTO();
        wearerAssignment.setUniqueItem(uniqueItem);
        // The wearer and the distribution point are read again on every scan, from the ids held in
        // ItemDispenseApp. Both timestamps are taken from getTsLong at scan time.
        wearerAssignment.setWearerEmployment(DatabaseHelper.getInstance().getWearerEmploymentDbManager().queryForId(ItemDispenseApp.getCurrentWearerEmploymentId()));
        wearerAssignment.setIssueDistributionPoint(DatabaseHelper.getInstance().getDistributionPointDbManager().queryForId(ItemDispenseApp.getCurrentDistributionPointId()));
        wearerAssignment.setCleanIssueDate(Utils.getTsLong());
        wearerAssignment.setScanTimestamp(Utils.getTsLong());
        wearerAssignment.setWebUser(ItemDispenseApp.getCurrentWebUser());
        scanned.add(wearerAssignment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_multiscan_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_confirm_issued_garment) {
            return super.onOptionsItemSelected(item);
        }
        List<WearerAssignmentDTO> scanned = ItemDispenseApp.getListOfScannedWearerAssignments();
        // Only unknown and already-issued garments are dropped. Garments outside the wearer's
        // inventory stay and go on. For example, scans of unknown X, issued Y and out-of-inventory
        // Z leave only Z.
        scanned.removeIf(wearerAssignment -> wearerAssignment.getUniqueItem().getStatus() == UniqueItemDTO.ID_NOT_EXISTS
                || wearerAssignment.getUniqueItem().getStatus() == UniqueItemDTO.ID_ALREADY_ASSIGNED);
        if (!scanned.isEmpty()) {
            startActivity(new Intent(this, GarmentIssuedActivity.class));
        }
        // Refreshes the list, so the dropped entries disappear even when nothing is left to open.
        updateUI();
        return true;
    }
}
