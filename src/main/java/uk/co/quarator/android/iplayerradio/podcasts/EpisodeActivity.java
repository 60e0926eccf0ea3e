/*
 * Shows a single podcast episode. onCreate reads podcast and episode extras and connects to the
 * download queue. Once connected, a completed download for the episode link is kept in
 * mCompletedDownload and no feed is fetched; otherwise the RSS feed is loaded by a background
 * task. When the feed arrives, the episode with a matching title, or else the first one, is given
 * to the EpisodeFragment captured in onAttachFragment. The now-playing icon is hidden when the
 * player's current source is this episode, and a new intent with different extras relaunches the
 * activity.
 */
package uk.co.quarator.android.iplayerradio.podcasts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import co.uk.miraria.downloader.Download;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.RadioNavActionBarActivity;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetPodcastFeedTaskBase;
import uk.co.quarator.android.iplayerradio.downloads.DownloadAssetKeys;
import uk.co.quarator.android.iplayerradio.downloads.DownloadDescriptorFilenameGenerator;
import uk.co.quarator.android.iplayerradio.downloads.model.BBCiPlayerRadioDownloadQueueWrapper;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.model.podcasts.PodcastEpisode;
import uk.co.quarator.android.iplayerradio.model.podcasts.PodcastFeed;
import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradio.view.OfflineWarningView;

public class EpisodeActivity extends RadioNavActionBarActivity {

	private static final String TAG = EpisodeActivity.class.getName();
	protected ModelProviderBgTaskQueueHandler mBackgroundTaskQueue;
	protected PodcastFeed mPodcastFeed;
	protected String mPodcastRssUrl;
	protected String mPodcastId;
	protected String mPodcastStationId;
	protected String mEpisodeTitle;
	protected String mEpisodeLink;
	EpisodeFragment mEpisodeFragment;
	PodcastEpisode mPodcastEpisode = null;
	/**
	 * Set only after a feed with at least one episode has been received; shouldShowNowPlayingIcon
	 * ignores mPodcastEpisode until then.
	 */
	protected boolean mPodcastEpisodeFetched = false;

