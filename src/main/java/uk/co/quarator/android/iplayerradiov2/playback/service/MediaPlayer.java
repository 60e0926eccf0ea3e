/*
 * Adds a provider-driven source to the shared controls: a PlayableProvider fetches the item
 * asynchronously and reports it through OnPlayableReceivedListener, or reports a failed, forbidden
 * or expired outcome.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service;

import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;

public interface MediaPlayer extends MediaControls {

	interface PlayableProvider {
		void requestPlayable(OnPlayableReceivedListener onPlayableReceivedListener);
		PlayableId getPlayableId();
	}
	
	public interface OnPlayableReceivedListener {
		void onPlayableReceived(BBCiPlayerRadioPlayableItem playableItem);
		void onRetrievePlaylistFailed();
		void onRetrievePlaylistForbidden();
		void onPlayListExpired();
	}

	void setPlayable(PlayableProvider provider);
	void release();

}
