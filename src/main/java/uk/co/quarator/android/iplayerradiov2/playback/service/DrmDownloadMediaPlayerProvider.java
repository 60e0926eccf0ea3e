package uk.co.quarator.android.iplayerradiov2.playback.service;

import android.content.Context;

import uk.co.quarator.android.media.player.ManagedMediaPlayer;
import uk.co.quarator.android.media.player.provider.MediaPlayerCreationException;
import uk.co.quarator.android.media.player.provider.MediaPlayerProvider;
import uk.co.quarator.android.iplayerradiov2.downloads.model.DownloadEntity;

class DrmDownloadMediaPlayerProvider implements MediaPlayerProvider {
	
	private final DownloadEntity downloadEntity;
	
	public DrmDownloadMediaPlayerProvider(DownloadEntity downloadEntity) {
		this.downloadEntity = downloadEntity;
	}

	@Override
	public ManagedMediaPlayer getMediaPlayer(Context context, String url) throws MediaPlayerCreationException {
		final DrmDownloadMediaPlayerProvider$Accessor accessor = new DrmDownloadMediaPlayerProvider$Accessor(downloadEntity);		
		return accessor.getMediaPlayer();
	}
}
