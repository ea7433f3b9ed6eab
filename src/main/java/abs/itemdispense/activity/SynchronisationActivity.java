/*
 * Builds the synchronisation screen inside the navigation frame and keeps its two values current.
 * onCreate inflates the layout into flContent and keeps the two text views, which updateUI fills
 * from the stored last sync time and from records created on this device. onResume calls updateUI,
 * so the values are refreshed each time the screen returns. The sync button starts a test-and-sync
 * call with this activity as the requester and the stored web user.
 */
package abs.itemdispense.activity;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.R;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.util.Utils;
import abs.itemdispense.webservice.AsyncTaskManager;
import abs.itemdispense.webservices.SynchronizeWorkerProcess;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Synchronisation info: when the last sync succeeded and how many transactions made on this
 * device wait for the next upload; the button synchronises now.
 */
public class SynchronisationActivity extends NavigationActivity {

    private TextView lastDownloadDate;
    private TextView tvDownloaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout mainFrame = findViewById(R.id.flContent);
        // The layout is inflated with no root and added by hand into the frame that the navigation
        // layout provides; the view lookups below only find their views after this step.
        mainFrame.addView(getLayoutInflater().inflate(R.layout.activity_synchronisation, null, false));
        lastDownloadDate = findViewById(R.id.lastDownloadDate);
        tvDownloaded = findViewById(R.id.tvDownloaded);
        // Each click builds a new worker process and task manager and reads the user name and
        // password at that moment, so a changed login is used.
        findViewById(R.id.btnSync).setOnClickListener(view -> new SynchronizeWorkerProcess().callTestAndSyncWebService(this,
                new AsyncTaskManager(), ItemDispenseApp.getWebUserName(), ItemDispenseApp.getWebUserPassword()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUI();
    }

    @Override
    public void updateUI() {
        // The last sync time is kept as epoch milliseconds; it becomes a Timestamp and is shown
        // with both date and time in the device's formats.
        lastDownloadDate.setText(Utils.formatDateUsingDeviceSettings(this, Utils.fromLongToTimestamp(ItemDispenseApp.getLastSyncronization()), true));
        // The pending count is the sum of two lists; for example 3 wearer assignments and 2 unique
        // item flags created on the device show 5.
        int stillToUpload = DatabaseHelper.getInstance().getWearerAssignmentDbManager().getAllWearerAssignmentCreatedOnDevice().size()
                + DatabaseHelper.getInstance().getUniqueItemFlagDbManager().getAllUIFlagsCreatedOnDevice().size();
        tvDownloaded.setText(String.valueOf(stillToUpload));
    }
}
