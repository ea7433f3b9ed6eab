package abs.itemdispense;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import abs.itemdispense.activity.LogInActivity;
import abs.itemdispense.dao.DatabaseHelper;

import android.os.Looper;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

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
import org.robolectric.annotation.LooperMode;
import org.robolectric.fakes.RoboMenuItem;

/**
 * Each test gets a fresh stand-in server with the README's data file, the app's own settings
 * pointed at it, and a fresh database.
 */
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

    protected BackOfficeServer server;

    @Before
    public void startServer() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        server = BackOfficeServer.start(0, Files.readString(Path.of("stubs/server/data.json")));
        // The app's first database use is a read, as at its start; the settings writes follow.
        ItemDispenseApp.isRememberMe();
        ItemDispenseApp.setHostIP("localhost");
        ItemDispenseApp.setPortNumber(String.valueOf(server.port()));
    }

    @After
    public void resetApp() throws Exception {
        server.stop();
        Field helper = DatabaseHelper.class.getDeclaredField("helperInstance");
        helper.setAccessible(true);
        DatabaseHelper.getInstance().close();
        helper.set(null, null);
        DaoManager.clearCache();
        ItemDispenseApp.clearListOfItemScanned();
        ItemDispenseApp.shouldLogout = false;
        ItemDispenseApp.setCommander(null);
        BluetoothConnectionInsecure.RECEIVED.clear();
    }

    /** Runs the main thread until the condition holds; background calls finish meanwhile. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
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
        waitFor(() -> activity.isFinishing() || org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        return activity;
    }

    protected static boolean select(AppCompatActivity activity, int menuItemId) {
        MenuItem item = new RoboMenuItem(menuItemId);
        return activity.onOptionsItemSelected(item);
    }
}
