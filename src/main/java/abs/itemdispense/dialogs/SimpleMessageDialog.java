/*
 * Shows a title and a message with a single OK button that only dismisses; back press and outside
 * touches do not close it.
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
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class SimpleMessageDialog extends DialogFragment {

    /**
     * These keys are private, unlike the same keys in the question dialogs, so only this class can
     * refer to them.
     */
    private static final String PARAM_TITLE = "PARAM_TITLE";
    private static final String PARAM_MESSAGE = "PARAM_MESSAGE";

    private String title;
    /**
     * Protected, so subclasses can read the message taken from the arguments.
     */
    protected String message;

    private Button btnOk;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        Bundle args = getArguments();
        // Without arguments, title and message stay null and show as empty text.
        if (args != null) {
            title = args.getString(PARAM_TITLE);
            message = args.getString(PARAM_MESSAGE);
        }

        // The parent is null because setView on the builder attaches the inflated view.
        View v = requireActivity().getLayoutInflater().inflate(R.layout.dialog_message_box, null);
        initComponents(v);
        initListeners();

        AlertDialog dialog= new MaterialAlertDialogBuilder(requireContext())
                .setView(v)
                .create();
        // Back press is blocked through the fragment's flag and outside touches through the
        // dialog's flag.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private void initListeners() {
        btnOk.setOnClickListener((view -> dismiss()));
    }

    private void initComponents(View v) {
        TextView txtTitle = v.findViewById(R.id.txtTitle);
        TextView txtMessage = v.findViewById(R.id.txtMessageYesNo);
        txtTitle.setText(title);
        txtMessage.setText(message);

        // The OK button is the view with id btnY in dialog_message_box.
        btnOk = v.findViewById(R.id.btnY);
    }
}
