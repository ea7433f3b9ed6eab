/*
 * A non-cancelable dialog that shows a progress layout with one message line. The message is set
 * at construction and can be replaced later through setMessage.
 */
package abs.itemdispense.customviews;

import abs.itemdispense.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Custom MaterialThemed progress bar dialog
 */
public class MaterialProgressDialog extends AlertDialog {

    /**
     * Kept as a field so setMessage can change the text after the dialog is built.
     */
    private final TextView messageView;

    public MaterialProgressDialog(@NonNull Context context, @NonNull String message) {
        super(context);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View progressDialogView = layoutInflater.inflate(R.layout.progress_dialog, null);
        messageView = progressDialogView.findViewById(R.id.progress_dialog_message);

        messageView.setText(message);

        new MaterialAlertDialogBuilder(context)
                .setView(progressDialogView)
                .setCancelable(false)
                .create();

        setView(progressDialogView);
        // Together with the next line, this means neither the back button nor a tap outside
        // dismisses the dialog; it stays open until code closes it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * update dialog message
     * @param message
     */
    public void setMessage(@NonNull String message) {
        messageView.setText(message);
    }

}
