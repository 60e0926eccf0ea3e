package com.obmelia.drmagent.v2.internal;

import com.obmelia.drmagent.v2.internal.playback.PlaybackCallback;
import com.obmelia.drmagent.v2.subtitles.Subtitle;

/**
 	Forwards playback callbacks to the owning {@link DRMContentImpl}: the current position is read from the
 	content and subtitles are passed on to its listener, if one is set.
 */
final class PlaybackCallbackAdapter implements PlaybackCallback {
	final DRMContentImpl content;
	PlaybackCallbackAdapter( final DRMContentImpl content ) {
		this.content = content;
	}

	@Override
	public final long getCurrentTime() {
		return content.getPlaybackPosition();
	}

	@Override
	public final void subtitleAvailable(Subtitle subtitle) {
		// The listener is read twice; if another thread clears it between the two reads, the call
		// may throw NullPointerException.
		if ( content.contentListener != null ) {
			content.contentListener.subtitleAvailable( subtitle );
		}
	}
	
}
