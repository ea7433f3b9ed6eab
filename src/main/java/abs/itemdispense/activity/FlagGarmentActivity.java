/*
 * Edits which flags are set on one garment, with ItemDispenseApp's checked-flag list as shared
 * state. onCreate seeds that list with the garment's existing flags. Each row click adds a flag to
 * the list or updates the entry it already holds. On confirm, saveFlags walks the list and writes
 * only the differences inside one transaction, then clears it. The adapter lists every FlagDTO in
 * the database, but only flags that were in the list or were clicked can change on save.
 */
package abs.itemdispense.activity;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.R;
import abs.itemdispense.activity.adapters.FlagGarmentListAdapter;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.dao.UniqueItemFlagDBManager;
import abs.itemdispense.db.FlagDTO;
import abs.itemdispense.db.UniqueItemDTO;
import abs.itemdispense.db.UniqueItemFlagDTO;
import abs.itemdispense.util.CustomToast;
import abs.itemdispense.util.Utils;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.misc.TransactionManager;

/**
 * Flags of one garment (extra "collectedGarment", the unique item id): the open ones come
 * checked. Confirming raises a flag for each newly checked row and closes the open flag of each
 * unchecked one; each change carries its time, so the next sync uploads it.
 */
public class FlagGarmentActivity extends NavigationActivity {

    private static final String TAG = FlagGarmentActivity.class.getName();

    private UniqueItemDTO uniqueItem;
    private ListView listFlags;
    private FlagGarmentListAdapter flagGarmentListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout mainFrame = findViewById(R.id.flContent);
        mainFrame.addView(getLayoutInflater().inflate(R.layout.activity_flag_garment, null, false));
        // With no extra the id falls back to -1. The result is used at once, so the caller must
        // pass the id of an existing unique item, as GarmentCollectedActivity does.
        uniqueItem = DatabaseHelper.getInstance().getUniqueItemDbManager().queryForId(getIntent().getLongExtra("collectedGarment", -1));
        ((TextView) findViewById(R.id.txtFlagActivityHeader)).setText(uniqueItem.getPrimaryId());
        // The seeded entries let saveFlags tell a flag that was unchecked from one that was never
        // touched.
        ItemDispenseApp.setListOfCheckedFlags(DatabaseHelper.getInstance().getUniqueItemFlagDbManager().getAllFlagsForUniqueItem(uniqueItem));
        listFlags = findViewById(R.id.listFlags);
        listFlags.setOnItemClickListener((parent, view, position, id) -> onClickFlag(position));
        flagGarmentListAdapter = new FlagGarmentListAdapter(this, DatabaseHelper.getInstance().getFlagDbManager().queryForAll());
        listFlags.setAdapter(flagGarmentListAdapter);
    }

    @Override
    public void updateUI() {
        flagGarmentListAdapter.notifyDataSetChanged();
    }

    /**
     * indexOf relies on FlagDTO equality. When the flag is already in the shared list, that stored
     * instance is the one updated, so a second click changes the existing entry instead of adding
     * a duplicate. The new state is taken from the ListView's own checked state at the moment of
     * the click.
     */
    private void onClickFlag(int position) {
        FlagDTO flag = flagGarmentListAdapter.getItem(position);
        int index = ItemDispenseApp.getListOfCheckedFlags().indexOf(flag);
        if (index < 0) {
            ItemDispenseApp.getListOfCheckedFlags().add(flag);
        } else {
            flag = ItemDispenseApp.getListOfCheckedFlags().get(index);
        }
        flag.setChecked(listFlags.isItemChecked(position));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_flag_garment_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_confirm_flag_garments) {
            return super.onOptionsItemSelected(item);
        }
        try {
            // saveFlags runs as one database transaction. If any create or update throws, none of
            // the writes are kept, the error is logged and shown, and the screen stays open.
            TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), () -> {
                saveFlags();
                return null;
            });
            CustomToast.showShort(this, R.string.msgFlagsCreated);
            finish();
        } catch (Exception e) {
            ItemDispenseLog.e(TAG, e);
            CustomToast.showLong(this, R.string.msgSaveError);
        }
        return true;
    }

    private void saveFlags() {
        UniqueItemFlagDBManager uniqueItemFlagDbManager = DatabaseHelper.getInstance().getUniqueItemFlagDbManager();
        // One timestamp serves the whole save, so every flag raised or closed by one confirm
        // carries the same time.
        long now = Utils.getTsLong();
        for (FlagDTO flag : ItemDispenseApp.getListOfCheckedFlags()) {
            // There are four cases for each listed flag. Checked with no existing record creates a
            // new one. Unchecked with a record closes it by setting closedDate. Checked with a
            // record, or unchecked with none, writes nothing.
            UniqueItemFlagDTO openFlag = uniqueItemFlagDbManager.getUIFlagForUniqueItemAndFlag(uniqueItem, flag);
            if (flag.isChecked() && openFlag == null) {
                UniqueItemFlagDTO newFlag = new UniqueItemFlagDTO();
                newFlag.setUniqueItem(uniqueItem);
                newFlag.setFlag(flag);
                newFlag.setRaisedDate(now);
                newFlag.setChangeTimestamp(now);
                newFlag.setWebUser(ItemDispenseApp.getCurrentWebUser());
                uniqueItemFlagDbManager.create(newFlag);
            } else if (!flag.isChecked() && openFlag != null) {
                openFlag.setClosedDate(now);
                openFlag.setChangeTimestamp(now);
                openFlag.setWebUser(ItemDispenseApp.getCurrentWebUser());
                uniqueItemFlagDbManager.update(openFlag);
            }
        }
        // The list is cleared only after the loop succeeds. After a failure it is left as it was,
        // and onCreate seeds it again the next time the screen opens.
        ItemDispenseApp.clearListOfCheckedFlags();
    }
}
