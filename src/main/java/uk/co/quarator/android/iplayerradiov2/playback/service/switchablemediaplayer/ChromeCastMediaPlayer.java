/*
 * A retrying wrapper's internal media player that also reports whether a ChromeCast is attached.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.switchablemediaplayer;

import uk.co.quarator.android.iplayerradiov2.playback.service.RetryMediaPlayerWrapper;

public interface ChromeCastMediaPlayer extends RetryMediaPlayerWrapper.InternalMediaPlayer {
	boolean isChromeCastAttached();
}
