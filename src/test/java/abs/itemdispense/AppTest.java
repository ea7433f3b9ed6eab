package abs.itemdispense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import abs.itemdispense.activity.LogInActivity;
import abs.itemdispense.activity.NavigationActivity;
import abs.itemdispense.customviews.MaterialProgressDialog;
import abs.itemdispense.dao.DatabaseHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.j256.ormlite.dao.DaoManager;
import com.zebra.sdk.comm.BluetoothConnectionInsecure;

import backoffice.BackOfficeServer;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each test gets a fresh stand-in server with the README's data file, the app's own settings
 * pointed at it, and a fresh database.
 */
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

    protected BackOfficeServer server;

    @Before
    public void startServer() throws Exception {
        // Running with -Dlog=true prints the app's log to the console.
        if (Boolean.getBoolean("log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        // The database helper is a static singleton: each test's application gets a new one.
        Field helper = DatabaseHelper.class.getDeclaredField("helperInstance");
        // helperInstance is private, so it is reached by reflection.
        helper.setAccessible(true);
        if (helper.get(null) != null) {
            ((DatabaseHelper) helper.get(null)).close();
        }
        helper.set(null, null);
        // ORMLite caches DAOs per connection source. Stale ones would still point at the closed
        // database.
        DaoManager.clearCache();
        DatabaseHelper.init(RuntimeEnvironment.getApplication());
        // Port 0 lets the system choose a free port, which is read back with server.port(). The
        // data path is relative to the working directory.
        server = BackOfficeServer.start(0, Files.readString(Path.of("stubs/server/data.json")));
        // The app's first database use is a read, as at its start; the settings writes follow.
        ItemDispenseApp.isRememberMe();
        ItemDispenseApp.setHostIP("localhost");
        ItemDispenseApp.setPortNumber(String.valueOf(server.port()));
    }

    @After
    public void resetApp() throws Exception {
        server.stop();
        ItemDispenseApp.clearListOfItemScanned();
        // Static state on ItemDispenseApp outlives each test, so it is reset here.
        ItemDispenseApp.shouldLogout = false;
        ItemDispenseApp.setCommander(null);
        // Data recorded as sent over Bluetooth is cleared, so each test sees only its own.
        BluetoothConnectionInsecure.RECEIVED.clear();
    }

    /** Runs the main thread until the condition holds; background calls finish meanwhile. */
    protected static void waitFor(BooleanSupplier condition) {
        // The wait gives up after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // In paused looper mode, main-thread work runs only when the looper is idled here.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep lets background threads progress between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Logs in through the login screen as a user would, and waits for the answer. */
    protected static LogInActivity logIn(String user, String password) {
        LogInActivity activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editUserName)).setText(user);
        ((EditText) activity.findViewById(R.id.editPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        // A login ends either by closing the screen or by showing a toast.
        waitFor(() -> activity.isFinishing() || org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        return activity;
    }

    /** Opens the screen that the app started last, checking that it is the expected one. */
    protected static <T extends Activity> T open(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // If nothing was started, intent is null and the test fails here.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void logInAsAnna() {
        logIn("anna", "anna123");
        // The queue of started screens is emptied, so the next open sees only what the test itself
        // starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop the main menu that the login opened
        }
    }

    /** Chooses a drawer item, as a tap in the navigation drawer does. */
    protected static void drawer(NavigationActivity activity, int itemId) {
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        // The handler is called directly with the drawer's own menu item.
        activity.onNavigationItemSelected(navigationView.getMenu().findItem(itemId));
    }

    /** Types a code into a scan screen's ID field and presses the keyboard's done key. */
    protected static void scan(Activity activity, String code) {
        EditText idCode = activity.findViewById(R.id.txtIDCode);
        idCode.setText(code);
        // This triggers the done action as the keyboard would.
        idCode.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Answers the question dialog that is showing with the button of the given id; Back does not. */
    protected static void answer(int buttonId) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(buttonId) != null);
        // Back is pressed first to check that it does not dismiss the question.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the progress of the synchronisation that runs has ended. */
    protected static void waitForSync() {
        // The latest dialog must be a progress dialog that is no longer showing. A dialog of
        // another kind shown later keeps the wait going until it times out.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The item of the action bar menu as the screen shows it now. */
    protected static MenuItem shownMenuItem(AppCompatActivity activity, int itemId) {
        // Invalidating and idling lets the menu be prepared again before the item is read.
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.inner_toolbar)).getMenu().findItem(itemId);
    }

    protected static boolean select(AppCompatActivity activity, int menuItemId) {
        // RoboMenuItem carries only the id, so this works whether or not the screen shows the
        // item.
        MenuItem item = new RoboMenuItem(menuItemId);
        return activity.onOptionsItemSelected(item);
    }
}
