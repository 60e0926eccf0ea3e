/*
 * Shows one podcast episode's details, artwork and player, and lets the user download it through a
 * download queue client, switching playback between the network stream and the downloaded file.
 * Setup waits for three inputs: the inflated views, the episode view data from setData and the
 * background task handler. Whichever of onViewCreated, setData or setTaskHandler supplies the last
 * one triggers it. A second path needs the episode link and a connected queue; it looks up an
 * existing download by media id, and a completed one rebuilds the view data from the metadata that
 * queueDownload stores under the same keys. Queue state changes drive the download button through
 * updateDownloadButtonState, and a STARTED state begins a progress polling loop. Views are held in
 * mViewRefs, which is null after onDestroyView, and much of the posted work checks it before
 * touching the screen.
 */
package uk.co.quarator.android.iplayerradio.podcasts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import co.uk.miraria.downloader.Download;
import co.uk.miraria.downloader.DownloadAsset;
import co.uk.miraria.downloader.descriptor.DownloadAssetDescriptor;
import co.uk.miraria.downloader.descriptor.DownloadDescriptor;
import co.uk.miraria.downloader.error.DownloadError;
import co.uk.miraria.downloader.helper.DownloadAdapterHelper;
import co.uk.miraria.downloader.metadata.Metadata;
import co.uk.miraria.downloader.queue.client.DownloadQueueClient;
import co.uk.miraria.downloader.queue.client.DownloadQueueClientListener;
import co.uk.miraria.downloader.state.DownloadState;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.dataaccess.ModelProvider;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderTask;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetFeedModelTaskBase;
import uk.co.quarator.android.iplayerradio.dataaccess.playbackposition.PlaybackPositionDataSource;
import uk.co.quarator.android.iplayerradio.downloads.DownloadAgentUtils;
import uk.co.quarator.android.iplayerradio.downloads.DownloadAssetKeys;
import uk.co.quarator.android.iplayerradio.downloads.DownloadDescriptorFilenameGenerator;
import uk.co.quarator.android.iplayerradio.downloads.DownloadQueueClientListenerAdapter;
import uk.co.quarator.android.iplayerradio.downloads.model.BBCiPlayerRadioDownloadQueueWrapper;
import uk.co.quarator.android.iplayerradio.downloads.model.DownloadQueueSharedPrefHelper;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.model.PlaybackPosition;
import uk.co.quarator.android.iplayerradio.model.podcasts.PodcastEpisode;
import uk.co.quarator.android.iplayerradio.nativeplayerhls.Playable;
import uk.co.quarator.android.iplayerradio.nativeplayerhls.PlayerView;
import uk.co.quarator.android.iplayerradio.programmeFragment.PodcastSynopsisArea;
import uk.co.quarator.android.iplayerradio.settings.SettingsActivity;
import uk.co.quarator.android.iplayerradio.stats.StatsManager;
import uk.co.quarator.android.iplayerradio.util.Bitmaps;
import uk.co.quarator.android.iplayerradio.util.Dates;
import uk.co.quarator.android.iplayerradio.util.FadeInAnim;
import uk.co.quarator.android.iplayerradio.util.InfoBox;
import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradio.util.Network;
import uk.co.quarator.android.iplayerradio.util.SizeFormatHelper;

/**
 * Callers supply the episode with setData, the task handler with setTaskHandler and the episode
 * link with setEpisodeLink, in any order. The download queue is connected only between onResume
 * and onPause.
 */
public class EpisodeFragment extends Fragment {

	public static final String TAG = EpisodeFragment.class.getCanonicalName();

	/**
	 * Holds the views found in onCreateView. The whole holder is replaced by null in
	 * onDestroyView, so a null mViewRefs means no view currently exists.
	 */
	private static class ViewReferences {
		public FrameLayout imageFrame;
		public ImageView image;
		public ProgressBar imageLoadingSpinner;
		public TextView updated;
		public TextView daysLeft;
		public LinearLayout download;
		public ImageView downloadIcon;
		public TextView downloadLabel;
		public TextView fileSize;
		public TextView pubDate;
		public TextView title;
		public TextView subtitle;
		public PodcastSynopsisArea synopsisArea;
		public PlayerView playerView;
		public TextView availableEpisodes;
		public ViewGroup wifiRequiredMessage;
		public ViewGroup storageMessage;
	}
	
	/**
	 * Receives the podcast's RSS feed link, id and station id, all taken from the current view
	 * data, when the available-episodes text is tapped.
	 */
	public interface OnAvailableEpisodesClickedListener {
		public void onAvailableEpisodesClicked(String podcastRssFeedLink, String podcastId, String podcastStationId);		
	}
	
	/**
	 * Shared formatter for the on-screen publication date; for example, 31 January 2020 shows as
	 * 31/01/2020.
	 */
	private static final SimpleDateFormat PUB_DATE_DISPLAY_FORMAT = new SimpleDateFormat("dd/MM/yyyy");
	public static final int MAX_SIZE = 300;
	private final int mWifiNotificationTimer = 5000;

	private OnAvailableEpisodesClickedListener mOnAvailableEpisodesClickedListener;
	private AsyncTask<DownloadAsset, Void, Bitmap> mFetchDownloadedImageTask;
	protected ViewReferences mViewRefs = null;
	protected boolean mPlaying;
	protected ModelProviderBgTaskQueueHandler mBackgroundTaskQueueHandler;
	protected ModelProvider mModelProvider;
	private String mEpisodeLink;
	private Handler mHandler;
	private Handler mPollHandler;
	private Runnable mDownloadPollRunnable;
	/**
	 * Delay in milliseconds between progress reads while a download runs, giving two button
	 * updates per second.
	 */
	public static final long POLL_DELAY = 500L;

	private BBCiPlayerRadioDownloadQueueWrapper mDownloadQueueHelper;
	long mDownloadId = -1;

	public static final String DOWNLOAD_KEY_START = "download_id_start";
	public static String DOWNLOAD_COMPLETE_ACTION = "download_complete_action";
	
	protected PodcastEpisodeViewData mPodcastEpisodeViewData;	

