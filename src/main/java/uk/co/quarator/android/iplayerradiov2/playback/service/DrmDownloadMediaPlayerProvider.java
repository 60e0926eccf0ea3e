/*
 * Supplies a player for a downloaded item by asking its DownloadEntity on a background thread and
 * wrapping the result; context and url go unused.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service;

import android.content.Context;

import uk.co.quarator.android.media.MediaPlayerApi;
import uk.co.quarator.android.player.mediaplayer.PlayerException;
import uk.co.quarator.android.player.mediaplayer.PlayerProvider;
import uk.co.quarator.android.iplayerradiov2.downloads.model.DownloadEntity;

class DrmDownloadMediaPlayerProvider implements PlayerProvider {
	
	private final DownloadEntity downloadEntity;
	
	public DrmDownloadMediaPlayerProvider(DownloadEntity downloadEntity) {
		this.downloadEntity = downloadEntity;
	}

	@Override
	public MediaPlayerApi getMediaPlayer(Context context, String url) throws PlayerException {
		// Construction blocks for up to 10 seconds until the listener reports, and getMediaPlayer
		// throws PlayerException if no player arrived.
		final DrmDownloadMediaPlayerProvider$Accessor accessor = new DrmDownloadMediaPlayerProvider$Accessor(downloadEntity);		
		return accessor.getMediaPlayer();
	}
}
