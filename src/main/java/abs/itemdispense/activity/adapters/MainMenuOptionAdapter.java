/*
 * Binds MenuOptionButton objects into rows of the given layout, each showing the option's image
 * and title. Options whose status is STATUS_DISABLED get grey text and a dimmed icon. getView
 * writes the disabled state back onto the option, and isEnabled reads it from there, so once its
 * row has been drawn a disabled option is no longer treated as clickable.
 */
package abs.itemdispense.activity.adapters;

import abs.itemdispense.R;
import abs.itemdispense.activity.MenuOptionButton;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class MainMenuOptionAdapter extends ArrayAdapter<MenuOptionButton> {
    private int layoutResourceId;
    private Context context;
    /**
     * The same list passed to the superclass; getItem, isEnabled and getView read it directly.
     */
    private List<MenuOptionButton> listOfButtons = null;

    public MainMenuOptionAdapter(Context context, int layoutResourceId, ArrayList<MenuOptionButton> listOfButtons) {
        super(context, layoutResourceId, listOfButtons);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.listOfButtons = listOfButtons;
    }
    @Override
    public MenuOptionButton getItem(int position) {
        return listOfButtons.get(position);
    }

    @Override
    public boolean isEnabled(int position) {
        // Reports the option's own enabled flag, which getView sets to false when the option's
        // status is disabled.
        return listOfButtons.get(position).isEnabled();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RecordHolder holder;

        if (row == null) {
            // The cast requires the context given to the constructor to be an Activity.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new RecordHolder();
            holder.itemText = row.findViewById(R.id.item_text);
            holder.itemImage = row.findViewById(R.id.item_image);
            row.setTag(holder);
        } else {
            holder = (RecordHolder) row.getTag();
        }
        MenuOptionButton menuOptionButton = listOfButtons.get(position);
        holder.itemImage.setImageDrawable(menuOptionButton.getButtonImage());
        holder.itemText.setText(menuOptionButton.getTitle().getText());
        if (menuOptionButton.getStatus() == MenuOptionButton.STATUS_DISABLED) {
            // The option itself is switched off, not just the row's look, so isEnabled stops the
            // list from accepting clicks on it.
            menuOptionButton.setEnabled(false);
            menuOptionButton.setClickable(false);
            menuOptionButton.setFocusable(false);
            holder.itemText.setTextColor(Color.LTGRAY);
            // Dim the icon of a disabled option
            Drawable buttonImage = menuOptionButton.getButtonImage();
            // mutate gives this drawable its own state, so an alpha of 70 out of 255 does not also
            // dim other drawables loaded from the same resource.
            buttonImage.mutate().setAlpha(70);
            holder.itemImage.setImageDrawable(buttonImage);
        } else {
            // Reset, so a recycled row of a disabled option does not leave this one grey.
            holder.itemText.setTextColor(ContextCompat.getColor(context, R.color.textColorBlack));
            Drawable buttonImage = menuOptionButton.getButtonImage();
            // Restores full opacity in case this option's drawable was dimmed on an earlier bind.
            buttonImage.mutate().setAlpha(255);
            holder.itemImage.setImageDrawable(buttonImage);
        }

        return row;
    }

    static class RecordHolder {
        TextView itemText;
        ImageView itemImage;
    }


}
