package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.downloads;

/**
 * Listener a downloads row holds for its delete button; the row keeps it but never calls it.
 */
public interface DeleteDownloadClickListener {
}
