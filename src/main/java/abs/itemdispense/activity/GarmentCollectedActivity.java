/*
 * Builds the collection list in ItemDispenseApp's scanned wearer-assignment list, the same list
 * the adapter shows and the one GarmentIssuedActivity is opened with. ScanListActivity passes each
 * code to scanAction and then refreshes the list. scanAction classifies the garment from the
 * database and appends one entry, unless the code is unknown or the garment is already listed.
 * Entries that must not be saved are marked, and the confirm action filters them out before moving
 * on.
 */
package abs.itemdispense.activity;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.R;
import abs.itemdispense.activity.adapters.GarmentCollectedListAdapter;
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
 * Collecting soiled garments: each scanned garment is listed with the wearer it was issued to,
 * or as not issued or already collected. A row opens the garment's flags. Confirming keeps the
 * garments being collected and goes on to the label and the save.
 */
public class GarmentCollectedActivity extends ScanListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout mainFrame = findViewById(R.id.flContent);
        mainFrame.addView(getLayoutInflater().inflate(R.layout.activity_garment_collected, null, false));
        initScanComponents();
        listAdapter = new GarmentCollectedListAdapter(getApplicationContext(), this, ItemDispenseApp.getListOfScannedWearerAssignments());
        ListView listGarmentCollected = findViewById(R.id.listGarmentCollected);
        listGarmentCollected.setAdapter(listAdapter);
        // Row positions match the shared list because the adapter wraps that same list. Every
        // entry, including a placeholder, carries a unique item, so the flag screen can open for
        // any row.
        listGarmentCollected.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, FlagGarmentActivity.class);
            intent.putExtra("collectedGarment", ItemDispenseApp.getListOfScannedWearerAssignments().get(position).getUniqueItem().getId());
            startActivity(intent);
        });
    }

    @Override
    protected void scanAction(String code) {
        List<WearerAssignmentDTO> collected = ItemDispenseApp.getListOfScannedWearerAssignments();
        UniqueItemDTO uniqueItem = DatabaseHelper.getInstance().getUniqueItemDbManager().getUniqueItemByIdCode(code);
        if (uniqueItem == null) {
            showStatus(R.string.msgNotFound);
            return;
        }
        for (WearerAssignmentDTO wearerAssignment : collected) {
            // Duplicates are matched by the unique item's database id, not by the scanned text.
            if (wearerAssignment.getUniqueItem().getId() == uniqueItem.getId()) {
                showStatus(R.string.msgAlreadyScanned);
                return;
            }
        }
        // There are three cases. An issued assignment not yet collected is stamped for collection
        // now. Otherwise, any earlier assignment counts as already collected, and its unique item
        // is marked ID_ALREADY_COLLECTED. With no assignment at all, a placeholder is listed as
        // not issued. Nothing is written to the database in this method.
        WearerAssignmentDTO wearerAssignment = DatabaseHelper.getInstance().getWearerAssignmentDbManager().getWearerAssignmentNotCollectedByUniqueItem(uniqueItem);
        if (wearerAssignment != null) {
            wearerAssignment.setSoiledCollectionDate(Utils.getTsLong());
            wearerAssignment.setScanTimestamp(Utils.getTsLong());
            wearerAssignment.setWebUser(ItemDispenseApp.getCurrentWebUser());
            // The size and over-issue rules are for issuing; a collection has none to confirm.
            wearerAssignment.setRuleConfirmed(true);
            showStatus(R.string.msgOkay);
        } else {
            wearerAssignment = DatabaseHelper.getInstance().getWearerAssignmentDbManager().getWearerAssignmentByUniqueItem(uniqueItem);
            if (wearerAssignment != null) {
                wearerAssignment.getUniqueItem().setStatus(UniqueItemDTO.ID_ALREADY_COLLECTED);
                showStatus(R.string.msgAlreadyCollected);
            } else {
                wearerAssignment = new WearerAssignmentDTO();
                // An id of -1 marks an entry that exists only for display; confirming removes it.
                wearerAssignment.setId(-1L);
                wearerAssignment.setUniqueItem(uniqueItem);
                showStatus(R.string.msgNotIssued);
            }
        }
        collected.add(wearerAssignment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_garment_collected_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_confirm_soiled_garment) {
            return super.onOptionsItemSelected(item);
        }
        List<WearerAssignmentDTO> collected = ItemDispenseApp.getListOfScannedWearerAssignments();
        // Drops placeholders and already-collected entries, which leaves only garments stamped for
        // collection. For example, scanning A (issued), B (never issued) and C (already collected)
        // leaves only A. If nothing is left, the screen stays open and updateUI shows the emptied
        // list.
        collected.removeIf(wearerAssignment -> wearerAssignment.getId() == -1
                || wearerAssignment.getUniqueItem().getStatus() == UniqueItemDTO.ID_ALREADY_COLLECTED);
        if (!collected.isEmpty()) {
            startActivity(new Intent(this, GarmentIssuedActivity.class));
        }
        updateUI();
        return true;
    }
}
