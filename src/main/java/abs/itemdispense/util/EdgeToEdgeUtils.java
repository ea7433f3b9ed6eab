/*
 * On API levels above 34, lets an activity draw behind the system bars with light bar icons, then
 * pushes the given view below the status bar with a top margin, and optionally pads a
 * NavigationView on its left by the system bar inset. Each inset listener recomputes from the
 * current insets on every dispatch and returns them unchanged, so child views still receive them.
 */
package abs.itemdispense.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.material.navigation.NavigationView;

public final class EdgeToEdgeUtils {

    private EdgeToEdgeUtils() {
    }

    public static void enableEdgeToEdge(Activity activity, View backgroundView) {
        if (Build.VERSION.SDK_INT > 34) {
            final Window window = activity.getWindow();
            WindowCompat.setDecorFitsSystemWindows(window, false);
            WindowInsetsControllerCompat windowInsetsController =
                    new WindowInsetsControllerCompat(window, window.getDecorView());
            // False selects light icons, which suit the black background this class sets behind
            // the toolbar.
            windowInsetsController.setAppearanceLightStatusBars(false);
            windowInsetsController.setAppearanceLightNavigationBars(false);
            applyToolbarInsets(backgroundView);
        }
    }

    public static void enableEdgeToEdgeForNavigation(Activity activity, View backgroundView,
                                                     NavigationView navigationView) {
        if (Build.VERSION.SDK_INT > 34) {
            enableEdgeToEdge(activity, backgroundView);
            applyInsetsToNavigationView(navigationView);
        }
    }

    /**
     * Public and not version-gated, so calling it directly applies the margin on any API level.
     */
    public static void applyToolbarInsets(final View toolbar) {
        toolbar.setFitsSystemWindows(false);

        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (view, insets) -> {
            int top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;

            // The cast requires the view's layout params to be margin-capable, otherwise a
            // ClassCastException is thrown at dispatch. The margin is assigned, not added, so
            // repeated dispatches do not stack: a 24 px status bar gives topMargin 24 each time.
            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            layoutParams.topMargin = top;
            view.setLayoutParams(layoutParams);

            View webView = (View) view.getParent();
            webView.setBackgroundColor(Color.BLACK);

            return insets;
        });

        // Asks for an inset dispatch now so the listener runs without waiting for the next one.
        ViewCompat.requestApplyInsets(toolbar);
    }

    private static void applyInsetsToNavigationView(NavigationView navigationView) {
        // The inset is added to the padding the view had before any dispatch, so a repeated
        // dispatch does not add it again.
        final int paddingLeft = navigationView.getPaddingLeft();
        ViewCompat.setOnApplyWindowInsetsListener(navigationView, (view, insets) -> {
            Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(
                    paddingLeft + systemBarsInsets.left,
                    view.getPaddingTop(),
                    view.getPaddingRight(),
                    view.getPaddingBottom()
            );
            return insets;
        });
    }
}
