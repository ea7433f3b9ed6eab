/*
 * Shows where the issue flow stands. The distribution point and the wearer chosen earlier are read
 * back through the ids held in ItemDispenseApp, and the wearer's inventory summary fills the
 * product list. onCreate only finds the views. onResume calls updateUI, so the header and the list
 * are reloaded each time the screen comes back, for example after scanning. The scan action opens
 * ScanGarmentsActivity, which reads the same current wearer and point.
 */
package abs.itemdispense.activity;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.R;
import abs.itemdispense.activity.adapters.WearerInventoryListAdapter;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.DistributionPointDTO;
import abs.itemdispense.db.WearerEmploymentDTO;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The chosen wearer's current inventory, per product: sizes, allowed and issued; the scan action
 * goes on to scanning the garments to issue.
 */
public class CurrentInventoryActivity extends NavigationActivity {

    private TextView txtDistributionPoint;
    private TextView txtWearer;
    private TextView txtWearerFunction;
    private ListView listProducts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen's own layout is inflated into the flContent frame, which must already exist
        // once super.onCreate has run; that is why this step comes after it.
        FrameLayout mainFrame = findViewById(R.id.flContent);
        mainFrame.addView(getLayoutInflater().inflate(R.layout.activity_current_inventory, null, false));
        txtDistributionPoint = findViewById(R.id.txtInventoryLocation);
        txtWearer = findViewById(R.id.txtInventoryWearer);
        txtWearerFunction = findViewById(R.id.txtInventoryWearerFunction);
        listProducts = findViewById(R.id.listProducts);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUI();
    }

    @Override
    public void updateUI() {
        // Both ids must name existing rows. The results are used below with no null check, so a
        // missing distribution point or wearer employment stops the screen at the first setText.
        DistributionPointDTO distributionPoint = DatabaseHelper.getInstance().getDistributionPointDbManager().queryForId(ItemDispenseApp.getCurrentDistributionPointId());
        WearerEmploymentDTO wearerEmployment = DatabaseHelper.getInstance().getWearerEmploymentDbManager().queryForId(ItemDispenseApp.getCurrentWearerEmploymentId());
        txtDistributionPoint.setText(distributionPoint.getDescription());
        txtWearer.setText(wearerEmployment.getWearerName());
        // The function line is hidden only when the function is exactly the empty string. A null
        // function leaves the view visible with no text.
        txtWearerFunction.setVisibility("".equals(wearerEmployment.getFunction()) ? View.GONE : View.VISIBLE);
        txtWearerFunction.setText(wearerEmployment.getFunction());
        // A new adapter is built on each updateUI, so each resume shows the inventory summary as
        // it is in the database at that moment.
        listProducts.setAdapter(new WearerInventoryListAdapter(getApplicationContext(), this,
                DatabaseHelper.getInstance().getWearerInventoryDbManager().getSummaryListOfWearerInventories(0L)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_currentinventory_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_scan) {
            startActivity(new Intent(this, ScanGarmentsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
