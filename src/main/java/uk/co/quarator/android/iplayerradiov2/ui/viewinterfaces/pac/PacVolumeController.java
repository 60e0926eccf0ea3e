/*
 * Extends PlayerView; its nested PacVolumeListener takes volume changes as ints.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac;

import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.PlayerView;

public interface PacVolumeController extends PlayerView {

    public interface PacVolumeListener {

        /**
         * A no-op listener that callers can use in place of null, so they need no null check
         * before calling.
         */
        public static PacVolumeListener EMPTY = new PacVolumeListener() {
            @Override
            public void onVolumeChanged(int volume) {
                // Nothing to be done
            }
        };

        public void onVolumeChanged(int volume);
    }
}