	/**
	 * Reacts only to downloads whose media id matches the one derived from mEpisodeLink, so events
	 * for other episodes are ignored. It does nothing until both the link and the view data are
	 * set.
	 */
	DownloadQueueClientListener mDownloadQueueClientListener = new DownloadQueueClientListenerAdapter() {
		@Override
		public void onDownloadStateChanged(Download download) {
			if (mEpisodeLink != null && mPodcastEpisodeViewData != null) {
				String mediaId = DownloadDescriptorFilenameGenerator.getMediaId(getActivity(), mEpisodeLink);
				if (download.getMediaId().equals(mediaId)) {
					updateDownloadButtonState(download);

					// A stopped download may have been halted for lack of space, so the queue's
					// storage flag is checked here.
					if (download.getState() == DownloadState.STOPPED) {
						if (!isSufficientStorage())
							displayInsufficientStorageMessage();
					}
					// The completed download is kept so that setDownloadOnPlayerView can read its
					// assets and metadata when the posted runnable runs.
					if (download.getState() == DownloadState.COMPLETED) {
						mDownload = download;
						mHandler.post(new Runnable() { 
							@Override public void run() { 
								if (mViewRefs != null)
									setDownloadOnPlayerView(); 
							} 
						});
					} 
					else {
						// Any state other than COMPLETED puts the network stream back as the
						// player's source.
						mHandler.post(new Runnable() { 
							@Override public void run() { 
								setNetworkOnPlayerView(); 
							} 
						});						
					}
				}
			}
		}
	};
	/**
	 * Cancelled and cleared in onDestroyView; it starts as null in onCreate.
	 */
	private SeekBarRunner mRunner;
	boolean mFromStart = false;
	/**
	 * Set by attemptUISetupForDownload and by the listener when a download completes. setup reads
	 * it to choose between showing the episode from download metadata and showing it from the
	 * network.
	 */
	private Download mDownload;
	/**
	 * True once a download has completed; while it is true, onDownloadClicked queues nothing.
	 */
	private boolean mDownloaded;
	DownloadQueueSharedPrefHelper mDownloadQueuePrefHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mRunner = null;
		// Both handlers are built with no looper argument, so they bind to the looper of the
		// thread running onCreate. Polling uses its own handler so stopPollingDownloadManager can
		// remove only the poll runnable.
		mPollHandler = new Handler();
		mHandler = new Handler();

