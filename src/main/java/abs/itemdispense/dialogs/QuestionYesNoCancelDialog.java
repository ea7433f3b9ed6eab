/*
 * Asks a yes/no/cancel question, with the title and message taken from the fragment arguments, and
 * reports the pressed button to the hosting activity. The activity is captured in onCreateDialog
 * and cast to QuestionYesNoCancelDialogListener on each click, so the host must implement that
 * interface or the click throws ClassCastException. Each handler calls the activity first and then
 * dismisses.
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

public class QuestionYesNoCancelDialog extends DialogFragment {

    public static final String PARAM_TITLE = "PARAM_TITLE";
    public static final String PARAM_MESSAGE = "PARAM_MESSAGE";

    private String title;
    /**
     * Protected, unlike title, so subclasses can read the message taken from the arguments.
     */
    protected String message;

    /**
     * Set in onCreateDialog, which runs before any button can be clicked, so the click handlers
     * see it filled.
     */
    private Activity activity;

    private Button btnYes, btnNo, btnCancel;

    /**
     * Implemented by the host activity; each button click calls the one matching method.
     */
    public interface QuestionYesNoCancelDialogListener {
        void actionYesQYNC(); //QYNC = QuestionYesNoCancel
        void actionNoQYNC();
        void actionCancelQYNC();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        activity = requireActivity();

        Bundle args = getArguments();
        // Missing arguments leave title and message null, and TextView shows null as empty text.
        if (args != null) {
            title = args.getString(PARAM_TITLE);
            message = args.getString(PARAM_MESSAGE);
        }

        // The parent is null because setView on the builder attaches the inflated view.
        View v = requireActivity().getLayoutInflater().inflate(R.layout.dialog_question_yes_no_cancel, null);
        initComponents(v);
        initListeners();

        AlertDialog dialog= new MaterialAlertDialogBuilder(requireContext())
                .setView(v)
                .create();
        // Back press and outside touches are blocked, so one of the three buttons is always what
        // closes the dialog. The fragment's flag is set, as the fragment passes it on to its dialog.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private void initComponents(View v) {
        TextView txtTitle = v.findViewById(R.id.txtTitle);
        TextView txtMessage = v.findViewById(R.id.txtMessageYesNo);
        txtTitle.setText(title);
        txtMessage.setText(message);

        btnYes = v.findViewById(R.id.btnY);
        btnNo = v.findViewById(R.id.btnN);
        btnCancel = v.findViewById(R.id.btnC);
    }

    private void initListeners() {
        // Each listener only forwards to a handler, and all three handlers follow the same
        // callback-then-dismiss order.
        btnYes.setOnClickListener((view->onClickBtnYes()));
        btnNo.setOnClickListener((view->onClickBtnNo()));
        btnCancel.setOnClickListener((view->onClickBtnCancel()));
    }

    private void onClickBtnYes() {
        ((QuestionYesNoCancelDialogListener) activity).actionYesQYNC(); //QYNC = QuestionYesNoCancel
        dismiss();
    }

    private void onClickBtnCancel() {
        ((QuestionYesNoCancelDialogListener) activity).actionCancelQYNC(); //QYNC = QuestionYesNoCancel
        dismiss();
    }

    private void onClickBtnNo() {
        ((QuestionYesNoCancelDialogListener) activity).actionNoQYNC(); //QYNC = QuestionYesNoCancel
        dismiss();
    }

}
