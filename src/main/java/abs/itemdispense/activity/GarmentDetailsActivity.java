/*
 * Shows the details of the unique item held as the app's scanned item. On every resume it loads
 * that item's wearer assignment and fills the screen with the product image or identifier text,
 * the wearer, distribution point, product, secondary id, size, issue date, washes and last flag.
 * initComponents must run in onCreate after the layout is inflated, because refreshData writes to
 * the views it looks up. The flag action stores the loaded assignment as a one-element scanned
 * list and opens the flag screen. The menu hides that action for inquiry-only web users.
 */
package abs.itemdispense.activity;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.R;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.UniqueItemDTO;
import abs.itemdispense.db.UniqueItemFlagDTO;
import abs.itemdispense.db.WearerAssignmentDTO;
import abs.itemdispense.util.Utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class GarmentDetailsActivity extends NavigationActivity {

	private TextView txtWearer;
	private TextView txtDistributionPoint;
	private TextView txtProductDesc;
	private TextView txtSecondary;
	private TextView txtSecondaryID;
	private TextView txtSize;
	private TextView txtIssuedToWearer;
	private TextView txtWashesNumber;
	/**
	 * Holds the assignment loaded by the last refresh; the flag action passes this object and its
	 * unique item id on to the flag screen.
	 */
	private WearerAssignmentDTO wearerAssignmentDTO;
	private ImageView productImage;
	private TextView txtNoImageText;
	private TextView txtLastFlag;

	private LinearLayout attachedFlagLayout;
	private TextView idCode;
	private View divider2;
	/**
	 * Set in onCreateOptionsMenu and read in onPrepareOptionsMenu, which the platform calls after
	 * the menu has been created.
	 */
	private MenuItem menuFlag;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout contentFrameLayout = findViewById(R.id.flContent);
		// The layout goes into the flContent frame before initComponents runs, since findViewById
		// only finds views that are attached to the activity.
		contentFrameLayout.addView(getLayoutInflater().inflate(R.layout.activity_garment_details, null, false));
		initComponents();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The screen is refilled on every resume, not only on creation, so data changed while
		// another screen was in front shows on return.
		updateUI();
	}

	@Override
	public void updateUI() {
		refreshData();
	}

	private void initComponents() {
		productImage = findViewById(R.id.productImage);
		txtNoImageText = findViewById(R.id.txtNoImageText);
		idCode = findViewById(R.id.txtIdCode);
		txtWearer = findViewById(R.id.txtWearer);
		txtDistributionPoint = findViewById(R.id.txtDistributionPoint);
		txtProductDesc = findViewById(R.id.txtProductDesc);
		txtSecondary = findViewById(R.id.txtSecondary);
		txtSecondaryID = findViewById(R.id.txtSecondaryID);
		divider2 = findViewById(R.id.divider2);
		txtSize = findViewById(R.id.txtSizeValue);
		txtIssuedToWearer = findViewById(R.id.txtIssuedToWearer);
		txtWashesNumber = findViewById(R.id.txtNrOfWashes);
		txtLastFlag = findViewById(R.id.txtFlag);
		attachedFlagLayout = findViewById(R.id.attachedFlagLayout);
	}

	private void refreshData() {

		// With no scanned item, or no assignment for it, no view is filled, but the menu is still
		// invalidated at the end.
		UniqueItemDTO scannedItem = ItemDispenseApp.getUniqueItemScanned();
		if (scannedItem != null) {
			wearerAssignmentDTO = DatabaseHelper.getInstance().getWearerAssignmentDbManager().getWearerAssignmentByUniqueItem(scannedItem);
			if (wearerAssignmentDTO != null) {
				if (wearerAssignmentDTO.getUniqueItem().getProduct().getProductImage() != null) {
					productImage.setVisibility(View.VISIBLE);
					txtNoImageText.setVisibility(View.GONE);
					byte[] imageBLOB = wearerAssignmentDTO.getUniqueItem().getProduct().getProductImage();
					// BitmapFactory.decodeByteArray returns null for bytes it cannot decode, and
					// setImageBitmap(null) then leaves the image view empty.
					Bitmap bitmap = BitmapFactory.decodeByteArray(imageBLOB, 0, imageBLOB.length);
					productImage.setImageBitmap(bitmap);
				} else {
					productImage.setVisibility(View.GONE);
					txtNoImageText.setVisibility(View.VISIBLE);
					// Chooses the placeholder text: with both ids present, for example primary A1
					// and secondary B2, it shows two lines, each with its label; with only one id
					// it shows that one; with neither, the text is left as it was.
					if ((wearerAssignmentDTO.getUniqueItem().getPrimaryId() != null && !wearerAssignmentDTO.getUniqueItem().getPrimaryId().isEmpty()) &&
							(wearerAssignmentDTO.getUniqueItem().getSecondaryId() != null && !wearerAssignmentDTO.getUniqueItem().getSecondaryId().isEmpty())) {
						txtNoImageText.setText(getResources().getString(R.string.primaryId) +
								wearerAssignmentDTO.getUniqueItem().getPrimaryId() + "\n" + getResources().getString(R.string.secondaryId) +
								wearerAssignmentDTO.getUniqueItem().getSecondaryId());
					} else {
						if (wearerAssignmentDTO.getUniqueItem().getPrimaryId() != null && !wearerAssignmentDTO.getUniqueItem().getPrimaryId().isEmpty()) {
							txtNoImageText.setText(getResources().getString(R.string.primaryId) + wearerAssignmentDTO.getUniqueItem().getPrimaryId());
						} else {
							if (wearerAssignmentDTO.getUniqueItem().getSecondaryId() != null && !wearerAssignmentDTO.getUniqueItem().getSecondaryId().isEmpty()) {
								txtNoImageText.setText(getResources().getString(R.string.secondaryId) + wearerAssignmentDTO.getUniqueItem().getSecondaryId());
							}
						}
					}

				}

				// Shows the primary id whether or not it is empty; a null id makes TextView show
				// empty text.
				idCode.setText(wearerAssignmentDTO.getUniqueItem().getPrimaryId());
				txtDistributionPoint.setText(wearerAssignmentDTO.getIssueDistributionPoint().getDescription());
				txtWearer.setText(wearerAssignmentDTO.getWearerEmployment().getWearerName());
				txtProductDesc.setText(wearerAssignmentDTO.getUniqueItem().getProduct().getDescription());
				// The rows are shown again for an item with a secondary id, as a refresh may follow
				// an item without one.
				if (wearerAssignmentDTO.getUniqueItem().getSecondaryId() != null && !wearerAssignmentDTO.getUniqueItem().getSecondaryId().isEmpty()) {
					txtSecondaryID.setText(wearerAssignmentDTO.getUniqueItem().getSecondaryId());
					txtSecondary.setVisibility(View.VISIBLE);
					txtSecondaryID.setVisibility(View.VISIBLE);
					divider2.setVisibility(View.VISIBLE);
				} else {
					txtSecondary.setVisibility(View.GONE);
					txtSecondaryID.setVisibility(View.GONE);
					divider2.setVisibility(View.GONE);
				}
				txtSize.setText(wearerAssignmentDTO.getUniqueItem().getSizeDefinition().getDescription());
				// The clean issue date is passed as a long to the shared formatter.
				txtIssuedToWearer.setText(Utils.formatDateWithSuffix(wearerAssignmentDTO.getCleanIssueDate().longValue()));
				txtWashesNumber.setText(String.valueOf(wearerAssignmentDTO.getUniqueItem().getWashes()));

				/**
				 * Find and display the last flag information
				 */
				UniqueItemFlagDTO currentFlag = DatabaseHelper.getInstance().getUniqueItemFlagDbManager().getUniqueItemFlag(wearerAssignmentDTO.getUniqueItem());
				// Hiding the row when there is no flag keeps a flag from an earlier refresh from
				// staying on screen.
				if (currentFlag != null) {
					attachedFlagLayout.setVisibility(View.VISIBLE);
					txtLastFlag.setText(currentFlag.getFlag().getDescription());
				} else {
					attachedFlagLayout.setVisibility(View.GONE);
				}
			}
		}
		// Asks the platform to call onPrepareOptionsMenu again, so the flag action's visibility is
		// checked against current state.
		invalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_garment_details_menu, menu);
		menuFlag = menu.findItem(R.id.action_flag);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Only inquiry-only web users lose the flag action; for others it stays as inflated.
		if (ItemDispenseApp.isWebUserInquiryOnly()) {
			menuFlag.setVisible(false);
		}
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			/**
			 * Called when the user presses on the Flag icon.
			 * Starts the Flag activity.
			 */
			case R.id.action_flag:
				// Clears flag selections left from an earlier use before the flag screen opens.
				ItemDispenseApp.clearListOfCheckedFlags();
				List<WearerAssignmentDTO> wearerAssignmentList = new ArrayList<>();
				wearerAssignmentList.add(wearerAssignmentDTO);
				// Replaces the app-wide scanned-assignment list, which GarmentIssuedActivity also
				// reads, with just this item's assignment.
				ItemDispenseApp.setListOfScannedWearerAssignments(wearerAssignmentList);
				Intent intent = new Intent(this, FlagGarmentActivity.class);
				// The flag screen gets the unique item's id under the "collectedGarment" key.
				intent.putExtra("collectedGarment", wearerAssignmentDTO.getUniqueItem().getId());
				startActivity(intent);
				break;

			/**
			 * Called when the user presses on the home icon.
			 * Start MainMenuOptionActivity
			 */
			case R.id.action_go_to_main_menu:
				Intent homeIntent = new Intent(this, MainMenuOptionActivity.class);
				// With CLEAR_TOP, if the main menu is already in the task, the activities above it
				// are closed instead of a new copy being stacked.
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(homeIntent);
				break;

			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
