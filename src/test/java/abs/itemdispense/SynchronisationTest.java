/*
 * Tests the login, background sync, sync info, logout and REST inquiry-only flows under
 * Robolectric. They use the helpers logIn, logInAsAnna, waitFor, drawer and open from AppTest.
 * Results are checked through the DatabaseHelper singleton's tables, ItemDispenseApp's flags and
 * Robolectric's records of toasts, started activities, stopped services and scheduled alarms.
 */
package abs.itemdispense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import abs.itemdispense.activity.LogInActivity;
import abs.itemdispense.activity.MainMenuOptionActivity;
import abs.itemdispense.activity.SynchronisationActivity;
import abs.itemdispense.activity.SynchronizationService;
import abs.itemdispense.dao.DatabaseHelper;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SynchronisationTest extends AppTest {

    @Test
    public void loginDownloadsTheDataAndOpensTheMainMenu() {
        // A valid login should download the data: after it, the login screen finishes and there
        // are 3 employments, 4 assignments and the setting value "4321".
        LogInActivity activity = logIn("anna", "anna123");

        assertTrue(activity.isFinishing());
        // Taking the next started activity from the application's queue shows which screen the
        // login opened.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainMenuOptionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, DatabaseHelper.getInstance().getWearerEmploymentDbManager().countOf());
        assertEquals(4, DatabaseHelper.getInstance().getWearerAssignmentDbManager().countOf());
        assertEquals("4321", DatabaseHelper.getInstance().getConfigurationDbManager().getConfigurationByPropertyName("SETTINGSPASSWORDIDA").getPropertyValue());
        assertFalse(ItemDispenseApp.isWebUserInquiryOnly());
    }

    @Test
    public void aMissingOrWrongPasswordShowsTheErrorAndStaysOnLogin() {
        // An empty password should give the empty-user message as a long toast.
        LogInActivity empty = logIn("anna", "");
        assertEquals(empty.getString(R.string.CODE_LOGIN_EMPTY_USER), ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        // Reset so that the next check reads only the toast from the wrong password.
        ShadowToast.reset();

        LogInActivity activity = logIn("anna", "wrong");

        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.CODE_LOGIN_INVALID_SYS_USER), ShadowToast.getTextOfLatestToast());
        // The empty table shows that nothing was downloaded, and the stopped service shows that
        // the sync was stopped.
        assertEquals(0, DatabaseHelper.getInstance().getWearerEmploymentDbManager().countOf());
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(SynchronizationService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void theAlarmsServiceSynchronisesInTheBackground() throws Exception {
        logInAsAnna();
        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The PendingIntent of the next alarm is opened through its shadow to get the intent it
        // would fire.
        Intent alarmIntent = shadowOf(shadowOf(alarmManager).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(SynchronizationService.class.getName(), alarmIntent.getComponent().getClassName());
        // The tables are cleared, so reaching 3 employments again proves the alarm's service
        // downloaded the data itself.
        DatabaseHelper.getInstance().clearAllTables();

        // Runs the service as the alarm would, with flags 0 and start id 1; waitFor then polls
        // because the sync runs in the background.
        Robolectric.buildService(SynchronizationService.class, alarmIntent).create().startCommand(0, 1);
        waitFor(() -> DatabaseHelper.getInstance().getWearerEmploymentDbManager().countOf() == 3);

        // After the background sync, the test expects shouldLogout to become true.
        waitFor(() -> ItemDispenseApp.shouldLogout);
    }

    @Test
    public void syncInfoShowsTheLastSyncAndWhatWaitsForUpload() {
        logInAsAnna();
        // The main menu is built directly rather than from the login's start intent.
        MainMenuOptionActivity mainMenu = Robolectric.buildActivity(MainMenuOptionActivity.class).setup().get();
        drawer(mainMenu, R.id.nav_sync_info);
        SynchronisationActivity info = open(SynchronisationActivity.class);

        // Right after a login, the screen is expected to show "0" in tvDownloaded and a last
        // download date.
        assertEquals("0", ((TextView) info.findViewById(R.id.tvDownloaded)).getText().toString());
        assertFalse(((TextView) info.findViewById(R.id.lastDownloadDate)).getText().toString().isEmpty());
    }

    @Test
    public void logOutReturnsToTheLoginAndStopsTheAlarm() {
        logInAsAnna();
        MainMenuOptionActivity mainMenu = Robolectric.buildActivity(MainMenuOptionActivity.class).setup().get();
        drawer(mainMenu, R.id.nav_logout);

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LogInActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK shows that logout drops the back stack, and no pending alarm shows that the
        // sync alarm was cancelled.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(alarmManager).getNextScheduledAlarm());
    }

    @Test
    public void anInquiryOnlyUserOverRestMayOnlyUseTheEnquiries() {
        // REST mode is switched on before otto logs in, and otto is expected to be an inquiry-only
        // user.
        ItemDispenseApp.setRestWebservice(true);
        logIn("otto", "otto123");
        assertTrue(ItemDispenseApp.isWebUserInquiryOnly());

        MainMenuOptionActivity mainMenu = Robolectric.buildActivity(MainMenuOptionActivity.class).setup().get();
        GridView options = mainMenu.findViewById(R.id.gridViewMainMenuOption);
        // Each of the four rows is built once before a row view is reused.
        for (int i = 0; i < 4; i++) {
            options.getAdapter().getView(i, null, options);
        }
        // The row built for disabled position 0 is reused for enabled position 2 and must come
        // back black, so the adapter has to reset a reused row's colour.
        View disabledRow = options.getAdapter().getView(0, null, options);
        options.getAdapter().getView(2, disabledRow, options);
        assertEquals(mainMenu.getColor(R.color.textColorBlack), ((TextView) disabledRow.findViewById(R.id.item_text)).getCurrentTextColor());
        // The first two options are disabled and the last two are enabled.
        assertFalse(options.getAdapter().isEnabled(0));
        assertFalse(options.getAdapter().isEnabled(1));
        assertTrue(options.getAdapter().isEnabled(2));
        assertTrue(options.getAdapter().isEnabled(3));
    }
}
