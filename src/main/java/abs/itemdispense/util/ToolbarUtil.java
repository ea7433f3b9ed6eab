/*
 * Installs an activity's nested inner MaterialToolbar as its action bar with edge-to-edge layout
 * and a black background. Titles are shown in a custom TextView inside the toolbar instead of the
 * built-in title.
 */
package abs.itemdispense.util;

import abs.itemdispense.R;

import android.graphics.Color;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.MaterialToolbar;

public class ToolbarUtil {

    private ToolbarUtil() {
        // private constructor
    }

    public static void initToolbar(AppCompatActivity activity) {
        MaterialToolbar toolbarV2 = activity.findViewById(R.id.toolbar).findViewById(R.id.inner_toolbar);

        activity.setSupportActionBar(toolbarV2);

        EdgeToEdgeUtils.enableEdgeToEdge(activity, toolbarV2);
        toolbarV2.setBackgroundColor(Color.BLACK);
        // Save title to put custom title
        CharSequence title = toolbarV2.getTitle();
        // The title is read before this call clears it and is then copied into the custom
        // TextView; swapping the order would copy null.
        activity.setTitle(null);
        TextView textView =  toolbarV2.findViewById(R.id.toolbarTitle);
        textView.setText(title);
    }

    /**
     * Writes only the custom TextView, which still shows text after initToolbar has cleared the
     * built-in title.
     */
    public static void setTitle(AppCompatActivity activity, String title) {
        MaterialToolbar toolbarV2 = activity.findViewById(R.id.toolbar).findViewById(R.id.inner_toolbar);
        TextView textView =  toolbarV2.findViewById(R.id.toolbarTitle);
        textView.setText(title);
    }
}