	/**
	 * The completed download for the episode link, found in onConnected; its audio asset URL
	 * identifies this episode in shouldShowNowPlayingIcon.
	 */
	protected Download mCompletedDownload = null;
	private BBCiPlayerRadioDownloadQueueWrapper mDownloadQueueHelper;
	private OfflineWarningView mOfflineWarningView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcasts_episode);
		mPodcastRssUrl = getIntent().getStringExtra("podcast_rss_url");
		mPodcastId = getIntent().getStringExtra("podcast_id");
		mEpisodeTitle = getIntent().getStringExtra("podcast_episode_title");
		mEpisodeLink = getIntent().getStringExtra("podcast_episode_link");
		mPodcastStationId = getIntent().getStringExtra("podcast_station_id");
		mOfflineWarningView = OfflineWarningView.fromActivity(this);
		mDownloadQueueHelper = new BBCiPlayerRadioDownloadQueueWrapper(this);

		// When the link is non-null the callback dereferences mEpisodeFragment, so the fragment
		// must already be attached when the queue connects.
		mDownloadQueueHelper.setListener(new BBCiPlayerRadioDownloadQueueWrapper.DownloadQueueManagerListener() {

			@Override
			public void onConnected() {
				if (mEpisodeLink != null) {
					mEpisodeFragment.setEpisodeLink(mEpisodeLink);
					// The media id derived from the episode link is the key the download client
					// uses to look up a download.
					String mediaId = DownloadDescriptorFilenameGenerator.getMediaId(EpisodeActivity.this, mEpisodeLink);
					Download download = mDownloadQueueHelper.getClient().getDownload(mediaId);

					if (download == null || !download.isCompleted()) {
						GetPodcastFeedTaskImpl task = new EpisodeActivity.GetPodcastFeedTaskImpl(mPodcastRssUrl);
						getTaskQueueHandler().addTask(task);
					} else {
						if (download != null && download.isCompleted()) {
							mCompletedDownload = download;
						}
					}
				} else {
					GetPodcastFeedTaskImpl task2 = new EpisodeActivity.GetPodcastFeedTaskImpl(mPodcastRssUrl);
					getTaskQueueHandler().addTask(task2);
				}
			}
		});

		// The listener is set before connecting so the connection callback has a target.
		mDownloadQueueHelper.connect();

	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Only an EpisodeFragment is wired up; other fragments are left alone.
		if (fragment instanceof EpisodeFragment) {
			mEpisodeFragment = (EpisodeFragment) fragment;
			mEpisodeFragment.setTaskHandler(getTaskQueueHandler());
			// The link from the intent may be null here; the feed callback later sets the link of
			// the episode actually chosen.
			mEpisodeFragment.setEpisodeLink(mEpisodeLink);
			mEpisodeFragment.setOnAvailableEpisodesClickedListener(new EpisodeFragment.OnAvailableEpisodesClickedListener() {
				@Override
				public void onAvailableEpisodesClicked(String rssFeedLink, String podcastId, String podcastStationId) {
					EpisodeActivity.this.onAvailableEpisodesClicked(rssFeedLink, podcastId, podcastStationId);
				}
			});
		}
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		getActionBarHelper().setUpEnabled(true);
	}

	@Override
	protected String getTextTitle() {
		return getResources().getString(R.string.podcasts);
	}

	@Override
	protected boolean isPodcastSection() {
		return true;
	}

	private void onAvailableEpisodesClicked(String rssFeedLink, String podcastId, String podcastStationId) {
		Intent intent = new Intent(this, EpisodeListActivity.class);
		intent.putExtra("podcast_rss_url", rssFeedLink);
		intent.putExtra("podcast_id", podcastId);
		intent.putExtra("podcast_station_id", podcastStationId);
		// REORDER_TO_FRONT brings an existing EpisodeListActivity forward instead of stacking a
		// new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);

		// When the extras differ, the activity restarts itself with the new intent and finishes.
		// Clearing REORDER_TO_FRONT makes that start create a new instance instead of bringing
		// this one forward again.
		if (!intentMatchesCurrent(newIntent)) {
			int flags = newIntent.getFlags();
			newIntent.setFlags(flags & ~Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(newIntent);
			finish();
		}
	}

	/**
	 * All four extras must match; in each comparison a null value matches only null.
	 */
	private boolean intentMatchesCurrent(Intent newIntent) {
		return matchNewRssUrlAgainstCurrent(newIntent) && matchNewTitleAgainstCurrent(newIntent)
				&& matchNewStationIdAgainstCurrent(newIntent) && matchNewEpisodeLinkAgainstCurrent(newIntent);
	}

	private boolean matchNewRssUrlAgainstCurrent(Intent newIntent) {
		return mPodcastRssUrl == null ? newIntent.getStringExtra("podcast_rss_url") == null
				: mPodcastRssUrl.equals(newIntent.getStringExtra("podcast_rss_url"));
	}

	private boolean matchNewTitleAgainstCurrent(Intent newIntent) {
		return mEpisodeTitle == null ? newIntent.getStringExtra("podcast_episode_title") == null
				: mEpisodeTitle.equals(newIntent.getStringExtra("podcast_episode_title"));
	}

	private boolean matchNewStationIdAgainstCurrent(Intent newIntent) {
		return mPodcastStationId == null ? newIntent.getStringExtra("podcast_station_id") == null
				: mPodcastStationId.equals(newIntent.getStringExtra("podcast_station_id"));
	}

	private boolean matchNewEpisodeLinkAgainstCurrent(Intent newIntent) {
		return mEpisodeLink == null ? newIntent.getStringExtra("podcast_episode_link") == null
				: mEpisodeLink.equals(newIntent.getStringExtra("podcast_episode_link"));
	}

	@Override
	protected boolean shouldShowNowPlayingIcon() {
		boolean state = super.shouldShowNowPlayingIcon();
		if (state) {
			// The icon is shown only when neither the fetched episode's link nor the completed
			// download's audio URL equals the player's current source id. For example, once the
			// feed is fetched and the player's id equals mPodcastEpisode.getLink(), the first
			// clause is false, so the method returns false and the icon is hidden.
			if ((!mPodcastEpisodeFetched || mPodcastEpisode == null || !mPodcastEpisode.getLink().equals(
					getPlayerService().getDataSource().getUniqueIdentifier()))
					&& (mCompletedDownload == null || !mCompletedDownload
							.getAssetById(DownloadAssetKeys.audio_file.name()).getUrl()
							.equals(getPlayerService().getDataSource().getUniqueIdentifier()))) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Disconnecting and dropping the listener before super.onDestroy stops connection
		// callbacks from reaching a destroyed activity.
		mDownloadQueueHelper.disconnect();
		mDownloadQueueHelper.clearListener();
		super.onDestroy();
	}

	private class GetPodcastFeedTaskImpl extends GetPodcastFeedTaskBase {
		public GetPodcastFeedTaskImpl(String podcastRssFeedString) {
			super(podcastRssFeedString);
		}

		@Override
		protected void onPodcastFeedReceived(final PodcastFeed feed) {
			mPodcastFeed = feed;
			// A feed with no episodes closes the activity.
			if (mPodcastFeed.getEpisodes() != null && mPodcastFeed.getEpisodes().size() > 0) {
				// The first episode is the default; a title match replaces it, and the first match
				// wins.
				mPodcastEpisode = mPodcastFeed.getEpisodes().get(0);
				if (mEpisodeTitle != null) {
					for (PodcastEpisode aEpisode : mPodcastFeed.getEpisodes()) {
						if (mEpisodeTitle.equals(aEpisode.getTitle())) {
							mPodcastEpisode = aEpisode;
							break;
						}
					}
				}
				mPodcastEpisodeFetched = true;
				// The icon state is recomputed now that mPodcastEpisode and the fetched flag are
				// set.
				determineNowPlayingIconState();
				PodcastEpisodeViewData podcastViewData = new PodcastEpisodeViewData(feed.getTitle(), mPodcastId,
						feed.getImageUrl(), feed.getFrequency(), mPodcastEpisode, mPodcastStationId, feed.getDaysLive(),
						feed.getRssFeedLink());
				mEpisodeFragment.setEpisodeLink(mPodcastEpisode.getLink());
				mEpisodeFragment.setData(podcastViewData);
			} else {
				finish();
			}
		}

		@Override
		public void onFail(ModelProviderException e) {
			Log.e(TAG, "Error occurred retrieving data: " + e);
			// A failed fetch shows the offline warning and leaves the activity open.
			mOfflineWarningView.show();
		}
	};

}
