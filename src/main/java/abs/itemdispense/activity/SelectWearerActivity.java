/*
 * Shows a list of wearer employments inside the navigation frame so the user can pick one and move
 * on. onCreate inflates the layout into flContent, reads the inquiry flag, finds the views and
 * wires the item click. Each onResume then rebuilds the adapter through refreshData, so the list
 * and the header always follow the current database state and the flag. In inquiry mode the list
 * comes from the all-employments query; otherwise it comes from the distribution-point query. The
 * search view made in the options menu filters that adapter as text changes and reloads it when
 * opened or closed.
 */
package abs.itemdispense.activity;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.R;
import abs.itemdispense.activity.adapters.WearerListAdapter;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.DistributionPointDTO;
import abs.itemdispense.db.WearerEmploymentDTO;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.SearchView;

import java.util.List;

public class SelectWearerActivity extends NavigationActivity {

	private static final String TAG = SelectWearerActivity.class.getName();
	private TextView textViewDistributionPoint;
	private List<DistributionPointDTO> distributionPointList ;
	private SearchView searchView;
	private ListView listView;
	private WearerListAdapter listAdapter;
	/**
	 * Stays false when the starting intent has no "isCalledForWearerInquiry" extra, which selects
	 * the normal inventory flow.
	 */
	private boolean isCalledForWearerInquiry = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			registerOnBackPressed();
			FrameLayout content = findViewById(R.id.flContent);
	    	LayoutInflater inflater = getLayoutInflater();
			content.addView(inflater.inflate(R.layout.activity_select_wearer, null, false));
			if (getIntent().hasExtra("isCalledForWearerInquiry")){
				// The extra is read as a Serializable and cast, so callers must put it as a
				// Boolean.
				isCalledForWearerInquiry = (Boolean) getIntent().getSerializableExtra("isCalledForWearerInquiry");
			}
			// initComponents must run first because initListeners attaches the click listener to
			// the listView it finds.
			initComponents();
			initListeners();
		} catch (Exception e) {
			ItemDispenseLog.e(TAG, e);
		}
	}

	private void registerOnBackPressed() {
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				// searchView is only assigned in onCreateOptionsMenu, so back first collapses an
				// expanded search before doing anything else.
				if (!searchView.isIconified()) {
					searchView.setIconified(true);
				} else if ((distributionPointList !=null) && (distributionPointList.size()==1)) {
					// With exactly one distribution point, back goes to MainMenuOptionActivity
					// with FLAG_ACTIVITY_CLEAR_TOP, removing activities above it in the task
					// instead of just popping this screen.
					Intent intent = new Intent(SelectWearerActivity.this, MainMenuOptionActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					// Disabling this callback before re-dispatching lets the default back handling
					// run; otherwise onBackPressed would land in this same callback again.
					setEnabled(false);
					getOnBackPressedDispatcher().onBackPressed();
				}
			}
		});
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume makes changes made on later screens show up when the user
		// returns.
		updateUI();
	}

	@Override
	public void updateUI() {
		refreshData();
	}		

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.activity_selectwearer_menu, menu);
		final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
		searchView = (SearchView) myActionMenuItem.getActionView();
		if (null != searchView) {
			setSearchViewAppearance(searchView);
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
		        @Override
		        public boolean onQueryTextSubmit(String query) {
		        	// Submitting only collapses the search; the filtering already happened in
		        	// onQueryTextChange, and returning false leaves the SearchView's default
		        	// submit handling in place.
		        	if (!searchView.isIconified())
		        		searchView.setIconified(true);
					myActionMenuItem.collapseActionView();
		            return false;
		        }
		        
		        @Override
		        public boolean onQueryTextChange(String newText) {
		        	// listAdapter is replaced on each refreshData, so the filter always applies to
		        	// the adapter currently shown.
		        	listAdapter.getFilter().filter(newText);
		            return false;
		        }
		    });
			// Opening or closing the search rebuilds the adapter, which drops any filter left from
			// an earlier query.
			searchView.setOnSearchClickListener(v -> refreshData());
			searchView.setOnCloseListener(this::onCloseListenerForSearchView);

		}
		return super.onCreateOptionsMenu(menu);
	}

	private boolean onCloseListenerForSearchView() {
		refreshData();
		// Returning false lets the SearchView clear and iconify itself as usual.
		return false;
	}

	private void initComponents() {
		textViewDistributionPoint =  findViewById(R.id.txtInventoryLocation);
		if (isCalledForWearerInquiry) {
			textViewDistributionPoint.setVisibility(View.GONE);
		}
		TextView txtInventoryWearer = findViewById(R.id.txtInventoryWearer);
		View divider = findViewById(R.id.dividerWearer);
		txtInventoryWearer.setVisibility(View.GONE);
		divider.setVisibility(View.GONE);
		listView = findViewById(R.id.listWearers);
	}

	private void refreshData() {
		 // The header text is only set when the current distribution point id resolves to a row;
		 // otherwise the label keeps its previous text.
		 DistributionPointDTO distributionPointDTO = DatabaseHelper.getInstance().getDistributionPointDbManager().queryForId(ItemDispenseApp.getCurrentDistributionPointId());
		 // This list is only read by the back handler to decide whether to jump straight to the
		 // main menu.
		 distributionPointList = DatabaseHelper.getInstance().getDistributionPointDbManager().getAllDistrPointsAlphabetically();
		 if (null!=distributionPointDTO) textViewDistributionPoint.setText(distributionPointDTO.getDescription());
		 List<WearerEmploymentDTO> listWearers;
		 if (isCalledForWearerInquiry) {
			 listWearers = DatabaseHelper.getInstance().getWearerEmploymentDbManager().getAllEmployments(); 
		 }else {
			 listWearers = DatabaseHelper.getInstance().getWearerEmploymentDbManager().getAllEmploymentsForDistributionPoint();
		 }
		 
		 // A fresh adapter on each refresh; the click handler reads listAdapter, so positions map
		 // to the list currently displayed.
		 listAdapter = new WearerListAdapter(this, listWearers, isCalledForWearerInquiry);
		 listView = findViewById(R.id.listWearers);
		 listView.setAdapter(listAdapter);

		// Hides the location label again in inquiry mode after its text has been set.
		collapsDistributionPointView();
	}

	private void collapsDistributionPointView() {
		if (isCalledForWearerInquiry) {
			textViewDistributionPoint.setVisibility(View.GONE);
		}
	}

	private void initListeners() {
		listView.setOnItemClickListener((parent, view, position, id) -> onItemClickForListView(position));
	}

	private void onItemClickForListView(int position) {
		if (isCalledForWearerInquiry) {
			// In inquiry mode the list can contain employments from other distribution points, so
			// the current point is switched to the chosen employment's point before product
			// selection opens.
			ItemDispenseApp.setCurrentDistributionPointId(listAdapter.getItem(position).getDistributionPoint().getId());
		}
		// The adapter's item id is stored as the current wearer employment id read by the next
		// screen.
		ItemDispenseApp.setCurrentWearerEmploymentId(listAdapter.getItemId(position));
		// The scanned-item list is cleared so the next screen starts with no scans carried over
		// from an earlier wearer.
		ItemDispenseApp.clearListOfItemScanned();
		startActivity((isCalledForWearerInquiry)?new Intent(this, SelectProductActivity.class):new Intent(this, CurrentInventoryActivity.class));
	}
}
