/*
 * Page indicator contract: newInstance builds its view, initialize takes the count, selectPosition
 * marks one, setters set colors.
 */
package abs.itemdispense.swipecomponents;

import android.content.Context;
import android.view.View;

public interface IndicatorController {
    void initialize(int numberOfIndicator);

    void selectPosition(int position);

    View newInstance(Context context);

    void setSelectedIndicatorColor(int selectedIndicatorColor);

    void setUnselectedIndicatorColor(int unselectedIndicatorColor);
}
