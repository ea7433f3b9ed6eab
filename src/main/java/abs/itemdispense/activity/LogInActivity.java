/*
 * Entry screen of the app. On each resume, updateUI restores the remember-me box and, when it is
 * on, the stored user name and password. The login button checks the input and the host, stores
 * the credentials and the remember-me choice in ItemDispenseApp, and then passes them to
 * SynchronizeWorkerProcess's test-and-sync call. The settings action opens SettingsActivity in
 * edit mode when no settings password is configured, and otherwise asks for that password in a
 * dialog. BaseActivity's return to the login skips this screen.
 */
package abs.itemdispense.activity;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.R;
import abs.itemdispense.dao.ConfigurationName;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.ConfigurationDTO;
import abs.itemdispense.dialogs.SettingsPasswordDialog;
import abs.itemdispense.util.CustomToast;
import abs.itemdispense.util.ToolbarUtil;
import abs.itemdispense.util.Utils;
import abs.itemdispense.webservice.AsyncTaskManager;
import abs.itemdispense.webservices.SynchronizeWorkerProcess;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Launcher screen: the user logs in with user and password; the login tests the connection,
 * synchronises and opens the main menu. Remember me fills both fields on the next start.
 */
public class LogInActivity extends BaseActivity {

    private EditText editUserName;
    private EditText editPassword;
    private CheckBox rememberMeCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in);
        ToolbarUtil.initToolbar(this);
        editUserName = findViewById(R.id.editUserName);
        editPassword = findViewById(R.id.editPassword);
        rememberMeCheckBox = findViewById(R.id.rememberMeCheckBox);
        TextView txtAppVersion = findViewById(R.id.txtAppVersion);
        txtAppVersion.setText(getString(R.string.txtAppVersion) + " " + ItemDispenseApp.retrieveInternalApplicationVersion(this));
        Button btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(view -> onClickBtnLogin());
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUI();
    }

    @Override
    public void updateUI() {
        // With remember me off the fields are left as they are, not cleared.
        boolean rememberMe = ItemDispenseApp.isRememberMe();
        rememberMeCheckBox.setChecked(rememberMe);
        if (rememberMe) {
            editUserName.setText(ItemDispenseApp.getWebUserName());
            editPassword.setText(ItemDispenseApp.getWebUserPassword());
        }
    }

    private void onClickBtnLogin() {
        // The user name is trimmed but the password is not, so leading or trailing spaces in a
        // password are kept.
        String userName = editUserName.getText().toString().trim();
        String password = editPassword.getText().toString();
        if (Utils.isEmptyString(userName) || Utils.isEmptyString(password)) {
            CustomToast.showLong(this, R.string.CODE_LOGIN_EMPTY_USER);
            return;
        }
        String host = ItemDispenseApp.getHostIP();
        // A host of "-1" is treated like an empty one. Both stop the login before any network
        // call.
        if (Utils.isEmptyString(host) || "-1".equals(host)) {
            CustomToast.showLong(this, R.string.CODE_LOGIN_EMPTY_HOST);
            return;
        }
        Utils.closeKeyboard(this);
        // The credentials and the remember-me choice are stored before the sync starts, so they
        // are kept whether or not the sync later succeeds.
        ItemDispenseApp.setWebUserName(userName);
        ItemDispenseApp.setWebUserPassword(password);
        ItemDispenseApp.setRememberMe(rememberMeCheckBox.isChecked());
        // A new AsyncTaskManager is created for each login attempt.
        new SynchronizeWorkerProcess().callTestAndSyncWebService(this, new AsyncTaskManager(), userName, password);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_login_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_settings) {
            return super.onOptionsItemSelected(item);
        }
        ConfigurationDTO settingsPassword = DatabaseHelper.getInstance().getConfigurationDbManager().getConfigurationByPropertyName(ConfigurationName.SETTINGSPASSWORDIDA);
        // A missing configuration row and an empty value both count as having no settings
        // password.
        if (settingsPassword == null || Utils.isEmptyString(settingsPassword.getPropertyValue())) {
            // Before the first sync no settings password is known, so the server can be set up.
            Intent intent = new Intent(this, SettingsActivity.class);
            // Edit mode is requested explicitly, because this path skips the password dialog
            // entirely.
            intent.putExtra(SettingsActivity.PARAM_ACCESS_MODE, SettingsActivity.ACCESS_MODE_EDIT);
            startActivity(intent);
        } else {
            SettingsPasswordDialog password = new SettingsPasswordDialog();
            Bundle args = new Bundle();
            args.putString(SettingsPasswordDialog.PARAM_TITLE, getString(R.string.txtSettingsMode));
            password.setArguments(args);
            // From here on the dialog handles the password; this method only shows it.
            password.show(getSupportFragmentManager(), "");
        }
        return true;
    }
}
