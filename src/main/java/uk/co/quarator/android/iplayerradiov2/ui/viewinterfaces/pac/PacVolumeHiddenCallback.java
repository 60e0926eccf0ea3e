/*
 * Callback that runs when the volume control is hidden.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac;

public interface PacVolumeHiddenCallback {
    /**
     * A no-op instance for callers that need no hide action, which avoids passing null.
     */
    PacVolumeHiddenCallback EMPTY = new PacVolumeHiddenCallback() {
        @Override
        public void onVolumeHidden() {
            // Nothing to be done
        }
    };

    void onVolumeHidden();
}
