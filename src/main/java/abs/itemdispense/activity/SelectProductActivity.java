/*
 * Shows the current wearer's inventory summary together with the current distribution point, the
 * wearer's name and the wearer's function, all looked up from ids stored in ItemDispenseApp. The
 * data is reloaded on every resume. Tapping a product that has issued items stores that product,
 * the wearer employment and the size, then opens the wearer enquiry screen.
 */
package abs.itemdispense.activity;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.R;
import abs.itemdispense.activity.adapters.WearerInventoryListAdapter;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.DistributionPointDTO;
import abs.itemdispense.db.ProductDTO;
import abs.itemdispense.db.WearerEmploymentDTO;
import abs.itemdispense.db.WearerInventorySummary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class SelectProductActivity extends NavigationActivity {
    private TextView txtDistributionPoint;
    private TextView txtWearer;
    private TextView txtWearerFunction;
    private ListView listWearerInventory;
    private WearerEmploymentDTO currentWearerEmployment;
    private WearerInventoryListAdapter wearerInventoryListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout mainFrame = this.findViewById(R.id.flContent);
        mainFrame.addView(getLayoutInflater().inflate(R.layout.activity_current_wearer_inventory, null, false));
        this.initComponents();
        this.initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.updateUI();
    }

    @Override
    public void updateUI() {
        refreshData();
    }

    private void initComponents() {
        this.txtDistributionPoint = this.findViewById(R.id.txtInventoryLocation);
        this.txtWearer = this.findViewById(R.id.txtInventoryWearer);
        this.txtWearerFunction = this.findViewById(R.id.txtInventoryWearerFunction);
        this.listWearerInventory = this.findViewById(R.id.listProducts);
    }

    /**
     * Both lookups use the current ids in ItemDispenseApp, and their results are used without null
     * checks, so those ids must match existing rows before this screen opens.
     */
    private void refreshData() {
        DistributionPointDTO currentDistributionPoint = DatabaseHelper.getInstance().getDistributionPointDbManager().queryForId(ItemDispenseApp.getCurrentDistributionPointId());
        this.currentWearerEmployment = DatabaseHelper.getInstance().getWearerEmploymentDbManager().queryForId(ItemDispenseApp.getCurrentWearerEmploymentId());

        // Product id 0 loads every product; the query reads the current wearer employment itself.
        List<WearerInventorySummary> wearerInventorySummary = DatabaseHelper.getInstance().getWearerInventoryDbManager().getSummaryListOfWearerInventories(0L);

        this.txtDistributionPoint.setText(currentDistributionPoint.getDescription());
        this.txtWearer.setText(this.currentWearerEmployment.getWearerName());
        // Only an exactly empty function hides the function line; any other value, including null,
        // leaves the line shown.
        if (!"".equals(this.currentWearerEmployment.getFunction())) {
            this.txtWearerFunction.setVisibility(View.VISIBLE);
            this.txtWearerFunction.setText(this.currentWearerEmployment.getFunction());
        } else {
            this.txtWearerFunction.setVisibility(View.GONE);
        }

        // The adapter is rebuilt on each refresh, and click positions index into this adapter.
        this.wearerInventoryListAdapter = new WearerInventoryListAdapter(this.getApplicationContext(), this, wearerInventorySummary);
        this.listWearerInventory.setAdapter(this.wearerInventoryListAdapter);
    }

    private void initListeners() {
        this.listWearerInventory.setOnItemClickListener((adapterView, view, position, id) -> onItemClickListWearerInventory(position));
    }

    /**
     * Rows with nothing issued ignore the tap. For other rows, the product is stored as a
     * ProductDTO built from its id alone, along with the wearer employment and size, before
     * WearerEnquirySlideActivity starts.
     */
    private void onItemClickListWearerInventory(int position) {
        if (this.wearerInventoryListAdapter.getItem(position).getIssued() > 0) {
            Intent intent = new Intent(this, WearerEnquirySlideActivity.class);

            ItemDispenseApp.setCurrentProduct(new ProductDTO(this.wearerInventoryListAdapter.getItem(position).getProductId()));
            ItemDispenseApp.setCurrentWearerEmploymentId(this.currentWearerEmployment.getId());
            ItemDispenseApp.setCurrentSizeDefinitionId(this.wearerInventoryListAdapter.getItem(position).getSizeId());
            startActivity(intent);
        }
    }
}
