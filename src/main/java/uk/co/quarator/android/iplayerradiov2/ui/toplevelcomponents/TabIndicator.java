/*
 * Lets a component be told which colour to draw its tab indicator in.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents;

public interface TabIndicator {
    void setTabIndicatorColour(int colour);
}
