/*
 * Abstract base screen that gives each subclass a navigation drawer, a toolbar with a drawer
 * toggle, and shared drawer actions. onCreate registers a back handler, installs the shared layout
 * and action bar, wires the toggle to the drawer and makes the activity the listener for drawer
 * items. A back press first closes an open drawer and only otherwise goes on to the normal back
 * behaviour. onNavigationItemSelected routes each item to home, settings, a sync run, sync info or
 * logout, then closes the drawer on every path. setSearchViewAppearance lets subclasses restyle a
 * SearchView's hint and close icon.
 */
package abs.itemdispense.activity;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.R;
import abs.itemdispense.dao.ConfigurationName;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.ConfigurationDTO;
import abs.itemdispense.dialogs.SettingsPasswordDialog;
import abs.itemdispense.util.ToolbarUtil;
import abs.itemdispense.webservice.AsyncTaskManager;
import abs.itemdispense.webservices.SynchronizeWorkerProcess;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.navigation.NavigationView;

public abstract class NavigationActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback looks the drawer up only when back is pressed, so registering it before
        // setContentView is fine.
        registerOnBackPressed();

        setContentView(R.layout.activity_navigation_main);
        ToolbarUtil.initToolbar(this);

        // The inner MaterialToolbar inside the toolbar include becomes the action bar, which is
        // where the toggle places its drawer icon.
        MaterialToolbar innerToolbar =
                findViewById(R.id.toolbar).findViewById(R.id.inner_toolbar);
        setSupportActionBar(innerToolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, innerToolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Matches the toggle icon to the drawer's current open or closed state.
        toggle.syncState();
        NavigationView navMenu = findViewById(R.id.nav_view);
        navMenu.setNavigationItemSelectedListener(this);
    }

    private void registerOnBackPressed() {
        // The callback is tied to this activity's lifecycle and starts enabled, so it takes every
        // back press while the activity is alive.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    // Disabling this callback before re-dispatching is required; otherwise the
                    // dispatcher would call this same callback again and back would loop instead
                    // of leaving the activity. It is enabled again for an activity that stays.
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                    setEnabled(true);
                }
            }
        });
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // CLEAR_TASK together with NEW_TASK empties the current task and starts the main menu as
        // its only activity, so back cannot return to earlier screens.
        if (id == R.id.nav_home) {
            Intent mainIntent = new Intent(getApplicationContext(), MainMenuOptionActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mainIntent);
        } else if (id == R.id.nav_settings) {
            // A missing configuration row, a null value or an empty string all mean no settings
            // password is set, and settings open directly.
            ConfigurationDTO settingsPasswordConfiguration = DatabaseHelper.getInstance().getConfigurationDbManager().getConfigurationByPropertyName(ConfigurationName.SETTINGSPASSWORDIDA);
            if (settingsPasswordConfiguration == null || settingsPasswordConfiguration.getPropertyValue() == null ||
                    "".equals(settingsPasswordConfiguration.getPropertyValue())) {
                // Can access settings menu without entering the password.
                Intent intent = new Intent(this, SettingsActivity.class);

                // Without a password the settings screen opens straight in edit mode, flagged as
                // reached from the drawer.
                intent.putExtra(SettingsActivity.PARAM_ACCESS_MODE, SettingsActivity.ACCESS_MODE_EDIT);
                intent.putExtra(SettingsPasswordDialog.PARAM_CALLED_FROM_NAVIGATION, true);
                startActivity(intent);
            } else {
                // Need to enter the password to access settings menu.

                SettingsPasswordDialog password = new SettingsPasswordDialog();
                Bundle args = new Bundle();
                args.putString(SettingsPasswordDialog.PARAM_TITLE, getString(R.string.txtSettingsMode));
                // The dialog receives the same drawer flag as the direct path; it is shown under
                // an empty fragment tag.
                args.putBoolean(SettingsPasswordDialog.PARAM_CALLED_FROM_NAVIGATION, true);
                password.setArguments(args);
                password.show(getSupportFragmentManager(), "");
            }
        } else if (id == R.id.nav_sync) {
            SynchronizeWorkerProcess synchronizeWorkerProcess = new SynchronizeWorkerProcess();
            // Each tap starts a new sync run with a fresh AsyncTaskManager and the web credentials
            // held by the application class.
            synchronizeWorkerProcess.callTestAndSyncWebService(NavigationActivity.this, new AsyncTaskManager(), ItemDispenseApp.getWebUserName(), ItemDispenseApp.getWebUserPassword());
        } else if (id == R.id.nav_sync_info) {
            Intent intent = new Intent(this, SynchronisationActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_logout) {
            Intent loginIntent = new Intent(getApplicationContext(), LogInActivity.class);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Periodic synchronization is stopped before the task is cleared and the login screen
            // starts.
            ItemDispenseApp.stopSynchronizationAlarmManager(this);

            startActivity(loginIntent);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning false leaves the tapped item unmarked as the selected item in the
        // NavigationView.
        return false;
    }

    /**
     * Looks up AppCompat's internal search text and close-button views by id and null-checks each
     * one, so a SearchView without either view is left unchanged.
     */
    public void setSearchViewAppearance(SearchView searchView) {
        EditText searchEditText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        if (searchEditText != null) {
            searchEditText.setHint(getString(R.string.searchHint));
            searchEditText.setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorSecondary));
        }

        ImageView closeButtonImage = searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
        if (closeButtonImage != null) {
            closeButtonImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.textColorWhite));
        }
    }

}
