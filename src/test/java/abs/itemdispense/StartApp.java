/*
 * Runs a scripted session against the app in one Robolectric test. StartApp keeps its own stack of
 * activity controllers and applies each step to the top screen, or to a dialog that is showing.
 * After each step, settle lets the main looper run and copies every activity start and finish into
 * that stack. show then prints the screen and saves a picture of it. The steps, settle and show
 * all share the stack and the shot counter, so current() names the screen on display only after
 * settle has run.
 */
package abs.itemdispense;

import static org.robolectric.Shadows.shadowOf;

import abs.itemdispense.activity.LogInActivity;
import abs.itemdispense.activity.NavigationActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as its launcher does, under Robolectric, pointed at the back-office server of
 * -Dhost and -Dport (default localhost:8088). -Dsteps runs a session, steps apart by ";":
 * "type ID TEXT", "enter ID" (the keyboard's done key), "click ID", "menu ID" (action bar or drawer item), "item LIST_ID POSITION",
 * "back", "deny" (refuses the permission that the screen asked for). The device has a camera.
 * After the start and after each step it prints the texts on screen and saves target/screen-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * The newest screen is on top, so peek() gives the screen that steps act on; current() needs
     * the deque to be non-empty.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * Numbers the saved pictures: the start shot writes screen-0.png, and the first step writes
     * screen-1.png.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        // Set before the login screen is built, so anything it checks while being created already
        // sees a camera.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // setup() takes the screen through create, start, post-create, resume and visible, so it
        // is fully shown before the first step.
        screens.push(Robolectric.buildActivity(LogInActivity.class).setup());
        // These are set after the login screen's setup, so code that ran during that setup did not
        // see them.
        ItemDispenseApp.setHostIP(System.getProperty("host", "localhost"));
        ItemDispenseApp.setPortNumber(System.getProperty("port", "8088"));
        show("start");
        // With no -Dsteps the split gives one empty string, which isBlank skips, so only the start
        // screen is shown.
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.isBlank()) {
                // The limit of 3 keeps spaces inside TEXT: "type etUser anna smith" gives ["type",
                // "etUser", "anna smith"].
                run(step.trim().split("\\s+", 3));
                // settle empties the stack once the last screen finishes, and current() cannot be
                // called on an empty stack, so the session ends here.
                if (screens.isEmpty()) {
                    System.out.println("=== " + step.trim() + " -> the app has no screen open");
                    return;
                }
                show(step.trim());
            }
        }
    }

    private Activity current() {
        return screens.peek().get();
    }

    /**
     * The name becomes an id of the app's package; an unknown name gives id 0. A dialog that is
     * showing is searched first, so an id found in both the dialog and the screen resolves to the
     * dialog's view.
     */
    private View find(String idName) {
        int id = current().getResources().getIdentifier(idName, "id", current().getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return view != null ? view : current().findViewById(id);
    }

    /**
     * step[0] picks the action. A missing ID or POSITION throws ArrayIndexOutOfBoundsException,
     * and a view of the wrong type throws ClassCastException.
     */
    private void run(String[] step) {
        switch (step[0]) {
            case "type":
                ((EditText) find(step[1])).setText(step.length > 2 ? step[2] : "");
                break;
            case "enter":
                ((TextView) find(step[1])).onEditorAction(EditorInfo.IME_ACTION_DONE);
                break;
            case "click":
                find(step[1]).performClick();
                break;
            case "item":
                AdapterView<?> list = (AdapterView<?>) find(step[1]);
                int position = Integer.parseInt(step[2]);
                // getView builds a new row for the position rather than the one on screen; that
                // row, the position and the adapter's item id go to the list's item-click
                // listener.
                list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
                break;
            case "menu":
                int id = current().getResources().getIdentifier(step[1], "id", current().getPackageName());
                // Only a screen with a nav_view drawer is cast to NavigationActivity; when the
                // drawer has no item with this id, or the screen has no drawer, the id goes to the
                // options menu instead.
                View drawer = current().findViewById(R.id.nav_view);
                MenuItem navItem = drawer != null ? ((NavigationView) drawer).getMenu().findItem(id) : null;
                if (navItem != null) {
                    ((NavigationActivity) current()).onNavigationItemSelected(navItem);
                } else {
                    // The RoboMenuItem carries only the id, so a handler that reads the item's
                    // title or other fields gets none.
                    current().onOptionsItemSelected(new RoboMenuItem(id));
                }
                break;
            case "back":
                // Back closes a dialog that is showing before it reaches the screen, as on a
                // device.
                Dialog shown = ShadowDialog.getLatestDialog();
                if (shown != null && shown.isShowing()) {
                    shown.onBackPressed();
                } else {
                    current().onBackPressed();
                }
                break;
            case "deny":
                // Takes the last requestPermissions call of the top screen and answers each of its
                // permissions as denied, with the same request code.
                ShadowActivity.PermissionsRequest request = shadowOf(current()).getLastRequestedPermission();
                int[] denied = new int[request.requestedPermissions.length];
                Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
                current().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
                break;
            default:
                System.out.println("unknown step: " + step[0]);
        }
        // Runs after every step, unknown ones too, so the next step and show see the screen that
        // is now on top.
        settle();
    }

    /** Lets background calls finish, opens the screens that were started and drops finished ones. */
    private void settle() {
        // The loop always waits the full time (-Dsettle, 3000 ms by default) and ends early only
        // when no screen is left, so slow background calls get time to finish.
        long end = System.currentTimeMillis() + Long.getLong("settle", 3000);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Starts made through the application context come first; getNextStartedActivity
            // removes the intent from the queue, so each start is handled at most once. Each pass
            // handles one start.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(current()).getNextStartedActivity();
            }
            // An intent without a component names no class to build, so it is dropped.
            if (next != null && next.getComponent() != null) {
                // CLEAR_TASK drops every screen before the new one is pushed, as logout does when
                // it returns to login.
                if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    screens.clear();
                }
                screens.push(Robolectric.buildActivity(activityClass(next), next).setup());
            }
            // Finished screens below the top are removed only when the top itself finishes, and
            // then all of them go at once.
            if (current().isFinishing()) {
                // Checked before removal: if another start is still queued, the next pass pushes
                // that screen, so the screen now uncovered is not resumed.
                boolean started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                        || shadowOf(current()).peekNextStartedActivity() != null;
                screens.removeIf(screen -> screen.get().isFinishing());
                if (screens.isEmpty()) {
                    return;
                }
                if (!started) {
                    screens.peek().resume();
                }
            }
            try {
                // Lets background threads run between passes of the looper.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A showing dialog is printed first, but only the screen's decor view is drawn into the
     * picture.
     */
    private void show(String step) throws Exception {
        System.out.println("=== " + step + " -> " + current().getClass().getSimpleName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[dialog]");
            print(dialog.getWindow().getDecorView());
        }
        View root = current().getWindow().getDecorView();
        print(root);
        // Reset after printing so the same toast is not reported again after the next step.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        // Bitmap.createBitmap rejects a zero width or height, so a screen that has not been laid
        // out gives a 1x1 picture.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = "target/screen-" + shot++ + ".png";
        // Written relative to the working directory; the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(saved " + file + ")");
    }

    /**
     * Walks the view tree depth first and prints only TextViews, which include buttons and edit
     * fields. An INVISIBLE or GONE view is skipped together with all of its children.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            String id = "";
            // Views that have no id, or an id with no resource entry, print without a name.
            if (view.getId() != View.NO_ID && view.getId() != 0) {
                try {
                    id = view.getResources().getResourceEntryName(view.getId()) + ": ";
                } catch (Resources.NotFoundException e) {
                    // a view without a named id
                }
            }
            // A view is printed when it has a name or some text; an empty field shows its hint,
            // for example "  etUser: (User)".
            if (!id.isEmpty() || text.length() > 0) {
                System.out.println("  " + id + (text.length() == 0 && hint != null ? "(" + hint + ")" : text));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
