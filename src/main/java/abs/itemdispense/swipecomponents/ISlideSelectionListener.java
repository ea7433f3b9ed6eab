/*
 * Callback pair an implementer receives when its slide becomes selected or deselected.
 */
package abs.itemdispense.swipecomponents;

public interface ISlideSelectionListener {
    void onSlideSelected();

    void onSlideDeselected();
}
