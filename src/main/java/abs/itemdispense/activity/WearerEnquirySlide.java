/*
 * Shows one garment assignment as a slide: the product image, or the item's ids when there is no
 * image; the wearer, the distribution point, the description, the secondary id, the size, the
 * issue date, the days since issue, the washes and any attached flag. The static factory stores
 * the DTOs and their ids. onCreate reloads the DTOs from the database when they are missing.
 * onCreateView inflates the layout named in the arguments and fills the views, and onResume fills
 * the value fields again. The options menu opens the flag screen for this single assignment or
 * returns to the main menu.
 */
package abs.itemdispense.activity;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.R;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.DistributionPointDTO;
import abs.itemdispense.db.UniqueItemFlagDTO;
import abs.itemdispense.db.WearerAssignmentDTO;
import abs.itemdispense.db.WearerEmploymentDTO;
import abs.itemdispense.db.WearerInventorySummary;
import abs.itemdispense.util.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * Each slide shows one wearer assignment. The DTOs are held in fields and their ids in the
 * arguments bundle, from which they are read again if the system recreates the fragment.
 */
public class WearerEnquirySlide  extends Fragment {

    /**
     * Bundle keys that newGarmentDetailsInstance writes and that onCreate and onCreateView read
     * back.
     */
    private static final String ARG_LAYOUT_RES_ID = "layoutResId";
    private static final String ARG_WEARER_EMPLOYMENT_ID = "wearerEmploymentId";
    private static final String ARG_DISTRIBUTION_POINT_ID = "distributionPointId";
    private static final String ARG_WEARER_ASSIGNMENT_ID = "wearerAssignmentId";

    /**
     * These three DTOs are set by the factory before the fragment is attached. They are null after
     * the system recreates the fragment until onCreate reloads them.
     */
    private WearerEmploymentDTO wearerEmployment;
    private DistributionPointDTO distributionPoint;
    private WearerAssignmentDTO wearerAssignment;

    // Context
    Context currentContext;

    /**
     * Assigned in onCreateView; its application context is the base of the themed inflation there.
     */
    Activity currentActivity;

    // necessary views
    private ImageView productImage;
    private TextView txtNoImageText;
    private TextView idCode;
    private TextView txtWearer;
    private TextView txtDistributionPoint;
    private TextView txtProductDesc;
    private LinearLayout layoutSecondaryId;
    private TextView txtSecondaryID;
    private View divider2;
    private TextView txtSize;
    // first table
    private TextView txtIssuedToWearer;
    private TextView txtWashesNumber;
    private TextView txtNrOfDays;
    /**
     * Shown only when the database holds a flag for the unique item, and hidden otherwise.
     */
    private LinearLayout attachedFlagLayout;
    private TextView txtLastFlag;

    // menu item
    private MenuItem menuFlag;


    /**
     * getId() is called on each of the three DTOs, so none may be null. WearerEnquirySlideActivity
     * passes R.layout.activity_garment_details as the layout id.
     */
    public static WearerEnquirySlide newGarmentDetailsInstance(int layoutResId, WearerEmploymentDTO wearerEmployment, DistributionPointDTO distributionPoint, WearerAssignmentDTO wearerAssignment) {
        WearerEnquirySlide enquirySlide = new WearerEnquirySlide();

        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_RES_ID, layoutResId);
        args.putLong(ARG_WEARER_EMPLOYMENT_ID, wearerEmployment.getId());
        args.putLong(ARG_DISTRIBUTION_POINT_ID, distributionPoint.getId());
        args.putLong(ARG_WEARER_ASSIGNMENT_ID, wearerAssignment.getId());
        enquirySlide.setWearerEmployment(wearerEmployment);
        enquirySlide.setDistributionPoint(distributionPoint);
        enquirySlide.setWearerAssignment(wearerAssignment);
        // The layout id and the three ids survive recreation; the DTOs set above do not.
        enquirySlide.setArguments(args);

        return enquirySlide;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Only wearerAssignment is tested, so after recreation all three DTOs are reloaded
        // together from the ids saved in the arguments.
        if (wearerAssignment == null) {
            // Recreated by the system: the DTOs are read again by the ids in the arguments.
            wearerEmployment = DatabaseHelper.getInstance().getWearerEmploymentDbManager().queryForId(getArguments().getLong(ARG_WEARER_EMPLOYMENT_ID));
            distributionPoint = DatabaseHelper.getInstance().getDistributionPointDbManager().queryForId(getArguments().getLong(ARG_DISTRIBUTION_POINT_ID));
            wearerAssignment = DatabaseHelper.getInstance().getWearerAssignmentDbManager().queryForId(getArguments().getLong(ARG_WEARER_ASSIGNMENT_ID));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fills the value fields again from the database on every resume, for example on return
        // from the flag screen opened by the menu, so a newly attached flag or changed inventory
        // is shown.
        refreshData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // get the current activity
        this.currentActivity = getActivity();
        this.currentContext = getContext();

        // The view is inflated from the application context wrapped in the app's theme, not from
        // the activity or the container. With a null parent it is returned unattached, for the
        // fragment manager to add. The layout id comes from the arguments, so it survives
        // recreation.
        View view = View.inflate(new ContextThemeWrapper(currentActivity.getApplicationContext(), R.style.ABSMaterialDesign3Theme), getArguments().getInt(ARG_LAYOUT_RES_ID), null);
        initGarmentDetails(view);
        return view;
    }

