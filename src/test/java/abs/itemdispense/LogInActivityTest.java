/*
 * Checks that the login activity builds with a user name field and a password field whose hint is
 * the password string.
 */
package abs.itemdispense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import abs.itemdispense.activity.LogInActivity;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogInActivityTest {

    /**
     * Does not extend AppTest, so no login is done before the activity is built.
     */
    @Test
    public void launcherShowsUserAndPasswordFields() {
        LogInActivity activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
        EditText user = activity.findViewById(R.id.editUserName);
        EditText password = activity.findViewById(R.id.editPassword);
        assertNotNull(user);
        assertEquals(activity.getString(R.string.password), password.getHint().toString());
    }
}
