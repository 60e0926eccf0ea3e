/*
 * There is one callback per button, and neither takes arguments.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.playlister;

/**
 * Told which button of the Playlister sign post was pressed.
 */
public interface SignPostDialogListener {

    void onVisitWebClicked();

    void onNotNowClicked();
}