    public void initGarmentDetails(View view){
        productImage = view.findViewById(R.id.productImage);
        txtNoImageText = view.findViewById(R.id.txtNoImageText);
        idCode = view.findViewById(R.id.txtIdCode);
        txtWearer = view.findViewById(R.id.txtWearer);
        txtDistributionPoint = view.findViewById(R.id.txtDistributionPoint);
        txtProductDesc = view.findViewById(R.id.txtProductDesc);
        layoutSecondaryId = view.findViewById(R.id.layoutSecondaryId);
        txtSecondaryID = view.findViewById(R.id.txtSecondaryID);
        divider2 = view.findViewById(R.id.divider2);
        txtSize = view.findViewById(R.id.txtSizeValue);
        // first table
        txtIssuedToWearer = view.findViewById(R.id.txtIssuedToWearer);
        txtWashesNumber = view.findViewById(R.id.txtNrOfWashes);
        txtNrOfDays = view.findViewById(R.id.txtNrOfDays);
        txtLastFlag = view.findViewById(R.id.txtFlag);
        attachedFlagLayout = view.findViewById(R.id.attachedFlagLayout);

        // These first values come from the DTOs passed to the factory. initGarmentDetailsValues
        // overwrites them with the assignment's own issue distribution point and wearer
        // employment, but only when the inventory summary list is non-empty. String.valueOf shows
        // a null description or name as the text "null".
        txtDistributionPoint.setText(String.valueOf((this.getDistributionPoint().getDescription())));
        txtWearer.setText(String.valueOf(this.getWearerEmployment().getWearerName()));

        initGarmentDetailsValues();
    }

    private void refreshData() {
        initGarmentDetailsValues();
    }

