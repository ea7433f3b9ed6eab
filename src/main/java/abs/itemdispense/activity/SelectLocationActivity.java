/*
 * Lists the distribution points alphabetically with the default point moved to the top, and opens
 * the wearer selection screen for the point the user taps, storing its id as the current
 * distribution point. When only one point exists, the list is skipped and that point is chosen at
 * once. A search action in the menu filters the list as the user types. The back key first
 * collapses an open search before leaving the screen.
 */
package abs.itemdispense.activity;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.R;
import abs.itemdispense.activity.adapters.DistributionPointListAdapter;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.DistributionPointDTO;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.SearchView;

import java.util.List;

public class SelectLocationActivity extends NavigationActivity {
    private static final String TAG = SelectLocationActivity.class.getName();
    private ListView listView;
    private DistributionPointListAdapter listAdapter;
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            registerOnBackPressed();
            FrameLayout mainFrame = this.findViewById(R.id.flContent);
            mainFrame.addView(getLayoutInflater().inflate(R.layout.activity_select_location, null, false));
            this.initComponents();
            this.initListeners();
        } catch (Exception e) {
            ItemDispenseLog.e(TAG, e);
        }
    }

    /**
     * Back collapses an expanded search. Otherwise this callback disables itself and dispatches
     * the back press again, so the default handling leaves the screen instead of coming back here.
     */
    private void registerOnBackPressed() {
        this.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (!searchView.isIconified()) {
                    searchView.setIconified(true);
                } else {
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_select_location, menu);

        // searchView is assigned only here, once the menu is created; the back callback reads it.
        final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) myActionMenuItem.getActionView();
        if (null != searchView) {
            setSearchViewAppearance(searchView);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting collapses the search; returning false leaves any further submit
                    // handling to the SearchView.
                    if (!searchView.isIconified()) {
                        searchView.setIconified(true);
                    }
                    myActionMenuItem.collapseActionView();
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Each change filters the adapter built in refreshData, so the list narrows
                    // while the query is typed.
                    listAdapter.getFilter().filter(newText);
                    return false;
                }
            });

        }
        return super.onCreateOptionsMenu(menu);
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
        this.listView = this.findViewById(R.id.listLocations);
    }

    private void refreshData() {
        List<DistributionPointDTO> distributionPoints = DatabaseHelper.getInstance().getDistributionPointDbManager().getAllDistrPointsAlphabetically();

        // With only one distribution point the list is skipped and the wearer screen opens for it
        // straight away; this screen closes, so back from the wearer screen leaves the flow.
        if (distributionPoints.size() == 1) {
            ItemDispenseApp.setCurrentDistributionPointId(distributionPoints.get(0).getId());
            this.onItemClickListView(distributionPoints.get(0).getId());
            finish();
        } else {
            //rearrange the list to show the default on the first position
            DistributionPointDTO defaultPoint;
            int index;
            // Puts the default point first; for example, [A, B, C] with default B becomes [B, A,
            // C]. indexOf relies on DistributionPointDTO equality, and when no equal entry is
            // found nothing is removed before the default is added.
            defaultPoint = DatabaseHelper.getInstance().getDistributionPointDbManager().queryForId(ItemDispenseApp.getDefaultDistributionPoint());
            if (defaultPoint != null) {
                index = distributionPoints.indexOf(defaultPoint);
                if (index != -1)
                    distributionPoints.remove(index);
                distributionPoints.add(0, defaultPoint);
            }

            // A new adapter is built on every resume, so the list follows the current database
            // contents.
            this.listAdapter = new DistributionPointListAdapter(this.getApplicationContext(), this, distributionPoints);
            this.listView = this.findViewById(R.id.listLocations);
            this.listView.setAdapter(this.listAdapter);
        }
    }

    private void initListeners() {
        // The clicked row's id comes from the adapter's getItemId and is used as the distribution
        // point id.
        this.listView.setOnItemClickListener((adapterView, view, position, id) -> onItemClickListView(this.listAdapter.getItemId(position)));
    }

    /**
     * The id is stored in ItemDispenseApp before SelectWearerActivity starts.
     */
    private void onItemClickListView(long idDistributionPoint) {
        Intent intent = new Intent(this, SelectWearerActivity.class);
        ItemDispenseApp.setCurrentDistributionPointId(idDistributionPoint);
        startActivity(intent);
    }
}
