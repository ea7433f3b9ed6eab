/*
 * Builds a swipeable set of detail slides, one for each wearer assignment returned by
 * getWearerAssignmetsForProduct. Each slide gets the distribution point and wearer employment
 * looked up by the app's current ids. updateUI runs once, from onCreate after the base setup, and
 * adds the slides before the indicator colours are set.
 */
package abs.itemdispense.activity;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.R;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.DistributionPointDTO;
import abs.itemdispense.db.WearerAssignmentDTO;
import abs.itemdispense.db.WearerEmploymentDTO;
import abs.itemdispense.swipecomponents.AppIntro2;

import android.graphics.Color;
import android.os.Bundle;

import java.util.List;

public class WearerEnquirySlideActivity extends AppIntro2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateUI();
    }

    @Override
    public void updateUI() {
        DistributionPointDTO distributionPoint = DatabaseHelper.getInstance().getDistributionPointDbManager().queryForId(ItemDispenseApp.getCurrentDistributionPointId());
        WearerEmploymentDTO wearerEmployment = DatabaseHelper.getInstance().getWearerEmploymentDbManager().queryForId(ItemDispenseApp.getCurrentWearerEmploymentId());
        // get the wearer assignments to show
        List<WearerAssignmentDTO> wearerAssignments = DatabaseHelper.getInstance().getWearerAssignmentDbManager().getWearerAssignmetsForProduct();

        // An empty assignment list adds no slides; the two lookups above are then only passed
        // along and not otherwise used.
        for(int i=0; i<wearerAssignments.size(); i++){
            addSlide(WearerEnquirySlide.newGarmentDetailsInstance(R.layout.activity_garment_details, wearerEmployment, distributionPoint, wearerAssignments.get(i)));
        }

        setIndicatorColor(Color.parseColor("#00c853"), Color.parseColor("#00b0ff"));
    }

    @Override
    public void onIllegallyRequestedNextPage() {
    }
}