    private void initGarmentDetailsValues(){
        // get wearer inventory summary
        List<WearerInventorySummary> wearerInventorySummaryList = DatabaseHelper.getInstance().getWearerInventoryDbManager().getSummaryListOfWearerInventories(this.getWearerAssignment().getUniqueItem().getProduct().getId());
        if(wearerInventorySummaryList != null && !wearerInventorySummaryList.isEmpty()) {
            WearerInventorySummary wearerInventorySummary = wearerInventorySummaryList.get(0);

            // Set Product Image
            if (this.getWearerAssignment().getUniqueItem().getProduct().getProductImage() != null) {
                this.productImage.setVisibility(View.VISIBLE);
                this.txtNoImageText.setVisibility(View.GONE);
                byte[] imageInBytes = this.getWearerAssignment().getUniqueItem().getProduct().getProductImage();
                // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, and
                // setImageBitmap(null) then leaves the image view empty although it is visible.
                Bitmap loadedImage = BitmapFactory.decodeByteArray(imageInBytes, 0, imageInBytes.length);
                this.productImage.setImageBitmap(loadedImage);
            } else {
                this.productImage.setVisibility(View.GONE);
                this.txtNoImageText.setVisibility(View.VISIBLE);
                // Fallback text when there is no image. With both ids it shows two labelled lines;
                // with only the primary or only the secondary id it shows one line. With neither,
                // the text keeps whatever it held before.
                if (this.getWearerAssignment().getUniqueItem().getPrimaryId() != null && !this.getWearerAssignment().getUniqueItem().getPrimaryId().isEmpty() && this.getWearerAssignment().getUniqueItem().getSecondaryId() != null && !this.getWearerAssignment().getUniqueItem().getSecondaryId().isEmpty()) {
                    this.txtNoImageText.setText(getResources().getString(R.string.primaryId) + this.getWearerAssignment().getUniqueItem().getPrimaryId() + "\n" + getResources().getString(R.string.secondaryId) + this.getWearerAssignment().getUniqueItem().getSecondaryId());
                } else if (this.getWearerAssignment().getUniqueItem().getPrimaryId() != null && !this.getWearerAssignment().getUniqueItem().getPrimaryId().isEmpty()) {
                    this.txtNoImageText.setText(getResources().getString(R.string.primaryId) + this.getWearerAssignment().getUniqueItem().getPrimaryId());
                } else if (this.getWearerAssignment().getUniqueItem().getSecondaryId() != null && !this.getWearerAssignment().getUniqueItem().getSecondaryId().isEmpty()) {
                    this.txtNoImageText.setText(getResources().getString(R.string.secondaryId) + this.getWearerAssignment().getUniqueItem().getSecondaryId());
                }
            }

            // Set ID code
            this.idCode.setText(this.getWearerAssignment().getUniqueItem().getPrimaryId());
            // set Distribution Point
            this.txtDistributionPoint.setText(this.getWearerAssignment().getIssueDistributionPoint().getDescription());
            // set Wearer
            this.txtWearer.setText(this.getWearerAssignment().getWearerEmployment().getWearerName());
            // set Product Description
            this.txtProductDesc.setText(this.getWearerAssignment().getUniqueItem().getProduct().getDescription());
            // Set Secondary id
            if (this.getWearerAssignment().getUniqueItem().getSecondaryId() != null && !this.getWearerAssignment().getUniqueItem().getSecondaryId().isEmpty()) {
                this.txtSecondaryID.setText(this.getWearerAssignment().getUniqueItem().getSecondaryId());
            } else {
                // With no secondary id, the row and its divider are hidden together so that no
                // empty row is left in the layout.
                this.layoutSecondaryId.setVisibility(View.GONE);
                this.divider2.setVisibility(View.GONE);
            }

            // Set Size
            this.txtSize.setText(this.getWearerAssignment().getUniqueItem().getSizeDefinition().getDescription());
            // check the size
            if (Utils.existSizeIdInList(this.getWearerAssignment().getUniqueItem().getSizeDefinition().getId(), wearerInventorySummary.getAllSizesAvailableForProduct())) {
                this.txtSize.setTextColor(ContextCompat.getColor(this.getContext(), R.color.textColorOrange));
            } else {
                this.txtSize.setTextColor(ContextCompat.getColor(this.getContext(), R.color.textColorRed));
            }

            // set Issue Date
            this.txtIssuedToWearer.setText(Utils.formatDateWithSuffix(this.getWearerAssignment().getCleanIssueDate()));
            // set number of days since issue
            this.txtNrOfDays.setText(String.valueOf(Utils.getDaysBetween(new Date(System.currentTimeMillis()), Utils.fromTimestampToDate(Utils.fromLongToTimestamp(this.getWearerAssignment().getCleanIssueDate())))));
            // Set number of washes
            this.txtWashesNumber.setText(String.valueOf(this.getWearerAssignment().getUniqueItem().getWashes()));
            // Set flag
            UniqueItemFlagDTO uniqueItemFlag = DatabaseHelper.getInstance().getUniqueItemFlagDbManager().getUniqueItemFlag(this.getWearerAssignment().getUniqueItem());
            if(uniqueItemFlag != null){
                attachedFlagLayout.setVisibility(View.VISIBLE);
                txtLastFlag.setText(uniqueItemFlag.getFlag().getDescription());
            } else{
                attachedFlagLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_garment_details_menu, menu);
        // The flag item is kept here for onPrepareOptionsMenu, which hides it. Android builds the
        // menu before preparing it, so the field is set before it is used.
        menuFlag = menu.findItem(R.id.action_flag);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // web user inquiry hides the flag action
        if(ItemDispenseApp.isWebUserInquiryOnly()){
            menuFlag.setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Before the flag screen opens, the checked flags are cleared and the scanned-assignments
        // list is replaced by a one-element list holding this assignment. The unique item id is
        // also passed as the "collectedGarment" extra.
        if(item.getItemId() == R.id.action_flag) {
            ItemDispenseApp.clearListOfCheckedFlags();
            List<WearerAssignmentDTO> garmentList = new ArrayList<>();
            garmentList.add(this.wearerAssignment);
            ItemDispenseApp.setListOfScannedWearerAssignments(garmentList);
            Intent flagGarmentActivity = new Intent(this.getContext(), FlagGarmentActivity.class);
            flagGarmentActivity.putExtra("collectedGarment", this.wearerAssignment.getUniqueItem().getId());
            startActivity(flagGarmentActivity);

            return true;
        } else if (item.getItemId() == R.id.action_go_to_main_menu) {
            Intent homeScreenIntent = new Intent(this.getContext(), MainMenuOptionActivity.class);
            // With FLAG_ACTIVITY_CLEAR_TOP, if the main menu is already in the task, the
            // activities above it, this one included, are finished instead of a second copy being
            // stacked.
            homeScreenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeScreenIntent);

            return true;
        } else {
            // Other items, such as Up navigation, go to the Fragment default.
            return super.onOptionsItemSelected(item);
        }
    }

    public WearerEmploymentDTO getWearerEmployment() {
        return wearerEmployment;
    }

    public void setWearerEmployment(WearerEmploymentDTO wearerEmployment) {
        this.wearerEmployment = wearerEmployment;
    }

    public DistributionPointDTO getDistributionPoint() {
        return distributionPoint;
    }

    public void setDistributionPoint(DistributionPointDTO distributionPoint) {
        this.distributionPoint = distributionPoint;
    }

    public WearerAssignmentDTO getWearerAssignment() {
        return wearerAssignment;
    }

    public void setWearerAssignment(WearerAssignmentDTO wearerAssignment) {
        this.wearerAssignment = wearerAssignment;
    }
}
