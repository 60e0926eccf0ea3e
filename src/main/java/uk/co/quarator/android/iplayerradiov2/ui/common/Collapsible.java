/*
 * Contract for objects that can say whether they may collapse, and collapse.
 */
package uk.co.quarator.android.iplayerradiov2.ui.common;

public interface Collapsible {
    boolean canCollapse();

    void collapse();
}
