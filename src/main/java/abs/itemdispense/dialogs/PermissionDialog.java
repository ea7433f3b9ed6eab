/*
 * Shows a dialog that puts a permission name into its title and into the fourth instruction step,
 * and closes only through its OK button. The name is read from the fragment arguments before the
 * view is built, because initComponents formats it into both strings.
 */
package abs.itemdispense.dialogs;

import abs.itemdispense.R;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class PermissionDialog extends DialogFragment {

    public static final String PARAM_PERMISSION_NAME= "PARAM_PERMISSION_NAME";

    private String permissionName;

    private Button btnOk;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        Bundle args = getArguments();
        // With no arguments, permissionName stays null, and null is passed to both format strings.
        if (args != null) {
            permissionName = args.getString(PARAM_PERMISSION_NAME);
        }

        // The parent is null because setView on the builder attaches the inflated view.
        View v = requireActivity().getLayoutInflater().inflate(R.layout.dialog_permission, null);
        initComponents(v);
        initListeners();

        AlertDialog dialog= new MaterialAlertDialogBuilder(requireContext())
                .setView(v)
                .create();
        // Back press is blocked through the fragment's flag and outside touches through the
        // dialog's flag, so only OK closes it.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private void initListeners() {
        btnOk.setOnClickListener((view-> dismiss()));
    }

    private void initComponents(View v) {
        TextView txtTitle = v.findViewById(R.id.txtTitle);
        TextView txtPoint4 = v.findViewById(R.id.txtPoint4);
        btnOk = v.findViewById(R.id.btnOk);

        txtTitle.setText(getString(R.string.msgRaPermission, permissionName));
        // Step 4 is parsed as HTML, so markup in the resource string or in the permission name is
        // rendered.
        txtPoint4.setText(HtmlCompat.fromHtml(getString(R.string.msgPermissionStep4, permissionName), HtmlCompat.FROM_HTML_MODE_LEGACY));
    }

}
