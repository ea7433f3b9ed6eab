/*
 * Builds TableLayout rows and text cells in code. Rows fill the parent's width and wrap their
 * height. Cells take a share of the row width by weight, wrap text over several lines and use a
 * given text appearance, with an optional colour.
 */
package abs.itemdispense.util;

import android.content.Context;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

/**
 * Util class for Basic Views creation (TableRow, TextView, etc.)
 */
public class UIFactory {

    private UIFactory() {
        //Static class
    }

    public static final TableRow createTableRow(Context context) {
        TableRow tr = new TableRow(context);
        tr.setLayoutParams(new TableRow.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT));
        return tr;
    }

    public static final TextView createTextViewForTableRow(Context context, String msg, int style, float weight) {
        TextView tv = new TextView(context);
        tv.setText(msg);
        tv.setSingleLine(false);
        // A width of 0 plus a weight makes the row split its width by weights; cells weighted 1
        // and 2 get one third and two thirds.
        tv.setLayoutParams(new TableRow.LayoutParams(
                0,
                TableLayout.LayoutParams.WRAP_CONTENT,
                weight));
        TextViewCompat.setTextAppearance(tv, style);
        return tv;
    }

    public static final TextView createTextViewForTableRow(Context context, String msg, int style, float weight, int textColor) {
        TextView tv = new TextView(context);
        tv.setText(msg);
        tv.setSingleLine(false);
        tv.setLayoutParams(new TableRow.LayoutParams(
                0,
                TableLayout.LayoutParams.WRAP_CONTENT,
                weight));
        TextViewCompat.setTextAppearance(tv, style);
        // textColor is a colour resource ID resolved through the context, not a packed colour
        // value.
        tv.setTextColor(ContextCompat.getColor(context, textColor));
        return tv;
    }

}
