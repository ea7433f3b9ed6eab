/*
 * Lets an implementer report a default background color and accept a new one.
 */
package abs.itemdispense.swipecomponents;

public interface ISlideBackgroundColorHolder {

    int getDefaultBackgroundColor();

    void setBackgroundColor(int color);
}
