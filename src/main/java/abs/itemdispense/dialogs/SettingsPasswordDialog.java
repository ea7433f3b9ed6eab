/*
 * Gates the settings screen behind a mode choice. View mode opens SettingsActivity read-only
 * without checking any text. Edit mode opens it for editing only when the trimmed input equals the
 * password stored in the configuration table; otherwise a toast is shown and the dialog stays
 * open. Switching the radio buttons enables or clears the password field, and the
 * calledFromNavigation flag from the arguments is passed on to SettingsActivity in both modes.
 */
package abs.itemdispense.dialogs;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.R;
import abs.itemdispense.activity.SettingsActivity;
import abs.itemdispense.dao.ConfigurationName;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.ConfigurationDTO;
import abs.itemdispense.util.CustomToast;
import abs.itemdispense.util.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class SettingsPasswordDialog extends DialogFragment {

    public static final String PARAM_TITLE = "PARAM_TITLE";
    /**
     * Used both as an argument key and as the intent extra key for SettingsActivity, so both ends
     * share this string.
     */
    public static final String PARAM_CALLED_FROM_NAVIGATION = "calledFromNavigation";

    private String title;
    /**
     * Stays false unless the argument is present.
     */
    private boolean isCalledFromNavigation;
    private Activity activity;
    /**
     * A reference to this fragment, used by the click handlers to reach the dialog window and to
     * dismiss.
     */
    private DialogFragment thisFragment;

    private Button btnOk, btnCancel;
    private EditText editPassword;
    private RadioButton radioEditMode;
    private RadioButton radioViewMode;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        thisFragment = this;
        activity = requireActivity();

        Bundle args = getArguments();
        if (args != null) {
            title = args.getString(PARAM_TITLE);
            // The flag is read only when the key exists; otherwise the false default is kept.
            if(args.containsKey(PARAM_CALLED_FROM_NAVIGATION)){
                isCalledFromNavigation = args.getBoolean(PARAM_CALLED_FROM_NAVIGATION);
            }
        }

        View v = requireActivity().getLayoutInflater().inflate(R.layout.dialog_settings_password, null);

        initComponents(v);

        initListeners();

        AlertDialog dialog = new MaterialAlertDialogBuilder(requireContext())
                .setView(v)
                .create();

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private void initListeners() {
        radioViewMode.setOnClickListener((view -> onClickRadioViewMode()));
        radioEditMode.setOnClickListener((view -> onClickRadioEditMode()));
        btnOk.setOnClickListener((view -> onClickBtnYes()));
        btnCancel.setOnClickListener((view -> onClickBtnCancel()));
    }

    private void initComponents(View v) {

        TextView txtTitle = v.findViewById(R.id.txtTitle);
        txtTitle.setText(title);

        radioViewMode = v.findViewById(R.id.radioViewMode);
        radioEditMode = v.findViewById(R.id.radioEditMode);

        editPassword = v.findViewById(R.id.passwordSettings);
        // The field starts enabled only if the layout has the edit radio checked at first.
        editPassword.setEnabled(radioEditMode.isChecked());

        btnOk = v.findViewById(R.id.btnQYes);
        btnCancel = v.findViewById(R.id.btnQNo);
    }

    private void onClickBtnCancel() {
        // Clears the typed text and hides the soft keyboard before dismissing.
        editPassword.setEnabled(false);
        editPassword.setText(null);
        thisFragment.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        thisFragment.dismiss();
    }

    private void onClickBtnYes() {

        if (radioViewMode.isChecked()) {

            // In view mode the typed text is ignored and SettingsActivity opens read-only
            // (ACCESS_MODE_VIEW). The current activity stays open behind it.
            dismiss();
            Intent intent = new Intent(activity, SettingsActivity.class);
            intent.putExtra(SettingsActivity.PARAM_ACCESS_MODE, SettingsActivity.ACCESS_MODE_VIEW);
            intent.putExtra(PARAM_CALLED_FROM_NAVIGATION, isCalledFromNavigation);

            startActivity(intent);
        } else {
            // password stays empty unless a host IP is set and the configuration row has a value.
            // An empty password never passes the check below, so with no IP, edit mode always ends
            // in the invalid-password toast.
            String password = "";
            String ip = ItemDispenseApp.getHostIP();
            ConfigurationDTO ss = null;
            if (ip != null && !"".equals(ip)) {
                ss = DatabaseHelper.getInstance().getConfigurationDbManager().getConfigurationByPropertyName(ConfigurationName.SETTINGSPASSWORDIDA);
                if (ss != null && ss.getPropertyValue() != null) {
                    password = ss.getPropertyValue();
                }
            }
            // Only the input is trimmed: a typed " abc " matches a stored "abc", but a stored "
            // abc" never matches.
            if (!"".equals(password) && editPassword.getText().toString().trim().equals(password)) {

                Dialog dialog = thisFragment.getDialog();
                // The keyboard is hidden before dismiss, while the dialog window still exists.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                dismiss();
                Intent intent = new Intent(activity, SettingsActivity.class);
                intent.putExtra(SettingsActivity.PARAM_ACCESS_MODE, SettingsActivity.ACCESS_MODE_EDIT);
                intent.putExtra(PARAM_CALLED_FROM_NAVIGATION, isCalledFromNavigation);
                startActivity(intent);
                // In edit mode the calling activity finishes after the editable settings screen
                // starts.
                requireActivity().finish();
            } else {
                CustomToast.showLong(activity, R.string.msgInvalidPassword);
            }
        }
    }

    private void onClickRadioEditMode() {
        editPassword.setEnabled(true);
        editPassword.requestFocus();
        // The keyboard is forced open so that the user can type at once after choosing edit mode.
        Utils.showKeyboardForced(requireActivity());
    }

    private void onClickRadioViewMode() {
        editPassword.setEnabled(false);
        // The text is cleared, so switching back to edit mode starts with an empty field.
        editPassword.setText(null);
        thisFragment.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
}
