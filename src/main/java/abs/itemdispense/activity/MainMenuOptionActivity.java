/*
 * Starts the four flows. Each resume clears the shared flow state in ItemDispenseApp and rebuilds
 * the grid. A return from any flow therefore starts clean and also picks up a changed inquiry-only
 * setting. A tapped position chooses the next screen. The issue and collect flows also record in
 * ItemDispenseApp whether the flow is the clean one.
 */
package abs.itemdispense.activity;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.R;
import abs.itemdispense.activity.adapters.MainMenuOptionAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * Main menu: issue clean garments, collect soiled garments, garment enquiry and wearer enquiry.
 * An inquiry-only user can use the two enquiries only.
 */
public class MainMenuOptionActivity extends NavigationActivity {

    private static final int OPTION_ISSUE_CLEAN = 0;
    private static final int OPTION_COLLECT_SOILED = 1;
    private static final int OPTION_GARMENT_ENQUIRY = 2;

    private GridView gridViewMainMenuOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout mainFrame = findViewById(R.id.flContent);
        mainFrame.addView(getLayoutInflater().inflate(R.layout.activity_main_menu_option, null, false));
        gridViewMainMenuOption = findViewById(R.id.gridViewMainMenuOption);
        gridViewMainMenuOption.setOnItemClickListener((parent, view, position, id) -> onClickOption(position));
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUI();
    }

    @Override
    public void updateUI() {
        // A flow started from here begins with no location, wearer or scanned garments.
        ItemDispenseApp.resetGlobalValues();
        // Only the issue and collect buttons depend on the inquiry-only setting. The two enquiry
        // buttons are created enabled in every case.
        int updateStatus = ItemDispenseApp.isWebUserInquiryOnly() ? MenuOptionButton.STATUS_DISABLED : MenuOptionButton.STATUS_ENABLED;
        ArrayList<MenuOptionButton> buttons = new ArrayList<>();
        buttons.add(new MenuOptionButton(this, R.drawable.issue_clean, R.string.btnIssueClean, updateStatus));
        buttons.add(new MenuOptionButton(this, R.drawable.collect_dirty, R.string.btnCollectDirty, updateStatus));
        buttons.add(new MenuOptionButton(this, R.drawable.garment_enquiry, R.string.btnGarmentEnquiry, MenuOptionButton.STATUS_ENABLED));
        buttons.add(new MenuOptionButton(this, R.drawable.wearer_enquiry, R.string.btnWearerEnquiry, MenuOptionButton.STATUS_ENABLED));
        // The order of the adds must match the OPTION_ constants: position 0 is issue, 1 is
        // collect, 2 is garment enquiry, and 3 falls through to default.
        gridViewMainMenuOption.setAdapter(new MainMenuOptionAdapter(this, R.layout.activity_main_menu_option_row_grid, buttons));
    }

    private void onClickOption(int position) {
        Intent intent;
        switch (position) {
            case OPTION_ISSUE_CLEAN:
                // Issuing starts by choosing a location, while collecting goes straight to
                // scanning.
                ItemDispenseApp.setIsCleanFlow(true);
                intent = new Intent(this, SelectLocationActivity.class);
                break;
            case OPTION_COLLECT_SOILED:
                ItemDispenseApp.setIsCleanFlow(false);
                intent = new Intent(this, GarmentCollectedActivity.class);
                break;
            case OPTION_GARMENT_ENQUIRY:
                intent = new Intent(this, ScanGarmentActivity.class);
                break;
            // Any other position, here only 3, opens SelectWearerActivity with the enquiry extra
            // set.
            default:
                // wearer enquiry
                intent = new Intent(this, SelectWearerActivity.class);
                intent.putExtra("isCalledForWearerInquiry", true);
                break;
        }
        startActivity(intent);
    }
}
