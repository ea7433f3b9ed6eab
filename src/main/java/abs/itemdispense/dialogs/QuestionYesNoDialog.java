/*
 * Asks a yes/no question, with the title and message taken from the fragment arguments, and
 * reports the answer to the hosting activity. onCreateDialog captures the activity, and each
 * button handler casts it to QuestionYesNoDialogListener, calls actionYes or actionNo, and then
 * dismisses. A host that does not implement the interface gets a ClassCastException on the first
 * click.
 */
package abs.itemdispense.dialogs;

import abs.itemdispense.R;

import android.app.Activity;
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

public class QuestionYesNoDialog extends DialogFragment {

    public static final String PARAM_TITLE = "PARAM_TITLE";
    public static final String PARAM_MESSAGE = "PARAM_MESSAGE";

    /**
     * Captured in onCreateDialog so that the click handlers can cast it without calling
     * requireActivity again.
     */
    private Activity activity;
    private Button btnYes, btnNo;
    private String title;
    private String message;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        activity = requireActivity();

        Bundle args = getArguments();
        // Without arguments, title and message stay null and their TextViews show empty text.
        if (args != null) {
            title = args.getString(PARAM_TITLE);
            message = args.getString(PARAM_MESSAGE);
        }

        // The parent is null because setView on the builder attaches the inflated view.
        View v = requireActivity().getLayoutInflater().inflate(R.layout.dialog_question_yes_no, null);
        initComponents(v);
        initListeners();

        AlertDialog dialog= new MaterialAlertDialogBuilder(requireContext())
                .setView(v)
                .create();
        // The dialog cannot be cancelled, so every close goes through actionYes or actionNo. The
        // fragment's flag is set, as the fragment passes it on to its dialog.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private void initListeners() {
        btnYes.setOnClickListener((view->onClickBtnYes()));
        btnNo.setOnClickListener((view->onClickBtnNo()));
    }

    private void initComponents(View v) {

        TextView txtTitle = v.findViewById(R.id.txtTitle);
        TextView txtMessage = v.findViewById(R.id.txtMessageYesNo);
        txtTitle.setText(title);
        txtMessage.setText(message);

        btnYes = v.findViewById(R.id.btnY);
        btnNo = v.findViewById(R.id.btnN);
    }

    private void onClickBtnNo() {
        ((QuestionYesNoDialogListener) activity).actionNo();
        dismiss();
    }

    private void onClickBtnYes() {
        ((QuestionYesNoDialogListener) activity).actionYes();
        dismiss();
    }

    /**
     * The host activity must implement this, because the click handlers cast to it without a type
     * check.
     */
    public interface QuestionYesNoDialogListener {
        void actionYes();
        void actionNo();
    }
}
