/*
 * Draws and updates the dot row for the slide screen. newInstance must run first, because it
 * stores the context and inflates the row that the other methods fill. initialize replaces every
 * dot for a new count. After that, selectPosition and each colour setter repaint all dots from the
 * stored position and colours, so the order of those calls does not change the final look.
 */
package abs.itemdispense.swipecomponents;

import abs.itemdispense.R;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

/**
 * A row of dots, one per slide; the dot of the slide shown is the selected one.
 */
public class DefaultIndicatorController implements IndicatorController {

    private Context context;
    private LinearLayout dotLayout;
    private int selectedIndicatorColor;
    private int unselectedIndicatorColor;
    /**
     * Kept so that rebuilding the dots or changing a colour leaves the same dot selected; it
     * starts at 0.
     */
    private int currentPosition;

    @Override
    public View newInstance(Context context) {
        this.context = context;
        // Inflated without a parent; the caller adds the returned view to its own container.
        dotLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.default_indicator, null);
        return dotLayout;
    }

    @Override
    public void initialize(int numberOfIndicator) {
        dotLayout.removeAllViews();
        for (int i = 0; i < numberOfIndicator; i++) {
            dotLayout.addView(new ImageView(context));
        }
        // Paints the new dots straight away instead of leaving them without a drawable until the
        // next page change.
        selectPosition(currentPosition);
    }

    @Override
    public void selectPosition(int position) {
        currentPosition = position;
        for (int i = 0; i < dotLayout.getChildCount(); i++) {
            // A position outside the dots, such as -1 or the dot count, leaves every dot
            // unselected.
            boolean selected = i == position;
            ImageView dot = (ImageView) dotLayout.getChildAt(i);
            dot.setImageDrawable(ContextCompat.getDrawable(context, selected ? R.drawable.indicator_dot_white : R.drawable.indicator_dot_grey));
            int color = selected ? selectedIndicatorColor : unselectedIndicatorColor;
            // A colour of 0 counts as not set, so the dot keeps its drawable's own colour.
            if (color != 0) {
                dot.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    @Override
    public void setSelectedIndicatorColor(int selectedIndicatorColor) {
        this.selectedIndicatorColor = selectedIndicatorColor;
        // Repaints at once, so the new colour appears without waiting for a page change.
        selectPosition(currentPosition);
    }

    @Override
    public void setUnselectedIndicatorColor(int unselectedIndicatorColor) {
        this.unselectedIndicatorColor = unselectedIndicatorColor;
        selectPosition(currentPosition);
    }
}
