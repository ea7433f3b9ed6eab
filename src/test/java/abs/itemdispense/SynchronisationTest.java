package abs.itemdispense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import abs.itemdispense.activity.LogInActivity;
import abs.itemdispense.activity.MainMenuOptionActivity;
import abs.itemdispense.dao.DatabaseHelper;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SynchronisationTest extends AppTest {

    @Test
    public void loginDownloadsTheDataAndOpensTheMainMenu() {
        LogInActivity activity = logIn("anna", "anna123");

        assertTrue(activity.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainMenuOptionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, DatabaseHelper.getInstance().getWearerEmploymentDbManager().countOf());
        assertEquals(4, DatabaseHelper.getInstance().getWearerAssignmentDbManager().countOf());
        assertEquals("4321", DatabaseHelper.getInstance().getConfigurationDbManager().getConfigurationByPropertyName("SETTINGSPASSWORDIDA").getPropertyValue());
        assertFalse(ItemDispenseApp.isWebUserInquiryOnly());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStaysOnLogin() {
        LogInActivity activity = logIn("anna", "wrong");

        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.CODE_LOGIN_INVALID_SYS_USER), ShadowToast.getTextOfLatestToast());
        assertEquals(0, DatabaseHelper.getInstance().getWearerEmploymentDbManager().countOf());
    }
}
