/*
 * A playable podcast episode. Its URL is the local file of a completed download for the media id,
 * or the episode's network link otherwise. The URL lookup and the network-usage check both connect
 * to the download queue through a one-shot helper. The helper posts the check to the caller's
 * handler once connected, then disconnects. Equality and hashing use the episode link.
 */
package uk.co.quarator.android.iplayerradio.podcasts;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import co.uk.miraria.downloader.Download;
import co.uk.miraria.downloader.DownloadAsset;

import java.io.File;

import uk.co.quarator.android.iplayerradio.downloads.DownloadAssetKeys;
import uk.co.quarator.android.iplayerradio.downloads.model.BBCiPlayerRadioDownloadQueueWrapper;
import uk.co.quarator.android.iplayerradio.model.podcasts.PodcastEpisode;
import uk.co.quarator.android.iplayerradio.nativeplayerhls.MetaDataImpl;
import uk.co.quarator.android.iplayerradio.nativeplayerhls.Playable;

public final class NetworkPodcastPlayable implements Playable {

	protected static final String TAG = NetworkPodcastPlayable.class.getName();

	private final String mName;
	private final String mUrl;
	private final String mFeedTitle;
	private final String mMediaId;
	private Playable.MetaData mMetaData;
	private Context mContext;


	NetworkPodcastPlayable(PodcastEpisode episode, String mediaId, String feedTitle, Context context) {
		// Keeps the application context, so the asynchronous queue connections hold no Activity.
		this.mContext = context.getApplicationContext();
		this.mName = episode.getTitle();
		this.mUrl = episode.getLink();
		this.mFeedTitle = feedTitle;
		this.mMediaId = mediaId;
		createMetaData();
	}

	private void createMetaData() {

		final boolean OnDemandDownload = true;
		final boolean OnDemandClip = false;
		final boolean isPodcast = true;
		// Marks the episode as an on-demand download, not a clip, and as a podcast. The first
		// three metadata values are null.
		mMetaData = new MetaDataImpl(null, null, null, OnDemandDownload, OnDemandClip, isPodcast);

	}

	@Override
	public void getUrlAsync(final Playable.UrlReceiver receiver) {

		final OnDownloadConnectedOneShot task = new OnDownloadConnectedOneShot() {
			@Override
			protected void run(BBCiPlayerRadioDownloadQueueWrapper queueHelper) {
				final Download download = queueHelper.getClient().getDownload(mMediaId);
				// A completed download is played from its audio asset's file, converted to a file
				// URI. An unfinished or missing download streams the link instead.
				if (download != null && download.isCompleted()) {
					final DownloadAsset asset = download.getAssetById(DownloadAssetKeys.audio_file.name());
					final File file = new File(asset.getFile());
					final String mp3FileUrl = Uri.fromFile(file).toString();
					receiver.onUrlReceived(mp3FileUrl);
				} else {
					receiver.onUrlReceived(mUrl);
				}
			}
		};
		task.start(mContext);

	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public String getUniqueIdentifier() {
		// The episode link is the identity, so two playables with the same link are equal even if
		// their media ids differ.
		return mUrl;
	}

	@Override
	public String getTitle() {
		return mFeedTitle;
	}

	@Override
	public String getSubTitle() {
		return mName;
	}

	@Override
	public void requestNetworkUsageInfo(final Playable.NetworkUsageInfoReceiver receiver) {

		final OnDownloadConnectedOneShot task = new OnDownloadConnectedOneShot() {
			@Override
			protected void run(BBCiPlayerRadioDownloadQueueWrapper queueHelper) {
				final Download download = queueHelper.getClient().getDownload(mMediaId);
				if (download != null && download.isCompleted()) {
					// false means playback needs no network, because the completed download is
					// used.
					receiver.onNetworkUsageInfoReceived(false);
				} else {
					receiver.onNetworkUsageInfoReceived(true);
				}
			}
		};
		task.start(mContext);

	}

	@Override
	public Playable.MetaData getMetaData() {
		return mMetaData;
	}

	@Override
    public boolean equals(final Object o) {
        return o != null && o instanceof NetworkPodcastPlayable && ((NetworkPodcastPlayable)o).getUniqueIdentifier().equals(getUniqueIdentifier());
    };

    @Override
    public int hashCode() {
        return getUniqueIdentifier().hashCode();
    }

	// Utility methods

	private static abstract class OnDownloadConnectedOneShot {
		public void start(final Context context) {
			// Created on the thread that calls start, so that thread needs a Looper, and the run
			// step is posted back to it.
			final Handler handler = new Handler();
			final BBCiPlayerRadioDownloadQueueWrapper queueHelper = new BBCiPlayerRadioDownloadQueueWrapper(context);
			queueHelper.setListener(new BBCiPlayerRadioDownloadQueueWrapper.DownloadQueueManagerListener() {
				@Override
				public void onConnected() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								OnDownloadConnectedOneShot.this.run(queueHelper);
							} finally {
								queueHelper.disconnect();
								queueHelper.clearListener();
							}
						}
					});
				}
			});
			queueHelper.connect();
		}
		protected abstract void run(BBCiPlayerRadioDownloadQueueWrapper queueHelper);
	}

}
