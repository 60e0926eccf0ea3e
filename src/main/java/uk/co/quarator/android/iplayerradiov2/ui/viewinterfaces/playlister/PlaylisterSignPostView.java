/*
 * The view holds one dialog listener, and both of its buttons report to it.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.playlister;

/**
 * Sign post pointing to Playlister on the web, with a not-now button.
 */
public interface PlaylisterSignPostView {

    void setDialogListener(SignPostDialogListener dialogListener);
}
