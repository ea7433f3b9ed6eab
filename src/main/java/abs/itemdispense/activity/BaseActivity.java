package abs.itemdispense.activity;

import abs.itemdispense.ItemDispenseApp;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens. updateUI reloads a screen's data, for example after a sync. After a
 * background sync has replaced the data (ItemDispenseApp.shouldLogout), the next screen that
 * comes to the front returns to the login.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public abstract void updateUI();

    @Override
    protected void onResume() {
        super.onResume();
        // The login screen never clears the flag, so the redirect waits for the next other screen
        // to resume.
        if (ItemDispenseApp.shouldLogout && !(this instanceof LogInActivity)) {
            ItemDispenseApp.shouldLogout = false;
            Intent loginIntent = new Intent(getApplicationContext(), LogInActivity.class);
            // Clearing the task drops every screen behind the login, so back cannot return to the
            // replaced data.
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(loginIntent);
        }
    }
}
