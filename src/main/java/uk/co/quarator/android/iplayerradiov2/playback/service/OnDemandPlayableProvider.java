/*
 * Resolves an on-demand programme into a playable item for the player. When the download manager
 * holds a ready download, it hands back a provider that builds a DRM player for local playback.
 * Otherwise it asks the media loader for the programme version's playlist URL and streaming
 * format. Every outcome reaches the caller's OnPlayableReceivedListener: an item, a failure, a
 * forbidden result or an expiry.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.UrlUtils;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadHandle;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadManager;
import uk.co.quarator.android.iplayerradiov2.mediaselection.StreamingFormat;
import uk.co.quarator.android.iplayerradiov2.mediaselection.MediaLoader;
import uk.co.quarator.android.iplayerradiov2.mediaselection.errors.ForbiddenMediaException;
import uk.co.quarator.android.iplayerradiov2.mediaselection.errors.MediaSelectorException;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeVersionId;
import uk.co.quarator.android.media.MediaPlayerApi;
import uk.co.quarator.android.player.mediaplayer.PlayerProvider;

class OnDemandPlayableProvider implements MediaPlayer.PlayableProvider {
	
	@SuppressWarnings("unused")
	private static final String TAG = OnDemandPlayableProvider.class.getSimpleName();
	private final ProgrammeId programmeId;
	private final ProgrammeVersionId vpid;
	/**
	 * Loader that resolves the programme version id into a playlist URL and streaming format.
	 */
	private MediaLoader iprMediaSelector;
	private final PlayableId playableId;
	private final DownloadManager downloadManager;
	
	public OnDemandPlayableProvider(ProgrammeId programmeId, ProgrammeVersionId vpid, DownloadManager downloadManager, MediaLoader iprMediaSelector) {
		
		this.programmeId = programmeId;
		this.vpid = vpid;
		this.downloadManager = downloadManager;
		this.iprMediaSelector = iprMediaSelector;
		// The playable id comes from the programme id, not the version id, so it matches downloads
		// and stop events keyed by programme.
		this.playableId = new PlayableId(programmeId);
	}

	@Override
	public void requestPlayable(final MediaPlayer.OnPlayableReceivedListener listener) {
		// Downloads are looked up by the programme id string. A missing or not-yet-ready download
		// falls through to streaming.
		DownloadHandle downloadItem = downloadManager.getDownloadItem(programmeId.stringValue());
		
		// A downloaded programme is played locally through the DRM player
		if(downloadItem != null && downloadItem.isReady()) {
			listener.onPlayableReceived(
					BBCiPlayerRadioPlayableItem.createProvidedMediaPlayer(
							programmeId.stringValue(),
							new PlayerProvider() {
								
								@Override
								public MediaPlayerApi getMediaPlayer(Context context, String expectedUrl) {
									// The DRM player is built only when the player provider is
									// asked for one, using the context passed in at that point.
									final DrmV3SmpMediaPlayer player = new DrmV3SmpMediaPlayer(programmeId, context);
									
									player.setOnErrorListener(new MediaPlayerApi.ErrorListener() {
										@Override
										public boolean onError(int errorCode, int extra) {
											// The error code is used as an index into the
											// ErrorCode values, so it must lie in that range. Only
											// EXPIRED is reported, as a playlist expiry.
											if(DrmV3SmpMediaPlayer.ErrorCode.values()[errorCode] == DrmV3SmpMediaPlayer.ErrorCode.EXPIRED) {
												listener.onPlayListExpired();
											}

											// Returns false for every code, including expiry.
											return false;
										}
									});
									
									return player;
								}
								
							}
					)
			);
			
		} else {
			requestUrlThroughMediaSelector(listener);
		}
	}
	
	private void requestUrlThroughMediaSelector(final MediaPlayer.OnPlayableReceivedListener listener) {
		// Only the version id is sent to the loader; the programme id is kept for the item that is
		// built from the result.
		iprMediaSelector.load(vpid, new MediaLoader.LoadCallback() {
			
			@Override
			public void onSuccess(String playlistUrl, StreamingFormat mediaFormat) {
				try {
					// A playlist URL that UrlUtils cannot convert raises BaseDataException, which
					// is reported as a playlist failure.
					listener.onPlayableReceived(BBCiPlayerRadioPlayableItem.createOnDemand(programmeId, UrlUtils.toUrl(playlistUrl), mediaFormat));
				} catch (BaseDataException e) {
					listener.onRetrievePlaylistFailed();
				}
			}
			
			@Override
			public void onError(MediaSelectorException error) {
				// A forbidden error is reported separately; every other selector error counts as a
				// general failure.
				if(error instanceof ForbiddenMediaException) {
					listener.onRetrievePlaylistForbidden();
				} else {
					listener.onRetrievePlaylistFailed();
				}
			}
			
			@Override
			public void onExpired(MediaSelectorException error) {
				// Expiry from the selector is reported the same way as the downloaded DRM player's
				// EXPIRED error.
				listener.onPlayListExpired();
			}
		});
	}

	@Override
	public PlayableId getPlayableId() {
		return playableId;
	}

}
