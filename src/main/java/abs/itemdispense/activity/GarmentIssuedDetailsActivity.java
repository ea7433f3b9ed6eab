/*
 * Explains one garment's rule breach and lets the user accept it. The garment is the current
 * wearer assignment in ItemDispenseApp, which must be set before the screen opens. Its rule type
 * decides which messages are shown. The app-wide size and over-issue settings decide whether the
 * confirm action is offered. Confirming sets ruleConfirmed on that assignment and closes the
 * screen.
 */
package abs.itemdispense.activity;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.R;
import abs.itemdispense.activity.adapters.GarmentIssuedAdapter;
import abs.itemdispense.db.WearerAssignmentDTO;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shows the rule that an issued garment breaks (size, over-issue or both). Confirming accepts the
 * breach for this garment; a rule set to block cannot be confirmed.
 */
public class GarmentIssuedDetailsActivity extends NavigationActivity {

    private WearerAssignmentDTO wearerAssignment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout mainFrame = findViewById(R.id.flContent);
        mainFrame.addView(getLayoutInflater().inflate(R.layout.activity_garment_issued_details, null, false));
        wearerAssignment = ItemDispenseApp.getCurrentWearerAssignment();
        updateUI();
    }

    @Override
    public void updateUI() {
        TextView txtProductDescAndSize = findViewById(R.id.txtProductDescAndSize);
        txtProductDescAndSize.setText(wearerAssignment.getUniqueItem().getProduct().getDescription() + " "
                + wearerAssignment.getUniqueItem().getSizeDefinition().getDescription());
        ((TextView) findViewById(R.id.txtIdCode)).setText(wearerAssignment.getUniqueItem().getPrimaryId());
        // When both rules are broken, the two texts appear on separate lines. With only the size
        // rule, trim drops the trailing newline. With neither, the message is empty.
        StringBuilder rules = new StringBuilder();
        if (breaksSizeRule()) {
            rules.append(getString(R.string.WEB_USER_SIZERULE)).append('\n');
        }
        if (breaksOverIssueRule()) {
            rules.append(getString(R.string.WEB_USER_OVERISSUE_RULE));
        }
        ((TextView) findViewById(R.id.txtMessage)).setText(rules.toString().trim());
    }

    private boolean breaksSizeRule() {
        return wearerAssignment.getRuleType() == WearerAssignmentDTO.SIZE_RULE
                || wearerAssignment.getRuleType() == WearerAssignmentDTO.SIZE_AND_OVER_ISSUE_RULE;
    }

    private boolean breaksOverIssueRule() {
        return wearerAssignment.getRuleType() == WearerAssignmentDTO.OVER_ISSUE_RULE
                || wearerAssignment.getRuleType() == WearerAssignmentDTO.SIZE_AND_OVER_ISSUE_RULE;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_garment_issued_details_menu, menu);
        // && binds tighter than ||, so confirm is hidden when any broken rule is set to BLOCK. For
        // example, with SIZE_AND_OVER_ISSUE_RULE, a BLOCK setting on the over-issue rule alone
        // hides it, whatever the size setting is.
        boolean blocked = breaksSizeRule() && GarmentIssuedAdapter.BLOCK.equals(ItemDispenseApp.getSizeRule())
                || breaksOverIssueRule() && GarmentIssuedAdapter.BLOCK.equals(ItemDispenseApp.getOverIssueRule());
        menu.findItem(R.id.action_confirm_issued_garment).setVisible(!blocked);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_confirm_issued_garment) {
            // Only the in-memory flag is set here; nothing is written to the database.
            wearerAssignment.setRuleConfirmed(true);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
