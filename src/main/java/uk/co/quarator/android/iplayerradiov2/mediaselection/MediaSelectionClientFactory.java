/*
 * Maps a StreamQuality to the target Bitrate that MediaSelectorStreams uses when it picks a
 * streaming DASH media.
 */
package uk.co.quarator.android.iplayerradiov2.mediaselection;

import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings.download.StreamQuality;

public interface MediaSelectionClientFactory {

    public Bitrate streamBitrateFor(StreamQuality quality);

}
