/*
 * Lists the wearer assignments held in the app's scanned list, under a header with the
 * distribution point and wearer in the clean flow. Tapping an unconfirmed row stores it as the
 * current assignment and opens the details screen. The print action is hidden while unconfirmed
 * size or over-issue breaches remain. printLabels sends a count per product and size over
 * Bluetooth. askIfLabelWasPrintedCorrectly shows a yes/no/cancel dialog: Yes saves every
 * assignment in one transaction and returns to wearer selection, No prints again, and Cancel does
 * nothing. All of this state, including the list, rules and current ids, is read from and written
 * to ItemDispenseApp.
 */
package abs.itemdispense.activity;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.R;
import abs.itemdispense.activity.adapters.GarmentIssuedAdapter;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.DistributionPointDTO;
import abs.itemdispense.db.WearerAssignmentDTO;
import abs.itemdispense.db.WearerEmploymentDTO;
import abs.itemdispense.dialogs.QuestionYesNoCancelDialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.misc.TransactionManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class GarmentIssuedActivity extends NavigationActivity
		implements
		QuestionYesNoCancelDialog.QuestionYesNoCancelDialogListener {
	private static final String TAG = GarmentIssuedActivity.class.getCanonicalName();
	private TextView txtDistributionPoint;
	private TextView txtWearer;
	private View dividerWearer;
	private TextView txtWearerFunction;
	private ListView listIssuedGarments;
	/**
	 * Rebuilt on every refresh; the click handler reads rows from it by position.
	 */
	private GarmentIssuedAdapter garmentIssuedAdapter;
	/**
	 * Set in onCreateOptionsMenu so onPrepareOptionsMenu can hide it.
	 */
	private MenuItem showIssuedGarment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is logged instead of being thrown out of onCreate.
		try {
			super.onCreate(savedInstanceState);
			FrameLayout contentFrameLayout = findViewById(R.id.flContent);
			contentFrameLayout.addView(getLayoutInflater().inflate(R.layout.activity_garment_issued, null, false));
			initComponents();
			initListeners();
		} catch (Exception e) {
			ItemDispenseLog.e(TAG, e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateUI();
	}

	@Override
	public void updateUI() {
		refreshData();
	}

	private void initComponents() {
		txtDistributionPoint = findViewById(R.id.txtInventoryLocation);
		txtWearer = findViewById(R.id.txtInventoryWearer);
		dividerWearer = findViewById(R.id.dividerWearer);
		txtWearerFunction = findViewById(R.id.txtInventoryWearerFunction);
		listIssuedGarments = findViewById(R.id.listIssuedGarments);
	}

	public void refreshData() {
		// In the clean flow, the header rows come from the distribution point and wearer
		// employment whose ids are held as current in the app.
		if (ItemDispenseApp.isCleanFlow()) {
			DistributionPointDTO collectionDP = DatabaseHelper.getInstance().getDistributionPointDbManager()
					.queryForId(ItemDispenseApp.getCurrentDistributionPointId());
			WearerEmploymentDTO wearerEmployment = DatabaseHelper.getInstance().getWearerEmploymentDbManager()
					.queryForId(ItemDispenseApp.getCurrentWearerEmploymentId());

			txtDistributionPoint.setText(collectionDP.getDescription());
			txtWearer.setText(wearerEmployment.getWearerName());
			// The function row is shown only when the function differs from the empty string.
			if (!"".equals(wearerEmployment.getFunction())) {
				txtWearerFunction.setVisibility(View.VISIBLE);
				txtWearerFunction.setText(wearerEmployment.getFunction());
			} else {
				txtWearerFunction.setVisibility(View.GONE);
			}
		} else {
			// Outside the clean flow the wearer row and its divider are hidden and the
			// distribution point text is cleared; the function row is not touched.
			txtWearer.setVisibility(View.GONE);
			dividerWearer.setVisibility(View.GONE);
			txtDistributionPoint.setText("");
		}
		// The list is rebuilt before the menu is invalidated, so the rule checks in
		// onPrepareOptionsMenu see confirmations made on the details screen.
		populateListView();
		invalidateOptionsMenu();
	}

	private void populateListView() {
		List<WearerAssignmentDTO> listOfWearerAssignment = ItemDispenseApp.getListOfScannedWearerAssignments();
		// A new adapter over the current app-wide list means rows confirmed elsewhere show their
		// new state.
		garmentIssuedAdapter = new GarmentIssuedAdapter(this, listOfWearerAssignment);
		listIssuedGarments.setAdapter(garmentIssuedAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_garment_issued_menu, menu);
		showIssuedGarment = menu.findItem(R.id.action_show_issued_garment);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The printing option is hidden while unconfirmed rule breaches remain for the current size and over issue rules
		if (((isMarkIconEnabled(WearerAssignmentDTO.SIZE_AND_OVER_ISSUE_RULE)) && !ItemDispenseApp.getSizeRule().equals(GarmentIssuedAdapter.IGNORE))
				&& !ItemDispenseApp.getOverIssueRule().equals(GarmentIssuedAdapter.IGNORE)
				|| (isMarkIconEnabled(WearerAssignmentDTO.SIZE_RULE)) && ItemDispenseApp.getOverIssueRule().equals(GarmentIssuedAdapter.IGNORE)
				|| (isMarkIconEnabled(WearerAssignmentDTO.OVER_ISSUE_RULE)) && ItemDispenseApp.getSizeRule().equals(GarmentIssuedAdapter.IGNORE)) {
			// Since && binds tighter than ||, the item is hidden when any unconfirmed row exists
			// and neither rule is IGNORE; when an unconfirmed size or combined breach exists and
			// over-issue is IGNORE; or when an unconfirmed over-issue or combined breach exists
			// and size is IGNORE. For example, with size IGNORE and one unconfirmed SIZE_RULE row,
			// the first two cases fail and the third needs an over-issue or combined type, so the
			// item stays visible.
			showIssuedGarment.setVisible(false);
		}

		super.onPrepareOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			/**
			 * Called when the user presses on the show issued garments icon.
			 * Prints the labels of the issued garments.
			 */
			case R.id.action_show_issued_garment:
				printLabels();
				break;


			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void printLabels() {
		// The target printer is the device address held in the app.
		PrintViaBluetooth printViaBluetooth = new PrintViaBluetooth(this, ItemDispenseApp.getPrinterDeviceAddress());
		// Sends one count per product and size line, as built by getCleanItemsToPrint, and the
		// number of garments, which the soiled label shows.
		printViaBluetooth.sendZplOverBluetooth(getCleanItemsToPrint(), ItemDispenseApp.getListOfScannedWearerAssignments().size(), false);
	}

	private void initListeners() {
		listIssuedGarments.setOnItemClickListener((parent, view, position, id) -> onClickListIssuedGarments(position));
	}

	private void onClickListIssuedGarments(int position) {
		// Taps on confirmed rows are ignored; only unconfirmed rows open the details screen.
		if (!garmentIssuedAdapter.getItem(position).isRuleConfirmed()) {
			Intent intent = new Intent(this, GarmentIssuedDetailsActivity.class);
			// The current assignment is set before the details screen starts, so that screen can
			// read it.
			ItemDispenseApp.setCurrentWearerAssignment(garmentIssuedAdapter.getItem(position));
			startActivity(intent);
		}
	}

	/**
	 * Verify if the mark icon is necessary for any wearerAssignmentDTO of
	 * the list.
	 *
	 * @param markIcon the rule type to check; SIZE_AND_OVER_ISSUE_RULE matches any unconfirmed assignment
	 * @return true if at least one unconfirmed assignment matches the rule type
	 */
	private boolean isMarkIconEnabled(int markIcon) {
		List<WearerAssignmentDTO> list = ItemDispenseApp.getListOfScannedWearerAssignments();
		// A null or empty scanned list needs no mark.
		if (list == null || list.isEmpty()) {
			return false;
		}
		for (WearerAssignmentDTO wearerAssignment : list) {
			// SIZE_AND_OVER_ISSUE_RULE matches any unconfirmed row whatever its rule type; each
			// single rule also matches rows whose type is the combined rule. A markIcon matching
			// no case returns false once the loop ends.
			switch (markIcon) {
				case WearerAssignmentDTO.SIZE_AND_OVER_ISSUE_RULE:
					if (!wearerAssignment.isRuleConfirmed()) {
						return true;
					}
					break;
				case WearerAssignmentDTO.SIZE_RULE:
					if (!wearerAssignment.isRuleConfirmed() && (wearerAssignment.getRuleType() == WearerAssignmentDTO.SIZE_RULE
							|| wearerAssignment.getRuleType() == WearerAssignmentDTO.SIZE_AND_OVER_ISSUE_RULE)) {
						return true;
					}
					break;
				case WearerAssignmentDTO.OVER_ISSUE_RULE:
					if (!wearerAssignment.isRuleConfirmed() && (wearerAssignment.getRuleType() == WearerAssignmentDTO.OVER_ISSUE_RULE
							|| wearerAssignment.getRuleType() == WearerAssignmentDTO.SIZE_AND_OVER_ISSUE_RULE)) {
						return true;
					}
					break;
			}
		}

		return false;
	}

	/**
	 * Save all scanned wearerAssignments in one transaction, clear the scanned
	 * items and go back to the wearer selection.
	 */
	private void saveWearerAssignments() {
		try {
			// Saving and clearing run in one transaction; if the batch save throws, the
			// transaction rolls back, the error is logged and the screen stays open with its
			// scanned list.
			TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(),
					new Callable<Void>() {
						@Override
						public Void call() throws Exception {
							// A new issue is inserted; a collected garment updates its assignment.
							DatabaseHelper.getInstance().getWearerAssignmentDbManager()
									.createOrUpdateListOfRecordsInBatch(ItemDispenseApp.getListOfScannedWearerAssignments());
							// The scanned list is cleared only after it has been saved.
							ItemDispenseApp.clearListOfItemScanned();
							Intent inputChoiceActivityIntent = new Intent(GarmentIssuedActivity.this,
									SelectWearerActivity.class);
							inputChoiceActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(inputChoiceActivityIntent);
							// Closing this screen keeps it from staying beneath wearer selection.
							finish();
							return null;
						}
					});
		} catch (Exception e) {
			ItemDispenseLog.e(TAG, e);
		}

	}

	/**
	 * Builds the label counts keyed by product description, a space and size description.
	 * LinkedHashMap keeps the order of first appearance. For example, rows for Shirt M, Shirt M
	 * and Trousers L give {"Shirt M"=2, "Trousers L"=1}; an empty list gives an empty map.
	 */
	public Map<String, Integer> getCleanItemsToPrint() {
		List<WearerAssignmentDTO> list = ItemDispenseApp.getListOfScannedWearerAssignments();
		Integer value;
		List<String> listToPrint = new ArrayList<>();
		for (WearerAssignmentDTO wearerAssignmentDTO : list) {
			listToPrint.add(wearerAssignmentDTO.getUniqueItem().getProduct().getDescription() + " "
					+ wearerAssignmentDTO.getUniqueItem().getSizeDefinition().getDescription());
		}

		Map<String, Integer> counts = new LinkedHashMap<>();
		for (String string : listToPrint) {
			value = counts.get(string);
			if (value != null) {
				// The Integer is unboxed, incremented and boxed again into a new object, so the
				// put on the next line is what stores the new count.
				value++;
			} else {
				value = 1;
			}
			counts.put(string, value);
		}
		return counts;
	}

	public void askIfLabelWasPrintedCorrectly() {
		QuestionYesNoCancelDialog newFragment = new QuestionYesNoCancelDialog();

		String messageToShow = getString(R.string.msgLabelPrintedCorrectly);
		Bundle arguments = new Bundle();
		arguments.putString(QuestionYesNoCancelDialog.PARAM_TITLE, getString(R.string.titleWarning));
		arguments.putString(QuestionYesNoCancelDialog.PARAM_MESSAGE, messageToShow);
		newFragment.setArguments(arguments);
		// The dialog is shown through the support fragment manager with an empty tag.
		newFragment.show(getSupportFragmentManager(), "");

	}

	@Override
	public void actionYesQYNC() {
		// A Yes answer confirms the labels printed correctly and commits the scanned assignments.
		saveWearerAssignments();
	}


	@Override
	public void actionNoQYNC() {
		// A No answer sends the same labels to the printer again.
		printLabels();
	}

	@Override
	public void actionCancelQYNC() {
		//Needed to implement the interface method
	}
}