		mDownloadQueuePrefHelper = new DownloadQueueSharedPrefHelper(getActivity());
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		mFromStart = true;
	}

	@Override
	public void onResume() {
		super.onResume();

		// A fresh wrapper is created on each resume because onPause disconnects the previous one
		// and clears its listener.
		mDownloadQueueHelper = new BBCiPlayerRadioDownloadQueueWrapper(getActivity());
		mDownloadQueueHelper.setListener(new BBCiPlayerRadioDownloadQueueWrapper.DownloadQueueManagerListener() {

			@Override
			public void onConnected() {
				// The queue becomes usable only once connected, so the download lookup waits for
				// this callback as well as for setEpisodeLink.
				attemptUISetupForDownload();
			}

		});
		mDownloadQueueHelper.connect();

		// Paired with removeListener in onPause, so state callbacks arrive only while the fragment
		// is resumed.
		mDownloadQueueHelper.getClient().addListener(mDownloadQueueClientListener);

		// Paired with unbind in onPause.
		mViewRefs.playerView.bind();

		// onResume also runs after onCreateView and onViewCreated, which already track the view on
		// first display; the flag limits repeat tracking to resumes that follow onStop.
		if (mFromStart)
			attemptSetUpStats();

		mFromStart = false;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Teardown runs in the reverse order of onResume: the listener is removed before the
		// connection is closed.
		mDownloadQueueHelper.getClient().removeListener(mDownloadQueueClientListener);
		mDownloadQueueHelper.disconnect();
		mDownloadQueueHelper.clearListener();

		// Stops the progress loop so no button updates run while paused; a STARTED state restarts
		// it.
		stopPollingDownloadManager();

		if (mViewRefs != null) {
			mViewRefs.playerView.unbind();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Removes the play-click listener added in setUpStats, so the old player view keeps no
		// reference after the view is gone.
		if (mViewRefs != null && mViewRefs.playerView != null)
			mViewRefs.playerView.clearInteractionListeners();

		// From here on, setImageBitmap, the image loader's validity check and the posted
		// storage-message runnables all see a null holder and skip their view updates.
		mViewRefs = null;

		if (mRunner != null) {
			mRunner.cancel();
			mRunner = null;
		}

		if (mFetchDownloadedImageTask != null) {
			// Cancelling with interruption stops a pending thumbnail decode. Under AsyncTask
			// rules, a cancelled task does not run onPostExecute.
			mFetchDownloadedImageTask.cancel(true);
		}
		
		InfoBox.destroy();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.podcasts_episode_fragment, container, false);
		mViewRefs = new ViewReferences();

		mViewRefs.imageFrame = (FrameLayout) view.findViewById(R.id.image_frame);
		mViewRefs.image = (ImageView) view.findViewById(R.id.image);
		mViewRefs.imageLoadingSpinner = (ProgressBar) view.findViewById(R.id.image_load_spinner);
		mViewRefs.updated = (TextView) view.findViewById(R.id.updated);
		mViewRefs.daysLeft = (TextView) view.findViewById(R.id.days_left);

		mViewRefs.download = (LinearLayout) view.findViewById(R.id.download);
		mViewRefs.downloadIcon = (ImageView) view.findViewById(R.id.download_icon);
		mViewRefs.downloadLabel = (TextView) view.findViewById(R.id.download_label);

		mViewRefs.fileSize = (TextView) view.findViewById(R.id.file_size);
		mViewRefs.pubDate = (TextView) view.findViewById(R.id.pub_date);
		mViewRefs.title = (TextView) view.findViewById(R.id.title);
		mViewRefs.subtitle = (TextView) view.findViewById(R.id.subtitle);
		mViewRefs.synopsisArea = (PodcastSynopsisArea) view.findViewById(R.id.synopsis_area);
		mViewRefs.availableEpisodes = (TextView) view.findViewById(R.id.available_episodes);
		mViewRefs.synopsisArea.hideSynopsis(false);
		
		mViewRefs.playerView = (PlayerView) view.findViewById(R.id.player_view);
		
		mViewRefs.storageMessage = (ViewGroup) view.findViewById(R.id.insufficient_storage_box);
		
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		attemptSetup();

		Display display = getActivity().getWindowManager().getDefaultDisplay(); 
		Point size = new Point();
		display.getSize(size);
		int width = size.x;

		// The frame is a square half the screen width, less 10 pixels. For example, a
		// 1080-pixel-wide display gives 1080 / 2 - 10 = 530 pixels per side.
		int imageSize = width / 2 - 10;

		ViewGroup.LayoutParams params = mViewRefs.imageFrame.getLayoutParams();
		params.width = imageSize;
		params.height = imageSize;
		mViewRefs.imageFrame.setLayoutParams(params);

		// The seek bar stays hidden until setNetworkOnPlayerView or setDownloadOnPlayerView sets a
		// data source and shows it.
		mViewRefs.playerView.hideSeekBar();
		
		// Sends the first view event; mFromStart is cleared so the onResume that follows does not
		// send it again.
		attemptSetUpStats();
		mFromStart = false;
	}

	public void setOnAvailableEpisodesClickedListener(OnAvailableEpisodesClickedListener listener) {
		mOnAvailableEpisodesClickedListener = listener;
	}
	
	/**
	 * Stats need both a player view, for the play-click listener, and episode data for the titles.
	 * Both onViewCreated and setData call this, so whichever comes second does the tracking.
	 */
	private void attemptSetUpStats() {
		if (mViewRefs != null && mViewRefs.playerView != null) {
			if (mPodcastEpisodeViewData != null) {
				setUpStats();
			}
		}
	}

	/**
	 * Records one page view with brand, episode title, optional station and optional date. It then
	 * attaches a listener that counts play clicks, labelled by whether the source is the
	 * downloaded file.
	 */
	private void setUpStats() {
		final Context context = getActivity().getApplicationContext();
		final PodcastEpisode episode = mPodcastEpisodeViewData.getEpisode();
		final String podcastTitle = mPodcastEpisodeViewData.getPodcastTitle();
		final String episodeTitle = episode.getTitle();

		Date originalPubDate = episode.getPubDate();
		// The pattern yyyy-MM-dd'T'HH:mm:ssZ produces values such as 2020-01-31T09:00:00+0000; a
		// null publication date leaves the value null and the date parameter is not sent.
		SimpleDateFormat beaconDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		String beaconPubDate = originalPubDate != null ? beaconDateFormatter.format(originalPubDate) : null;
		
		HashMap<String,String> params = new HashMap<String,String>();
		// The master-brand parameter is sent only when a station id exists; the title parameters
		// are always sent.
		if (mPodcastEpisodeViewData.getPodcastStationId() != null)
			params.put(context.getString(R.string.event_master_brand), mPodcastEpisodeViewData.getPodcastStationId());
		params.put(context.getString(R.string.brand_title), podcastTitle);
		params.put(context.getString(R.string.podcast_episode_title), episodeTitle);
		if (beaconPubDate != null)
			params.put(context.getString(R.string.podcast_date), beaconPubDate);

		StatsManager statsManager = StatsManager.getInstance(context);
		// The counter name is a resource string formatted with the podcast and episode titles; the
		// same name is reused for the play-click events below.
		statsManager.trackView(context.getString(R.string.radio_podcast_info, podcastTitle, episodeTitle), params);

		mViewRefs.playerView.addInteractionListener(new PlayerView.InteractionListener() {
			@Override
			public void onPlayClicked() {
				Context context = getActivity().getApplicationContext();

				// A downloaded source is tagged with the current online or offline state, while a
				// network source is always counted as a plain play.
				if (mViewRefs.playerView.getDataSource() instanceof DownloadedPodcastPlayable) {
					String counterName = context.getString(R.string.radio_podcast_info, podcastTitle, episodeTitle);					
					String actionType = context.getString(R.string.action_click);
					String actionName;
					Network networkUtils = new Network(context);
					if (networkUtils.isOnline())
						actionName = context.getString(R.string.click_podcast_download_connection, context.getString(R.string.podcast_download_connection_online));
					else
						actionName = context.getString(R.string.click_podcast_download_connection, context.getString(R.string.podcast_download_connection_offline));
					StatsManager.getInstance(context).trackUserAction(counterName, actionType, actionName);
				}
				else {
					String counterName = context.getString(R.string.radio_podcast_info, podcastTitle, episodeTitle);
					String actionType = context.getString(R.string.action_click);
					String actionName = context.getString(R.string.click_podcast_play);
					StatsManager.getInstance(context).trackUserAction(counterName, actionType, actionName);
				}
			}
			@Override
			public void onStopClicked() {}
			@Override
			public void onPauseClicked() {}
			@Override
			public void onSeekTo(int progress, int duration) {}			
		});
	}

	/**
	 * Storing the handler may complete the three inputs that setup needs.
	 */
	public void setTaskHandler(ModelProviderBgTaskQueueHandler mFragmentTaskHandler) {
		this.mBackgroundTaskQueueHandler = mFragmentTaskHandler;
		attemptSetup();
	}

	/**
	 * Setup needs the views (for display), the view data (for content) and the task handler (for
	 * the image loader); it silently waits until all three are set.
	 */
	private void attemptSetup() {
		if (mViewRefs != null && mPodcastEpisodeViewData != null && mBackgroundTaskQueueHandler != null) {
			setup();
		}
	}

	/**
	 * With no known download, or one still in progress, details and playback come from the
	 * network; only a completed download fills the screen from its files.
	 */
	private void setup() {
		if (mDownload != null) {
			updateDownloadButtonState(mDownload);
			if (mDownload.isCompleted()) {
				Log.d(TAG, "completed download found, filling in screen from metadata");
				showEpisodeDetailsFromDownload();
			} 
			else {
				Log.d(TAG, "incomplete download in progress, filling in screen from network");
				showEpisodeDetailsFromNetwork();
			}
		}
		else {
			Log.d(TAG, "download not found, retrieving from network");
			showEpisodeDetailsFromNetwork();

			// mDownloadQueueHelper is created in onResume, so before the first resume the storage
			// check is skipped and the message is left as it is.
			if (mDownloadQueueHelper != null && isSufficientStorage())
				hideInsufficientStorageMessage();
		}
	}

	/**
	 * Runs from both setEpisodeLink and the queue's connected callback, so whichever arrives last
	 * does the lookup. A missing download resets the button without changing its visibility.
	 */
	private void attemptUISetupForDownload() {
		if (mEpisodeLink != null && mDownloadQueueHelper.isConnected()) {
			mDownload = getDownloadIfAvailable();
			if (mDownload != null) {
				if (mDownload.isCompleted()) {
					setupUIWithCompletedDownload();
				}
				else {
					updateDownloadButtonState(mDownload);
				}
			}
			else {
				resetDownloadButtonState();
			}
		}
	}

	/**
	 * Downloads are keyed by a media id generated from the episode link. queueDownload uses the
	 * same generator, so the lookup finds downloads queued here.
	 */
	private Download getDownloadIfAvailable() {
		String mediaId = DownloadDescriptorFilenameGenerator.getMediaId(getActivity(), mEpisodeLink);
		Log.d(TAG, "looking for media id: " + mediaId);
		Download download = mDownloadQueueHelper.getClient().getDownload(mediaId);
		return download;
	}

	private void resetDownloadButtonState() {
		setupDownloadButton(false);
	}

	/**
	 * Rebuilds the view data from the keys that queueDownload stored. The days-live value is fixed
	 * at 0. Because setData accepts only its first call, this data is used only when none was set
	 * before.
	 */
	private void setupUIWithCompletedDownload() {
		Metadata metadata = mDownload.getMetadata();
		long publishDateLong = metadata.getLong("episode_pub_date");
		long fileSize = metadata.getLong("episode_file_size");
		long duration = metadata.getLong("episode_duration");
		String podcastStationId = metadata.getString("podcast_station_id");
		String podcastTitle = metadata.getString("podcast_title");
		String podcastId = metadata.getString("podcast_id");
		String podcastImageUrl = metadata.getString("podcast_image_url_string");
		String podcastFrequency = metadata.getString("podcast_frequency");
		String episodeTitle = metadata.getString("episode_title");
		String description = metadata.getString("episode_description");
		String url = metadata.getString("episode_url");
		String podcastRssUrl = metadata.getString("podcast_rss_url");

		// The stored date is milliseconds since the epoch, as written by queueDownload.
		Date publishDate = new Date(publishDateLong);

		PodcastEpisode.Content content = new PodcastEpisode.Content(url, fileSize, duration);
		PodcastEpisode podcastEpisode = new PodcastEpisode(episodeTitle, description, publishDate, content);

		PodcastEpisodeViewData podcastEpisodeViewData = new PodcastEpisodeViewData(podcastTitle, podcastId,
				podcastImageUrl, podcastFrequency, podcastEpisode, podcastStationId, 0, podcastRssUrl);
		setData(podcastEpisodeViewData);

		updateDownloadButtonState(mDownload);
	}

	/**
	 * Besides the text fields, this shows a days-left countdown when the episode has a date,
	 * starts an asynchronous podcast image load and makes the network stream the player source.
	 */
	private void showEpisodeDetailsFromNetwork() {

		fillInEpisodeMetadata();

		Date publishDate = mPodcastEpisodeViewData.getEpisode().getPubDate();
		int daysLive = mPodcastEpisodeViewData.getDaysLive();

		// A days-live value of -1 turns the countdown off; 0 or more computes it.
		if (publishDate != null && daysLive > -1) {
			String daysLeftString = getDaysLeft(publishDate, daysLive);
			if (daysLeftString != null) {
				mViewRefs.daysLeft.setText(daysLeftString);
				mViewRefs.daysLeft.setVisibility(View.VISIBLE);
			}
		}

		GetFeedModelTaskBase.OnModelLoadedListener<Bitmap> onBitmapLoadedListener;
		onBitmapLoadedListener = new GetFeedModelTaskBase.OnModelLoadedListener<Bitmap>() {
			@Override
			public void onModelLoaded(Bitmap bitmap) {
				setImageBitmap(bitmap);
			}
		};

		ModelProviderTask.OnErrorListener onErrorListener = new ModelProviderTask.OnErrorListener() {
			@Override
			public void onError(ModelProviderException e) {
				// On a load error only the spinner is hidden, so the image stays invisible.
				mViewRefs.imageLoadingSpinner.setVisibility(View.GONE);
			}
		};

		ModelProviderTask.ValidityChecker validityChecker = new ModelProviderTask.ValidityChecker() {
			@Override
			public boolean isValid() {
				// Lets the loader drop its result once the view has been destroyed.
				return mViewRefs != null;
			}
		};

		PodcastImageLoader podcastImageLoader = new PodcastImageLoader(mPodcastEpisodeViewData.getPodcastId(), 
				mPodcastEpisodeViewData.getPodcastImageUrl(), getActivity());
		podcastImageLoader.setBitmapLoadedListener(onBitmapLoadedListener);
		podcastImageLoader.setOnErrorListener(onErrorListener);
		podcastImageLoader.setValidityChecker(validityChecker);
		podcastImageLoader.setTaskHandler(mBackgroundTaskQueueHandler);
		podcastImageLoader.start();

		setNetworkOnPlayerView();
	}

	/**
	 * Fills the text from the view data, decodes the downloaded image off the main thread, and
	 * points the player at the local audio file.
	 */
	private void showEpisodeDetailsFromDownload() {

		fillInEpisodeMetadata();

		DownloadAsset imageAsset = mDownload.getAssetById(DownloadAssetKeys.image.name());
		mFetchDownloadedImageTask = new AsyncTask<DownloadAsset, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(DownloadAsset... params) {
				DownloadAsset imageAsset = (DownloadAsset) params[0];
				// The token is released in finally, so a decode that throws still gives it back.
				Bitmaps.DecodeToken token = Bitmaps.getDecodeToken();

				try {
					return DownloadAdapterHelper.getDownloadThumbnail(imageAsset.getAssetId(), imageAsset.getFile(), new HashMap<String, Bitmap>());
				}
				finally {
					Bitmaps.releaseDecodeToken(token);
				}
			}
			@Override
			protected void onPostExecute(Bitmap bitmap) {
				setImageBitmap(bitmap);
			}
		};				
		// THREAD_POOL_EXECUTOR lets this decode run in parallel with other AsyncTasks instead of
		// waiting on the serial default executor.
		mFetchDownloadedImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageAsset);

		setDownloadOnPlayerView();
	}

	/**
	 * Requires a non-null mDownload that has both audio and image assets. The player gets the
	 * local file, while the notification intent carries the asset's remote URL.
	 */
	private void setDownloadOnPlayerView() {
		DownloadAsset asset = mDownload.getAssetById(DownloadAssetKeys.audio_file.name());
		DownloadAsset imageAsset = mDownload.getAssetById(DownloadAssetKeys.image.name());

		File file = new File(asset.getFile());
		String mp3FileUrl = Uri.fromFile(file).toString();
		String title = mDownload.getMetadata().getString("podcast_title");
		String name = mDownload.getMetadata().getString("episode_title");
		DownloadedPodcastPlayable playable = new DownloadedPodcastPlayable(mp3FileUrl, imageAsset.getFile(), asset.getUrl(), title, name);

		mViewRefs.playerView.setDataSource(playable);

		// The stored duration is in seconds; for example, 1800 becomes 1,800,000 ms before the int
		// cast.
		long durationMs = mDownload.getMetadata().getLong("episode_duration") * 1000;
		setupInitialPositionAndDuration((int)durationMs, playable.getUniqueIdentifier());

		mViewRefs.playerView.showSeekBar();

		setPlayerViewNotificationIntent(asset.getUrl());
	}

	/**
	 * The media id is generated from the episode link, the same id used for downloads, and is
	 * passed to the network playable.
	 */
	private void setNetworkOnPlayerView() {
		PodcastEpisode episode = mPodcastEpisodeViewData.getEpisode();
		String mediaId = DownloadDescriptorFilenameGenerator.getMediaId(getActivity(), episode.getLink());
		Playable dataSource = new NetworkPodcastPlayable(episode, mediaId, mPodcastEpisodeViewData.getPodcastTitle(), getActivity());
		mViewRefs.playerView.setDataSource(dataSource);

		// The content duration is converted from seconds to milliseconds, as in the downloaded
		// case.
		long durationMs = episode.getContent().getDuration() * 1000;
		setupInitialPositionAndDuration((int)durationMs, dataSource.getUniqueIdentifier());

		mViewRefs.playerView.showSeekBar();

		String episodeUrl = episode.getLink();
		setPlayerViewNotificationIntent(episodeUrl);
	}

	/**
	 * A saved position wins over the start. Example: the source reports 1,800,000 ms and the
	 * stored record has position 2,000,000 and duration -1; the duration stays 1,800,000 and the
	 * position is capped to 1,800,000. A stored duration of 0 or more replaces the source's value.
	 */
	private void setupInitialPositionAndDuration(int durationMs, String dataSourceId) {
		PlaybackPositionDataSource playbackPositionDataSource = new PlaybackPositionDataSource(getActivity().getApplicationContext());
		// The data source is opened only for this one lookup and closed straight after.
		playbackPositionDataSource.open();		
		PlaybackPosition playbackPosition = playbackPositionDataSource.getPlaybackPosition(dataSourceId);
		playbackPositionDataSource.close();

		int duration = durationMs;
		int position = 0;

		if (playbackPosition != null) {
			if (playbackPosition.getDuration() >= 0)
				duration = playbackPosition.getDuration();

			// always use stored position
			if (playbackPosition.getPosition() >= 0)
				position = Math.min(playbackPosition.getPosition(), duration);

		}
		mViewRefs.playerView.setInitialPositionAndDuration(position, duration);
	}

	private void setPlayerViewNotificationIntent(String podcastEpisodeLink) {
		// Copies the activity's own launching intent, so the notification reopens the same screen.
		// SINGLE_TOP reuses an instance already on top instead of stacking another.
		Intent intent = new Intent(getActivity().getIntent());
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("podcast_episode_link", podcastEpisodeLink);
		intent.putExtra("podcast_id", mPodcastEpisodeViewData.getPodcastId());
		intent.putExtra("podcast_station_id", mPodcastEpisodeViewData.getPodcastStationId());
		mViewRefs.playerView.setNotificationIntent(intent);
	}

	/**
	 * Writes every text field from mPodcastEpisodeViewData and finishes by showing and enabling
	 * the download button. The available-episodes link is made visible only when a network is
	 * available.
	 */
	private void fillInEpisodeMetadata() {
		Network network = new Network(getActivity());
		if (network.isNetworkAvailable()) {
			mViewRefs.availableEpisodes.setVisibility(View.VISIBLE);
			mViewRefs.availableEpisodes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onAvailableEpisodesClicked();
				}
			});
		}

		Date publishDate = mPodcastEpisodeViewData.getEpisode().getPubDate();

		if (publishDate != null) {
			// The relative span is capitalised and inserted into the updated string; the absolute
			// date goes to pubDate.
			String timeSpan = getLastUpdatedString(publishDate);
			String updatedString = getString(R.string.podcasts_updated, timeSpan);
			mViewRefs.updated.setText(updatedString);
			String pubDateString = PUB_DATE_DISPLAY_FORMAT.format(publishDate);
			mViewRefs.pubDate.setText(pubDateString);
		}
		else {
			// With no publication date, both date fields are hidden rather than left blank.
			mViewRefs.updated.setVisibility(View.GONE);
			mViewRefs.pubDate.setVisibility(View.GONE);
		}
		long fileSize = mPodcastEpisodeViewData.getEpisode().getContent().getFileSize();
		// SizeFormatHelper turns the raw file size into display text.
		String fileSizeText = SizeFormatHelper.getFormattedSize(fileSize);
		mViewRefs.fileSize.setText(fileSizeText);
		String title = mPodcastEpisodeViewData.getPodcastTitle();
		String subtitle = mPodcastEpisodeViewData.getEpisode().getTitle();
		mViewRefs.title.setText(title);
		mViewRefs.subtitle.setText(subtitle);

		String description = mPodcastEpisodeViewData.getEpisode().getDescription();
		mViewRefs.synopsisArea.setSynopsis(description, true);
		setupDownloadButton(true);
	}

	/**
	 * Passing false leaves visibility unchanged but still attaches the click handler and resets
	 * the label, colour and progress through enableDownloadButton.
	 */
	public void setupDownloadButton(boolean displayButton) {
		if (displayButton) {
			mViewRefs.download.setVisibility(View.VISIBLE);
			mViewRefs.download.setAnimation(new FadeInAnim());
		}
		mViewRefs.download.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				onDownloadClicked();
			}
		});

		enableDownloadButton();
	}

	/**
	 * Ignored after a completed download or before view data exists; otherwise the image URL is
	 * looked up first, and the download is queued once it arrives.
	 */
	protected void onDownloadClicked() {
		if (!mDownloaded && mPodcastEpisodeViewData != null) {
			String audioUrl = mPodcastEpisodeViewData.getEpisode().getLink();
			getImageUrlForDownload(audioUrl);
		}
	}

	private void onAvailableEpisodesClicked() {
		if (mOnAvailableEpisodesClickedListener != null) {
			mOnAvailableEpisodesClickedListener.onAvailableEpisodesClicked(mPodcastEpisodeViewData.getPodcastRssFeedLink(), 
					mPodcastEpisodeViewData.getPodcastId(), mPodcastEpisodeViewData.getPodcastStationId());
		}
	}

	/**
	 * Only the first character is upper-cased, so a span such as "yesterday" becomes "Yesterday".
	 * An empty span is returned unchanged.
	 */
	private String getLastUpdatedString(Date publishDate) {
		String timeSpan = (String) DateUtils.getRelativeTimeSpanString(publishDate.getTime());

		if (timeSpan != null && timeSpan.length() > 0) {
			timeSpan = timeSpan.substring(0, 1).toUpperCase() + timeSpan.substring(1);
		}
		return timeSpan;
	}

	/**
	 * The end date is the publication date plus the view data's days-live count. A negative offset
	 * from now to that end date returns null, so no countdown is shown; zero or more picks the
	 * plural days-left string with that count.
	 */
	private String getDaysLeft(Date publishDate, int daysAlive) {
		Calendar cal = GregorianCalendar.getInstance();
		Date currentDate = cal.getTime();

		cal.setTime(publishDate);
		cal.add(Calendar.DAY_OF_MONTH, mPodcastEpisodeViewData.getDaysLive());
		Date endDate = cal.getTime();

		int dayOffSet = Dates.getDayOffset(currentDate, endDate);

		return dayOffSet < 0 ? null : getResources()
				.getQuantityString(R.plurals.podcasts_days_left, dayOffSet, dayOffSet);
	}

	/**
	 * The image URL lookup runs on the background task queue, with the podcast's image URL as the
	 * fallback. queueDownload runs from its onUrlLoaded callback.
	 */
	protected void getImageUrlForDownload(final String audioUrl) {
		final String podcastId = mPodcastEpisodeViewData.getPodcastId();
		String backupImageUrl = mPodcastEpisodeViewData.getPodcastImageUrl();

		ModelProviderTask task = new GetImageUrlTask(podcastId, backupImageUrl) {

			@Override
			protected void onUrlLoaded(String url) {
				queueDownload(url, audioUrl);
			}

		};
		mBackgroundTaskQueueHandler.addTask(task);
	}

	/**
	 * Builds one download keyed by the episode's media id, with an audio asset and an image asset.
	 * It stores the metadata that setupUIWithCompletedDownload and setDownloadOnPlayerView read
	 * back later, then queues the download and updates the button, messages and stats.
	 */
	protected void queueDownload(final String podcastImageUrl, final String audioUrl) {
		PodcastEpisode episode = mPodcastEpisodeViewData.getEpisode();
		String mediaId = DownloadDescriptorFilenameGenerator.getMediaId(getActivity(), audioUrl);
		DownloadDescriptor downloadDescriptor = new DownloadDescriptor(mediaId);
		downloadDescriptor.addAsset(new DownloadAssetDescriptor(DownloadAssetKeys.audio_file.name(), audioUrl));
		downloadDescriptor.addAsset(new DownloadAssetDescriptor(DownloadAssetKeys.image.name(), podcastImageUrl));

		// The keys written here must match the ones read in setupUIWithCompletedDownload and
		// setDownloadOnPlayerView.
		Metadata metadata = downloadDescriptor.getMetadata();
		metadata.set("episode_url", audioUrl);
		metadata.set("episode_title", episode.getTitle());
		metadata.set("episode_description", episode.getDescription());
		// The publication date is stored only when the episode has one.
		if (episode.getPubDate() != null)
			metadata.set("episode_pub_date", episode.getPubDate().getTime());
		metadata.set("episode_duration", episode.getContent().getDuration());
		metadata.set("episode_file_size", episode.getContent().getFileSize());

		metadata.set("podcast_image_url_string", mPodcastEpisodeViewData.getPodcastImageUrl());
		metadata.set("podcast_station_id", mPodcastEpisodeViewData.getPodcastStationId());
		metadata.set("podcast_title", mPodcastEpisodeViewData.getPodcastTitle());
		metadata.set("podcast_id", mPodcastEpisodeViewData.getPodcastId());
		metadata.set("podcast_frequency", mPodcastEpisodeViewData.getPodcastFrequency());
		metadata.set("podcast_rss_url", mPodcastEpisodeViewData.getPodcastRssFeedLink());
		metadata.set("queued_date", new Date().toString());

		final DownloadQueueClient client = mDownloadQueueHelper.getClient();
		// A one-shot listener: it reports missing storage with a toast and then removes itself on
		// its first callback.
		client.addListener(new DownloadQueueClientListenerAdapter() {
			@Override
			public void onStorageAvailable(boolean isStorageAvailable) {
				if (!isStorageAvailable) {
					Toast.makeText(getActivity(), R.string.no_sd_card_found, Toast.LENGTH_LONG).show();
				}
				client.removeListener(this);
			}
		});
		client.addDownload(downloadDescriptor);

		// The download is read back straight after being queued, so the button can move to the
		// downloading state without waiting for a state callback.
		Download retrievedDownload = client.getDownload(mediaId);
		if (retrievedDownload != null) {
			onDownloadStart(retrievedDownload);
		}
		
		if (!isSufficientStorage())
			displayInsufficientStorageMessage();
			
		
		// The wifi message appears only when the queue is set to wifi-only, wifi is not connected
		// and the device supports mobile data.
		if (isWifiConnectionRequired() && Network.isMobileDataSupported(getActivity().getApplicationContext()))
			displayAwaitingWifiConnectionMessage();

		StatsManager statsManager = StatsManager.getInstance(getActivity().getApplicationContext());
		String counterName = getActivity().getString(R.string.radio_podcast_info, mPodcastEpisodeViewData.getPodcastTitle(), episode.getTitle());
		String actionType = getActivity().getString(R.string.action_click);
		String actionName = getActivity().getString(R.string.click_podcast_download);
		statsManager.trackUserAction(counterName, actionType, actionName);
	}

	private boolean isWifiConnectionRequired() {
		// True only when the queue is set to wifi-only and there is no wifi connection.
		return mDownloadQueueHelper.getWifiOnly() && !hasWifiConnection();
	}

	private boolean hasWifiConnection() {
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		return ni.isConnected();
	}

	/**
	 * Opens the named file in the public podcasts directory with any audio viewer; if the file
	 * does not exist, nothing happens.
	 */
	protected void viewDownload(String name) {
		File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS);
		File file = new File(sdCard, name);
		if (file.exists()) {
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "audio/*");
			startActivity(intent);
		}
	}

	/**
	 * Clears mDownloaded and restores the idle look: the download label, white text, no progress
	 * fill and an enabled button.
	 */
	protected void enableDownloadButton() {
		mDownloaded = false;
		if (mViewRefs.download != null && mPodcastEpisodeViewData != null) {
			mViewRefs.downloadLabel.setText(R.string.download);
			mViewRefs.downloadLabel.setTextColor(getResources().getColor(R.color.white));
			// Level 0 empties any progress fill drawn by the background.
			mViewRefs.download.getBackground().setLevel(0);
			mViewRefs.download.setEnabled(true);
		}
	}

	/**
	 * Applies the state-based update first, then forces the downloading label and a disabled
	 * button with no fill.
	 */
	protected void onDownloadStart(Download download) {
		updateDownloadButtonState(download);
		if (mViewRefs.download != null) {
			mViewRefs.downloadLabel.setText(R.string.downloading);
			mViewRefs.download.setEnabled(false);
			mViewRefs.download.getBackground().setLevel(0);
		}
	}

	/**
	 * Swaps in the active background at full opacity.
	 */
	protected void onDownloadRunning(int progress) {
		if (mViewRefs.download != null) {
			mViewRefs.download.setBackgroundDrawable(getResources().getDrawable(R.drawable.dark_noise_bg_selector));
			mViewRefs.download.getBackground().setAlpha(255);
			// Drawable levels run from 0 to 10000, so a progress of 42 gives level 4200.
			mViewRefs.download.getBackground().setLevel(progress * 100);
			mViewRefs.downloadLabel.setText(R.string.downloading);
			mViewRefs.download.setEnabled(false);
		}
	}

	/**
	 * Posted through mHandler, so it can be called from the download listener. The paused
	 * background is drawn at alpha 120 of 255, with the fill still showing the progress reached.
	 */
	private void onDownloadQueued(final int progress) {
		mHandler.post(new Runnable() { 
			@Override public void run() { 
				if (mViewRefs.download != null) {
					mViewRefs.downloadLabel.setText(R.string.queued);
					mViewRefs.download.setEnabled(false);
					mViewRefs.download.setBackgroundDrawable(getResources().getDrawable(R.drawable.dark_noise_bg_selector_paused));
					mViewRefs.download.getBackground().setAlpha(120);
					mViewRefs.download.getBackground().setLevel(progress * 100);
				}
			} 
		});
	}

	/**
	 * Same dimmed look as the queued state, but labelled as failed and left disabled.
	 */
	private void onDownloadError(final int progress) {
		mHandler.post(new Runnable() { 
			@Override public void run() { 
				if (mViewRefs.download != null) {
					mViewRefs.downloadLabel.setText(R.string.failed);
					mViewRefs.download.setEnabled(false);
					mViewRefs.download.setBackgroundDrawable(getResources().getDrawable(R.drawable.dark_noise_bg_selector_paused));
					mViewRefs.download.getBackground().setAlpha(120);
					mViewRefs.download.getBackground().setLevel(progress * 100);
				}
			} 
		});
	}

	/**
	 * The UI change is posted, but mDownloaded is set at once, so onDownloadClicked refuses a
	 * repeat download even before the runnable runs.
	 */
	protected void onDownloadComplete() {
		Log.d(TAG, "on download complete");
		mHandler.post(new Runnable() {
			@Override public void run() { 
				if (mViewRefs.download != null) {
					mViewRefs.downloadLabel.setText(R.string.downloaded);
					int disabledColour = getResources().getColor(R.color.whitey_grey);
					mViewRefs.downloadLabel.setTextColor(disabledColour);
					mViewRefs.downloadIcon.setColorFilter(disabledColour);
					mViewRefs.download.setEnabled(false);
					mViewRefs.download.getBackground().setLevel(0);
				}
			} 
		});

		mDownloaded = true;
	}

	/**
	 * Unlike the error state, this leaves the button enabled so the user can try again.
	 */
	protected void onDownloadFailed() {
		if (mViewRefs.download != null) {
			mViewRefs.downloadLabel.setText(R.string.download_failed);
			mViewRefs.download.setEnabled(true);
			mViewRefs.download.getBackground().setLevel(0);
		}

		mDownloaded = false;
	}

	protected void onDownloadNotFound() {
		if (mViewRefs.download != null) {
			mViewRefs.downloadLabel.setText(R.string.download);
			mViewRefs.download.setEnabled(true);
			mViewRefs.download.getBackground().setLevel(0);
		}

		mDownloaded = false;
	}

	/**
	 * Only one poll chain exists at a time, because any earlier runnable is removed before the new
	 * one is posted. Each tick reads the captured download's progress, updates the button and
	 * reposts itself after POLL_DELAY.
	 */
	private void startPollingDownloadManager(final Download download) {
		mPollHandler.removeCallbacks(mDownloadPollRunnable);
		mDownloadPollRunnable = new Runnable() {
			@Override
			public void run() {
				// The loop ends by itself once the fragment is detached; otherwise only
				// stopPollingDownloadManager ends it.
				if (getActivity() != null) {
					int progress = DownloadAgentUtils.getDownloadProgress(download);
					onDownloadRunning(progress);
					mPollHandler.postDelayed(this, POLL_DELAY);
				}
			}
		};
		mPollHandler.post(mDownloadPollRunnable);
	}

	private void stopPollingDownloadManager() {
		mPollHandler.removeCallbacks(mDownloadPollRunnable);
	}

	/**
	 * Also gives the bitmap to the player as its default image. Does nothing once the view is
	 * destroyed.
	 */
	private void setImageBitmap(Bitmap bitmap) {
		if (mViewRefs != null) {
			mViewRefs.imageLoadingSpinner.setVisibility(View.GONE);
			mViewRefs.image.setImageBitmap(bitmap);                
			mViewRefs.image.setVisibility(View.VISIBLE);
			mViewRefs.image.setAnimation(new FadeInAnim());
			mViewRefs.playerView.setPlayerServiceDefaultBitmap(bitmap);
		}
	}

	/**
	 * Setting the data may complete the inputs for both setup and stats.
	 */
	public void setData(PodcastEpisodeViewData podcastViewData) {
		// don't allow this view to be overwritten with a different episode
		if (mPodcastEpisodeViewData == null) {
			mPodcastEpisodeViewData = podcastViewData; 
			attemptSetup();
			attemptSetUpStats();
		}
	}

	/**
	 * May trigger the download lookup if the queue is already connected.
	 */
	public void setEpisodeLink(String mEpisodeLink) {
		this.mEpisodeLink = mEpisodeLink;
		attemptUISetupForDownload();
	}

	private boolean isUnrecoverableError(Download download) {
		// Only an ERROR state with a severity other than RECOVERABLE counts; a recoverable error
		// falls through to the queued display.
		return download.getState() == DownloadState.ERROR && download.getError().getSeverity() != DownloadError.Severity.RECOVERABLE;
	}
	
	/**
	 * Maps one download's state onto the button and the polling loop, but only when its media id
	 * matches this episode's. The storage message is hidden whenever space is sufficient, whatever
	 * download is passed.
	 */
	private void updateDownloadButtonState(Download download)
	{
		if (mEpisodeLink != null) {
			String mediaId = DownloadDescriptorFilenameGenerator.getMediaId(getActivity(), mEpisodeLink);
			// Progress is read before the media id check, so it is computed even for downloads
			// this screen ignores.
			int progress = DownloadAgentUtils.getDownloadProgress(download);
			 
			if (download.getMediaId().equals(mediaId)) {
				switch(download.getState()) {
				case ERROR:
					Log.d(TAG, "download error with progress set to: " + progress);
					if (isUnrecoverableError(download)) {
						Log.d(TAG, "Unrecoverable error.");
						onDownloadError(progress);
						stopPollingDownloadManager();
						break;
					}
					// recoverable errors are shown as queued

				case STOPPED:
					Log.d(TAG, "download queued with progress set to: " + progress);
					onDownloadQueued(progress);
					stopPollingDownloadManager();
					break;

				case COMPLETED:
					onDownloadComplete();
					stopPollingDownloadManager();
					break;

				// Polling supplies the running progress; every other state stops it.
				case STARTED:
					startPollingDownloadManager(download);
					break;

				default:
					stopPollingDownloadManager();
					break;
				}
			}
		}
		
		if (isSufficientStorage())
			hideInsufficientStorageMessage();
	}


	
	/**
	 * Posted through mHandler, with the null checks covering a view destroyed before the runnable
	 * runs.
	 */
	private void displayInsufficientStorageMessage() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mViewRefs != null && mViewRefs.storageMessage != null)
					mViewRefs.storageMessage.setVisibility(View.VISIBLE);
			}
		});
	}
	
	private void hideInsufficientStorageMessage() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mViewRefs != null && mViewRefs.storageMessage != null)
					mViewRefs.storageMessage.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Both the button and the box body close the box and open the settings screen, where the
	 * wifi-only preference can be changed.
	 */
	private void displayAwaitingWifiConnectionMessage() {
		final Intent myIntent = new Intent(getActivity().getApplicationContext(), SettingsActivity.class);
		final InfoBox iBox = InfoBox.create(getActivity(), getResources().getString(R.string.wifi_connection_required), 7500, mHandler);
		iBox.setButtonOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				iBox.hide();
				startActivity(myIntent);
			}
		});
		iBox.setInfoBoxOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				iBox.hide();
				startActivity(myIntent);
			}
		});
		iBox.show();
	}

	/**
	 * Storage counts as sufficient unless the queue's metadata holds the queue_sufficient_storage
	 * key set to false. A missing metadata object or a missing key both count as sufficient.
	 */
	private boolean isSufficientStorage() {
		Metadata queueMetadata = mDownloadQueueHelper.getClient().getMetadata();
		return queueMetadata == null || !queueMetadata.keySet().contains("queue_sufficient_storage") || queueMetadata.getBoolean("queue_sufficient_storage");		
	}
}
