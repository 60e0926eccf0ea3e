/*
 * Shows the episode list for one podcast. The feed URL, podcast id and station id come from the
 * launching intent, and a background task is queued to fetch the feed. When the feed arrives,
 * setup fills the title strip and hands the feed to the attached EpisodeListFragment; if no feed
 * arrived, it closes the activity. onAttachFragment gives that fragment the activity's task queue
 * and click listener. onNewIntent reloads for a new podcast and puts the fragment back into its
 * loading state. A clicked episode opens EpisodeActivity with the feed link, the ids and the
 * episode's title and link as extras.
 */
package uk.co.quarator.android.iplayerradio.podcasts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.RadioNavActionBarActivity;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetPodcastFeedTaskBase;
import uk.co.quarator.android.iplayerradio.exception.NotConnectedException;
import uk.co.quarator.android.iplayerradio.model.podcasts.PodcastEpisode;
import uk.co.quarator.android.iplayerradio.model.podcasts.PodcastFeed;
import uk.co.quarator.android.iplayerradio.view.OfflineWarningView;

public class EpisodeListActivity extends RadioNavActionBarActivity {

	protected static final String TAG = EpisodeListActivity.class.getCanonicalName();

	protected TextView mTitleStrip;

	protected String mPodcastRssUrl;
	protected String mPodcastId;
	protected String mPodcastStationId;

	protected PodcastFeed mPodcastFeed;

	protected EpisodeListFragment mEpisodeListFragment;

	private OfflineWarningView mOfflineWarningView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.podcasts_episode_list);

		// Any missing extra leaves its field null. The RSS URL is passed to the feed task
		// unchanged.
		mPodcastRssUrl = getIntent().getStringExtra("podcast_rss_url");
		mPodcastId = getIntent().getStringExtra("podcast_id");
		mPodcastStationId = getIntent().getStringExtra("podcast_station_id");

		mTitleStrip = (TextView)findViewById(R.id.title_strip);
		final int pink = getResources().getColor(R.color.pink_tint);
		mTitleStrip.setTextColor(pink);

		// The feed is fetched again on every creation, including recreation, because nothing is
		// restored from savedInstanceState.
		GetPodcastFeedTaskImpl podcastFeedTask = new GetPodcastFeedTaskImpl(mPodcastRssUrl);
		this.getTaskQueueHandler().addTask(podcastFeedTask);

		mOfflineWarningView = OfflineWarningView.fromActivity(this);

	}

	@Override
	public void onNewIntent(Intent newIntenet) {

		super.onNewIntent(newIntenet);

		// This must run before the extras are read below, so that getIntent() returns the new
		// extras and not the original launch's.
		setIntent(newIntenet);

		// The fragment may not be attached yet. showLoading hides the old list until the new feed
		// reaches setup.
		if (mEpisodeListFragment != null) {
			mEpisodeListFragment.showLoading();
		}

		if (mTitleStrip != null) {
			// Clears the previous podcast's title so it does not stay visible while the new feed
			// loads.
			mTitleStrip.setText("");
		}

		mPodcastRssUrl = getIntent().getStringExtra("podcast_rss_url");
		mPodcastId = getIntent().getStringExtra("podcast_id");
		mPodcastStationId = getIntent().getStringExtra("podcast_station_id");

		GetPodcastFeedTaskImpl podcastFeedTask = new GetPodcastFeedTaskImpl(mPodcastRssUrl);
		this.getTaskQueueHandler().addTask(podcastFeedTask);
	}

	@Override
	protected String getTextTitle() {
		return getResources().getString(R.string.podcasts);
	}

	@Override
	public void onAttachFragment(Fragment fragment) {

		super.onAttachFragment(fragment);

		// The fragment gets the queue and listener here, and the feed later through setup. Its
		// attemptSetup builds the list once both have arrived, in either order.
		if (fragment instanceof EpisodeListFragment) {
			mEpisodeListFragment = (EpisodeListFragment) fragment;
			mEpisodeListFragment.setTaskHandler(this.getTaskQueueHandler());
			mEpisodeListFragment.setOnEpisodeClickedListener(mOnEpisodeClickedListener);
		}
	}

	private class GetPodcastFeedTaskImpl extends GetPodcastFeedTaskBase {

		public GetPodcastFeedTaskImpl(String podcastRssFeedString) {
			super(podcastRssFeedString);
		}

		@Override
		protected void onPodcastFeedReceived(PodcastFeed podcastFeed) {
			// setup uses mEpisodeListFragment without a null check, so the fragment must already
			// be attached when the feed arrives.
			mPodcastFeed = podcastFeed;
			setup();
		}

		@Override
		public void onFail(NotConnectedException e) {
			// The activity stays open on this screen, with the fragment still showing its loading
			// spinner.
			mOfflineWarningView.show();
			// Don't retry podcasts loading
		}

	}

	@Override
	public void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		this.getActionBarHelper().setUpEnabled(true);
	}

	protected void setup() {

		if (mPodcastFeed != null) {

			// set title
			String podcastTitle = mPodcastFeed.getTitle();
			if (podcastTitle != null) {
				mTitleStrip.setText(podcastTitle);
			}

			// pass the feed to the episode list
			mEpisodeListFragment.setPodcastFeed(mPodcastFeed, mPodcastId);

		} else {
			// A null feed closes the screen instead of leaving an empty list.
			finish();
		}

	}

	@Override
	protected boolean isPodcastSection() { return true; };

	/**
	 * Forwards fragment clicks to the overridable onEpisodeClicked, so a subclass can change where
	 * a click leads.
	 */
	private EpisodeListFragment.OnEpisodeClickedListener mOnEpisodeClickedListener = new EpisodeListFragment.OnEpisodeClickedListener() {

		@Override
		public void onEpisodeClicked(PodcastEpisode podcastEpisode, PodcastFeed podcastFeed) {
			EpisodeListActivity.this.onEpisodeClicked(podcastEpisode, podcastFeed);
		}

	};

	protected void onEpisodeClicked(PodcastEpisode podcastEpisode, PodcastFeed podcastFeed) {
		Intent intent = new Intent(getApplicationContext(), EpisodeActivity.class);
		// Together these flags bring an EpisodeActivity that already exists in the task to the
		// front, or deliver the extras to it through onNewIntent when it is on top, instead of
		// stacking a duplicate.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("podcast_rss_url", podcastFeed.getRssFeedLink());
		intent.putExtra("podcast_id", mPodcastId);
		intent.putExtra("podcast_episode_title", podcastEpisode.getTitle());
		intent.putExtra("podcast_episode_link", podcastEpisode.getLink());
		intent.putExtra("podcast_station_id", mPodcastStationId);
		startActivity(intent);
	}
}
