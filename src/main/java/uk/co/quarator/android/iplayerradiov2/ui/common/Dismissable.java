/*
 * Contract for objects that can say whether they may be dismissed, and dismiss.
 */
package uk.co.quarator.android.iplayerradiov2.ui.common;

public interface Dismissable {
    boolean canDismiss();

    void dismiss();
}
