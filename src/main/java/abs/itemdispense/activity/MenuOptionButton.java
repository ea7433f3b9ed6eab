package abs.itemdispense.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * One option of the main menu grid: its icon, its title and its status (STATUS_DISABLED greys it
 * out and blocks it).
 */
public class MenuOptionButton extends LinearLayout {

    /**
     * These are the status values passed to the constructor; any other value is kept as given.
     */
    public static final int STATUS_ENABLED = 1;
    public static final int STATUS_DISABLED = 2;

    private final Drawable buttonImage;
    private final TextView title;
    private final int status;

    public MenuOptionButton(Context context, int imageResId, int titleResId, int status) {
        super(context);
        // The icon is resolved once per button, and the menu builds a new set of buttons on every
        // update.
        this.buttonImage = ContextCompat.getDrawable(context, imageResId);
        // The title is a TextView that is never added to this layout; it only carries the text for
        // whatever shows the option.
        this.title = new TextView(context);
        this.title.setText(titleResId);
        this.status = status;
    }

    public Drawable getButtonImage() {
        return buttonImage;
    }

    public TextView getTitle() {
        return title;
    }

    public int getStatus() {
        return status;
    }
}
