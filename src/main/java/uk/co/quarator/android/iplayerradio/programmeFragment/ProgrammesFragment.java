/*
 * Drives a programme page that shows one episode as live, on demand, coming up or off air,
 * together with its image, times, badge, recent tracks, reminders, favourites, sharing and
 * parental guidance. The host supplies the station id, task handler, episode, podcasts and sign-in
 * data in whatever order they arrive. setupComplete() gates startEpisodeFetch(), viewCreated()
 * gates the UI work, and onViewCreated() replays cached fields into a recreated view. Results come
 * back through receivedStations(), onNowPlayingReceived() and onProgrammeImageReceived(), which
 * build the player data source, the track list and the image. mUiState goes from LOADING to ONAIR
 * or OFFAIR, and setLoadingState() resets it.
 */
package uk.co.quarator.android.iplayerradio.programmeFragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.bbcid.BbcIdDialog;
import uk.co.quarator.android.iplayerradio.bbcid.BbcIdRequestType;
import uk.co.quarator.android.iplayerradio.bbcid.BbcIdSignin;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetStationsTaskBase;
import uk.co.quarator.android.iplayerradio.dataaccess.favourites.FavouriteTracksService;
import uk.co.quarator.android.iplayerradio.dataaccess.playbackposition.PlaybackPositionDataSource;
import uk.co.quarator.android.iplayerradio.dataaccess.reminders.RemindersDataSource;
import uk.co.quarator.android.iplayerradio.exception.NotConnectedException;
import uk.co.quarator.android.iplayerradio.favourites.FavouriteButtonState;
import uk.co.quarator.android.iplayerradio.favourites.FavouriteUI;
import uk.co.quarator.android.iplayerradio.favourites.FavouritesEventListenerAdapter;
import uk.co.quarator.android.iplayerradio.favourites.FavouritesUIController;
import uk.co.quarator.android.iplayerradio.model.Broadcast;
import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradio.model.EpisodeTimePeriod;
import uk.co.quarator.android.iplayerradio.model.PlaybackPosition;
import uk.co.quarator.android.iplayerradio.model.Reminder;
import uk.co.quarator.android.iplayerradio.model.Station;
import uk.co.quarator.android.iplayerradio.model.Track;
import uk.co.quarator.android.iplayerradio.model.config.BBCiD;
import uk.co.quarator.android.iplayerradio.model.nowplaying.NowPlaying;
import uk.co.quarator.android.iplayerradio.model.podcasts.Podcast;
import uk.co.quarator.android.iplayerradio.nativeplayerhls.DataSource;
import uk.co.quarator.android.iplayerradio.nativeplayerhls.MetaDataImpl;
import uk.co.quarator.android.iplayerradio.nativeplayerhls.Playable;
import uk.co.quarator.android.iplayerradio.nativeplayerhls.PlayerView;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.FeedSupportCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.FragmentBase;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.ServiceAccessorCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.TaskQueueFragmentHelper;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.programme.ProgrammeServicesCompat;
import uk.co.quarator.android.iplayerradio.parentalguidance.LockActivity;
import uk.co.quarator.android.iplayerradio.parentalguidance.ParentalGuidanceActivity;
import uk.co.quarator.android.iplayerradio.parentalguidance.ParentalGuidanceLockInterface;
import uk.co.quarator.android.iplayerradio.parentalguidance.ParentalGuidanceSharedPreferences;
import uk.co.quarator.android.iplayerradio.playlister.PlaylisterAddQueueService;
import uk.co.quarator.android.iplayerradio.podcasts.EpisodeListActivity;
import uk.co.quarator.android.iplayerradio.podcasts.PodcastListActivity;
import uk.co.quarator.android.iplayerradio.stats.StatsManager;
import uk.co.quarator.android.iplayerradio.util.FadeInAnim;
import uk.co.quarator.android.iplayerradio.util.FadeOutAnim;
import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradio.util.ModelProviderPlaylistAccessor;
import uk.co.quarator.android.iplayerradio.view.GraphicEqualiserView;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.ValidityChecker;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.BitmapHolder;

/**
 * Shows the content for one episode (it might be live or last week)
 */
public class ProgrammesFragment extends FragmentBase implements ParentalGuidanceLockInterface {

    /**
     * Image level of the closed padlock; also used as the request code for the lock screen.
     */
    private static final int PADLOCK_CLOSED = 1;

    /**
     * Image level of the open padlock; also used as the request code for the lock screen.
     */
    private static final int PADLOCK_OPEN = 0;

    /**
     * Upper bound on mPreviousTracks. Index 0 holds the current track, so at most two earlier
     * tracks reach the recent tracks list.
     */
    private static final int MAX_PREVIOUS_TRACKS = 3;

    private static final String TAG = ProgrammesFragment.class.getName();

    /**
     * Validity checker for the programme image task. It captures the episode id when the task is
     * built, so the check fails once the fragment shows a different episode or has lost its view.
     */
    private class EpisodeIdValidityChecker implements ValidityChecker {
        private final String mEpisodeId;

        public EpisodeIdValidityChecker(String episodeId) {
            mEpisodeId = episodeId;
        }

        @Override
        public boolean isValid() {
            // Checks viewCreated() first so mEpisode is read only while the view exists. A null
            // mEpisode, left by setLoadingState() while the view is alive, counts as invalid.
            return viewCreated() && mEpisode != null && mEpisodeId.equals(mEpisode.getId());
        }
    }

    /**
     * Runner bound to the live progress bar. It adds nothing to ProgressRunner.
     * startProgressRunner() creates and starts it, and killProgressRunner() cancels it.
     */
    private class ProgrammeProgressRunner extends ProgressRunner {

        public ProgrammeProgressRunner(Date start, Date end, ProgressBar pb) {
            super(start, end, pb);
        }
    }

    /**
     * renderOffAir() throws unless the state is LOADING, and renderOnAirEpisode() only logs in
     * that case. setLoadingState() and the off-air path in onViewCreated() put the state back to
     * LOADING.
     */
    enum UIState {
        LOADING,    // initial state
        OFFAIR,     // offair episodes only
        ONAIR;      // onair episodes including last week
    }

    /**
     * Station list task queued by startEpisodeFetch() and renderOffAir(). A matching station goes
     * to receivedStations(), a connection failure goes to onRetrievePlaylistFailed(), and its
     * validity check reports setupComplete().
     */
    private class GetStationsTaskImpl extends GetStationsTaskBase {
        public GetStationsTaskImpl(int persistHint) {
            super(persistHint);
        }

        @Override
        protected void onStationsReceived(List<Station> receivedStations) {
            // A null list is dropped here because receivedStations() iterates it directly.
            if (receivedStations != null) {
                ProgrammesFragment.this.receivedStations(receivedStations);
            }
        }

        @Override
        public void onFail(NotConnectedException e) {
            // The base failure handling runs first, then offline playback controls are built from
            // the episode and station data already held.
            super.onFail(e);
            ProgrammesFragment.this.onRetrievePlaylistFailed();
        }

        @Override
        protected boolean isValid() {
            return ProgrammesFragment.this.setupComplete();
        }
    }

    /**
     * Implemented by the host. It is invoked from the previous episodes button only while
     * mPreviousEpisodesAvailable is true.
     */
    public interface OnShowPreviousEpisodesListener {
        public void showPreviousEpisodes();
    }

    /**
     * Implemented by the host. The tracklist button does nothing while no listener is set.
     */
    public interface OnShowTracklistListener {
        public void showTracklist();
    }

    private String mStationTitle; // Used to share the programme

    private Date mComingUpSuppliedDate; // Only non-null if the programme is not yet "available"
    /**
     * Read by the share button for the station's social account handle, and pushed into the recent
     * tracks area when the view exists.
     */
    private Station mStation;
    private Broadcast mBroadcast; // only required for current live programmes

    /**
     * Cached so that onViewCreated() can reapply the button state to a new view.
     */
    private boolean mPreviousEpisodesAvailable = false;

    /**
     * Cached like mPreviousEpisodesAvailable. It is reapplied in onViewCreated() only when the
     * fragment is not off air.
     */
    private boolean mTracklistAvailable = false;

    private OnShowPreviousEpisodesListener mOnShowPreviousEpisodesListener;
    private OnShowTracklistListener mOnShowTracklistListener;

    /**
     * May be called before or after the view exists. setupComplete() needs the station id to be
     * set. onCreateView() later overwrites it from the arguments.
     */
    public void setStationId(String stationId) {
        mStationIdState.setStationId(stationId);
    }

    private final StationIdState mStationIdState = new StationIdState();

    private StatsManager mStatsManager;

    private ParentalGuidanceSharedPreferences mParentalGuidancePrefs;

    private BbcIdSignin mBbcIdSignin;

    private BbcIdDialog mBbcIdDialog;

    // Nitro2 Task stuff
    private FeedSupportCompat mFeedSupportCompat;

    /**
     * Provides the task queue that loadProgrammeImage() enqueues the image task on.
     */
    private TaskQueueFragmentHelper mV2TaskHelper = new TaskQueueFragmentHelper(this);

    /**
     * Rebuilt on each non-clip on-air render and null before the first one. Button states
     * requested earlier are kept in mFavouriteButtonState and applied when it is created.
     */
    public FavouritesUIController mFavouritesUiController;

    /**
     * Last requested favourite button state. updateFavouritesUIController() replays it into a
     * newly built controller at the end of renderOnAirEpisode().
     */
    private FavouriteButtonState mFavouriteButtonState = FavouriteButtonState.HIDDEN;

    /**
     * Host-supplied handler for favourite get, add and delete requests. The controller callbacks
     * call it directly, so it needs to be set before a favourite button is used.
     */
    private FavouritesEventListenerAdapter mFavouritesEventListener;

    /**
     * Holds one favourite request made while signed out. A later request overwrites the earlier
     * one.
     */
    private void setPendingFavourite(String episodeId, boolean add) {
        mPendingAdd = add;
        mPendingEpisodeId = episodeId;
    }

    /**
     * Stores the request and shows a non-cancellable sign-in dialog, so syncPendingFavourites()
     * can replay the request after sign-in. mBbcIdDialog is created in renderOnAirEpisode(), so an
     * on-air render must have happened first.
     */
    public void onFavouriteUnauthorised(String episodeId, boolean add) {
        setPendingFavourite(episodeId, add);
        mBbcIdDialog.showBBCiDSignInDialog(false, BbcIdRequestType.FAVOURITES);

    }

    /**
     * Replays the stored request after sign-in. A true mPendingAdd sends an add and shows ADDING;
     * otherwise it sends a delete and shows REMOVING. The pending fields are left as they are, and
     * nothing happens while no listener is set.
     */
    public void syncPendingFavourites() {
        if (mFavouritesEventListener != null) {
            if (mPendingAdd) {
                mFavouritesEventListener.onAddRequested(mPendingEpisodeId);
                updateButton(FavouriteButtonState.ADDING);
            } else {
                mFavouritesEventListener.onDeleteRequested(mPendingEpisodeId);
                updateButton(FavouriteButtonState.REMOVING);
            }
        }
    }

    private FavouriteTracksService mFavouriteTracksService;

    // END OF Nitro2 Task stuff

    // Save the pending favourite state across device rotations.
    private static final String KEY_PENDING_FAVOURITE_ID = "favourite_id";

    private static final String KEY_PENDING_FAVOURITE_ADD_REQUEST = "favourite_add_request";

    /**
     * Saved in onSaveInstanceState() and restored in onCreateView(), so a request waiting on
     * sign-in survives recreation.
     */
    private String mPendingEpisodeId;

    /**
     * Paired with mPendingEpisodeId. True means add and false means remove, and it defaults to
     * false when nothing was saved.
     */
    private boolean mPendingAdd;

    // Note that the helper functions viewCreated(), setupComplete() and
    // startEpisodeFetch() are used during initialisation to
    // cope with the unpredictable order in which the activity is notified
    // of the various state changes
    // Episode = null means we aren't ready for action
    private Episode mEpisode;
    /**
     * Compared with LIVE and NOT_LIVE throughout to choose between live and on-demand handling. It
     * stays null until setEpisode(), and while null both comparisons are false.
     */
    private EpisodeTimePeriod mEpisodeTense; // Live or not live

    private UIState mUiState = UIState.LOADING;

    /**
     * Set from the matching station in receivedStations(). A live data source is built only once
     * this is non-null.
     */
    private String mStationOutletId;

    /**
     * Stored by setNextBroadcast() and read by renderOffAir() to show the programme coming on
     * next.
     */
    private Broadcast mNextBroadcast;

    /**
     * Set by setOffAir() and cleared by setEpisode(). It decides which renderer renderEpisode()
     * uses and whether onViewCreated() takes the off-air path.
     */
    private boolean mOffAir;

    /**
     * mAllPodcasts is the full list from setPodcasts(). mBrandPodcasts is rebuilt by
     * setPodcastButton() from the podcasts that match the episode's brand.
     */
    private List<Podcast> mAllPodcasts = null;
    private List<Podcast> mBrandPodcasts = null;

    /**
     * Kept so that onAttach() can build the sign-in helper when setBbcId() ran while the fragment
     * had no activity.
     */
    private String mBbcSignInUrl;

    /**
     * Delay in milliseconds before the next now-playing request. While it is zero, no follow-up
     * request is posted.
     */
    private int mTrackRequestDuration;

    /**
     * Cached so that a view created after the service was bound still receives it in
     * onViewCreated().
     */
    private PlaylisterAddQueueService mPlaylisterAddService;

    // All of the views in the programme page
    private class ViewReferences {
        public PlayerView mPlayerView;

        public ImageButton mPlayButton;

        public ProgressBar mPlayButtonSpinner;

        /**
         * Holds both the play button and the separate reminder button. showPlaybackControls() and
         * hidePlaybackControls() switch this container as a whole.
         */
        public View mPlayAndReminderButtonContainer;

        public ImageButton mReminderButton;

        /**
         * Handed to the player view in onViewCreated().
         */
        public GraphicEqualiserView mGraphicEqualiserView;

        /**
         * Holds the synopsis, the share button, the favourite UI and the live reminder button.
         */
        public SynopsisArea mSynopsisArea;

        public TextView mProgrammeLiveTitle;

        public TextView mProgrammeLiveSubTitle;

        public ProgressBar mProgrammeLoadingIndicator;

        public ImageView mProgrammeImage;

        public TextView mLiveTime;

        public TextView mLiveDate;

        public ViewGroup mBadgeAndTimeArea; // Time and date

        public ImageView mLiveBadge;

        public ProgressBar mLiveProgressBar;

        public RecentTracksArea mRecentTracksArea;

        public View mNowPlayingSectionDiv; // divider of the now playing section

        public View mAvailableEpisodeDiv; // divider of the previous episodes section

        public View mDownloadsDiv; // divider of the podcasts section

        public ViewGroup mTracklistButtonContainer;

        public TextView mTracklistButton;

        public TextView mPreviousEpisodesButton;

        public TextView mPodcastsButton;

        public View mPodcastsDividerLower;

        public TextView mOffAirMessage;

        public RelativeLayout mParentalGuidanceView;

        public TextView mParentalGuidanceText;

        /**
         * Its image level is PADLOCK_CLOSED while parental guidance is enabled in preferences and
         * PADLOCK_OPEN otherwise.
         */
        public ImageView mParentalGuidancePadlock;
    }

    /**
     * Null whenever no view exists. viewCreated() tests this field, and the private rendering
     * helpers assume it is set.
     */
    private ViewReferences mViewRefs;

    // A list of previous tracks, so we can indicate that
    // a track is a repeat of a previous one
    private List<TrackWithTime> mPreviousTracks = new ArrayList<TrackWithTime>();

    /**
     * At most one runner is kept. startProgressRunner() cancels the previous one before starting
     * another.
     */
    private ProgressRunner mProgressRunner;

    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * fragment. The now-playing requests are posted on it.
     */
    private Handler mHandler = new Handler();

    /**
     * Re-posted with a delay by onNowPlayingReceived() to keep requesting now-playing data.
     * killTrackListLoop() removes it in onDestroy().
     */
    private Runnable mRequestNowPlayingRunnable = new Runnable() {

        @Override
        public void run() {
            requestNowPlaying();
        }
    };

    public void setStation(Station station) {
        mStation = station;
        if (mViewRefs != null) { // mViewRefs might not be created yet
            mViewRefs.mRecentTracksArea.setStation(station);
        }
    }

    /**
     * Queues a now-playing request for the current station id on the background handler, so
     * setTaskHandler() must have supplied the handler first.
     */
    protected void requestNowPlaying() {
        mBackgroundTaskQueueHandler.addTask(new GetNowPlayingTask(this, mStationIdState.getStationId()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolved once per fragment instance. loadProgrammeImage() reads the programme services
        // from it.
        mFeedSupportCompat = ServiceAccessorCompat.fromContext(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The station is taken from the passed-in arguments.
        String stationId = getArguments().getString("stationId");
        // The arguments must carry "stationId". A null value leaves the station id unset, and
        // setupComplete() then stays false.
        mStationIdState.setStationId(stationId);

        Context appContext = getActivity().getApplicationContext();
        mStatsManager = StatsManager.getInstance(appContext);

        mParentalGuidancePrefs = new ParentalGuidanceSharedPreferences(getActivity());

        // Restores a favourite request that was waiting on sign-in when the fragment was torn
        // down.
        if (savedInstanceState != null) {
            mPendingEpisodeId = savedInstanceState.getString(KEY_PENDING_FAVOURITE_ID);
            mPendingAdd = savedInstanceState.getBoolean(KEY_PENDING_FAVOURITE_ADD_REQUEST);
        }

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.programme, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // References are looked up fresh on every view creation, because onDestroyView() dropped
        // the previous set.
        mViewRefs = new ViewReferences();

        mViewRefs.mPlayerView = (PlayerView) v.findViewById(R.id.programme_player_view);
        mViewRefs.mPlayButton = (ImageButton) v.findViewById(R.id.play_button);
        mViewRefs.mPlayButtonSpinner = (ProgressBar) v.findViewById(R.id.spinner);
        mViewRefs.mPlayAndReminderButtonContainer = v.findViewById(R.id.play_and_reminder_button);
        mViewRefs.mGraphicEqualiserView = (GraphicEqualiserView) v.findViewById(R.id.graphic_equaliser);

        mViewRefs.mReminderButton = (ImageButton) v.findViewById(R.id.programme_reminder_button);

        mViewRefs.mSynopsisArea = (SynopsisArea) v.findViewById(R.id.synopsis_area);
        mViewRefs.mLiveProgressBar = (ProgressBar) v.findViewById(R.id.programme_progress_bar);
        mViewRefs.mLiveBadge = (ImageView) v.findViewById(R.id.programme_live_label);
        mViewRefs.mProgrammeLiveTitle = (TextView) v.findViewById(R.id.programme_live_title);
        mViewRefs.mProgrammeLiveSubTitle = (TextView) v.findViewById(R.id.programme_live_subtitle);
        mViewRefs.mPreviousEpisodesButton = (TextView) v.findViewById(R.id.programme_previous_episodes);
        mViewRefs.mPodcastsButton = (TextView) v.findViewById(R.id.programme_podcasts);
        mViewRefs.mPodcastsDividerLower = v.findViewById(R.id.programme_page_podcasts_section_divider_2);
        mViewRefs.mBadgeAndTimeArea = (ViewGroup) v.findViewById(R.id.badge_and_time_area);
        mViewRefs.mTracklistButtonContainer = (ViewGroup) v.findViewById(R.id.track_list_container);
        mViewRefs.mTracklistButton = (TextView) v.findViewById(R.id.tracklist_button);
        mViewRefs.mLiveTime = (TextView) v.findViewById(R.id.programme_live_time);
        mViewRefs.mLiveDate = (TextView) v.findViewById(R.id.programme_live_date);
        mViewRefs.mProgrammeLoadingIndicator = (ProgressBar) v.findViewById(R.id.image_loading_indicator);
        mViewRefs.mProgrammeImage = (ImageView) v.findViewById(R.id.programme_image_view);
        mViewRefs.mRecentTracksArea = (RecentTracksArea) v.findViewById(R.id.recent_tracks_area);
        mViewRefs.mParentalGuidanceView = (RelativeLayout) v.findViewById(R.id.parental_guidance_overlay);
        mViewRefs.mParentalGuidancePadlock = (ImageView) v.findViewById(R.id.padlock);
        mViewRefs.mParentalGuidanceText = (TextView) v.findViewById(R.id.parental_guidance_message);

        // Reads the launching intent's pause_notification flag, which is false when absent, and
        // passes it on to the player view.
        boolean pausePlayback = getActivity().getIntent().getBooleanExtra("pause_notification", false);
        mViewRefs.mPlayerView.setFromNotification(pausePlayback);

        // Replays a playlist service that was bound before this view existed.
        if (mPlaylisterAddService != null) {
            mViewRefs.mRecentTracksArea.setPlaylisterAddQueueService(mPlaylisterAddService);
        }

        // A signed-out add attempt opens a non-cancellable sign-in dialog, while a click on the
        // add control opens a cancellable one. Both need mBbcIdDialog, which an on-air render
        // creates.
        mViewRefs.mRecentTracksArea.setRecentTrackListener(new RecentTracksArea.RecentTracksListener() {

            @Override
            public void onTrackAddedUnauthorised() {

                boolean cancelable = false;
                mBbcIdDialog.showBBCiDSignInDialog(cancelable, BbcIdRequestType.PLAYLISTER);
            }

            @Override
            public void onTrackAddClicked() {
                mBbcIdDialog.showBBCiDSignInDialog(true, BbcIdRequestType.PLAYLISTER);

            }
        });

        mViewRefs.mNowPlayingSectionDiv = v.findViewById(R.id.programme_page_now_playing_section_divider);
        mViewRefs.mAvailableEpisodeDiv = v.findViewById(R.id.programme_page_previous_episodes_section_divider);
        mViewRefs.mDownloadsDiv = v.findViewById(R.id.programme_page_podcasts_section_divider);
        mViewRefs.mOffAirMessage = (TextView) v.findViewById(R.id.programme_offair_message);

        mViewRefs.mPlayerView.setGraphicEqualiser(mViewRefs.mGraphicEqualiserView);

        mViewRefs.mPreviousEpisodesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Taps are ignored while no previous episodes are available.
                // setPreviousEpisodesAvailable() also makes the button unclickable in that case.
                if (mPreviousEpisodesAvailable) {
                    // clear the fromNotification flag before going to previous episodes
                    mViewRefs.mPlayerView.setFromNotification(false);
                    mOnShowPreviousEpisodesListener.showPreviousEpisodes();
                }
            }
        });

        mViewRefs.mTracklistButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mOnShowTracklistListener != null) {
                    mOnShowTracklistListener.showTracklist();
                }
            }
        });

        mViewRefs.mPodcastsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onEpisodeButtonClicked();
            }
        });

        // With no episode yet, the new view starts in the loading state. That call also replaces
        // mPreviousTracks with an empty list, so the track replay below finds nothing.
        if (mEpisode == null) {
            setLoadingState();
        } else if (!mOffAir) {
            // We have got a programme fragment that is being regenerated after a period of absence - ie it is probably
            // resuming after a pause in usage that has caused the activity to be removed.
            renderEpisode();
        }

        // An off-air fragment is rendered only here. The new view starts blank, so the state
        // returns to LOADING, which renderOffAir() requires.
        if (mOffAir) {
            // renderEpisode() then goes to renderOffAir(), which would throw if the state were not
            // LOADING.
            mUiState = UIState.LOADING;
            renderEpisode();
        } else {
            // The new view starts with layout defaults, so the cached button states are reapplied.
            setPreviousEpisodesAvailable(mPreviousEpisodesAvailable);

            // We could get here without the activity getting the calls to set the various things
            // that tells us to start requesting the programme image off the server, so we need
            // to check for that here.
            if (setupComplete()) { // Might not be ready
                startEpisodeFetch();
            }

            // The track has been fetched before the view is created
            if (mPreviousTracks != null && mPreviousTracks.size() > 0) {
                // Index 0 is the newest track and is shown as now playing.
                // createRecentTracksList() shows the older ones once the sign-in helper exists.
                populateCurrentTrackInfo(mPreviousTracks.get(0).track);
                createRecentTracksList();
            }
            // We only call this if we are not offair
            setTracklistAvailable(mTracklistAvailable);

            setPodcastButton();
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the recent tracks area and drops all view references, so later callbacks see
        // viewCreated() as false and skip view work.
        super.onDestroyView();
        if (mViewRefs != null) {
            mViewRefs.mRecentTracksArea.onDestroy();
            mViewRefs = null;
        }

        Log.d(TAG, "onDestroyView");
    }

    public void setTaskHandler(ModelProviderBgTaskQueueHandler taskHandler) {
        // The task handler is one of the three inputs that setupComplete() waits for.
        mBackgroundTaskQueueHandler = taskHandler;

        // We could get here without the activity getting the calls to set the various things
        // that tells us to start requesting the programme image off the server, so we need
        // to check for that here.
        if (setupComplete()) { // Might not be ready
            startEpisodeFetch();
        }
    }

    private ModelProviderBgTaskQueueHandler mBackgroundTaskQueueHandler;

    @Override
    public void onResume() {
        super.onResume();
        if (mViewRefs != null) {
            // Paired with unbind() in onPause().
            mViewRefs.mPlayerView.bind();

            if (mViewRefs.mRecentTracksArea != null) {
                // The recent tracks area is refreshed on resume, and the station id is passed on
                // again when it is available.
                mViewRefs.mRecentTracksArea.refreshNowPlayingAndRecentTracksArea();
                if (mStationIdState.isAvailable()) {
                    mViewRefs.mRecentTracksArea.setStationId(mStationIdState.getStationId());
                }
            }
            // Immediately resume the progress runner upon resume
            if (mEpisodeTense == EpisodeTimePeriod.LIVE) {
                // Uses the broadcast passed to setEpisode(). A LIVE tense is expected to come with
                // a non-null broadcast.
                Date startTime = mBroadcast.getStart();
                Date endTime = mBroadcast.getEnd();
                startProgressRunner(startTime, endTime);
            }

            if (mViewRefs.mParentalGuidancePadlock != null) {
                // Re-reads the preference, since the lock may have been changed in another screen
                // while this one was paused.
                updateParentalGuidanceLock();
            }
        }
    }

    /**
     * Builds the playlist object and sets it to the PlayerView depending on whether the live is playing or a full OndDemand episode is openned
     */
    private void updatePlayerViewDataSource() {
        // The station id is passed as the last argument in both branches.
        String pid = mStationIdState.getStationId();
        Playable playable = null;
        if (mEpisodeTense == EpisodeTimePeriod.LIVE) {
            // Without an outlet id no live source is built here. receivedStations() stores the
            // outlet id and then calls setupAudioAsset() again, which retries this.
            if (mStationOutletId != null) {
                playable = new ModelProviderPlaylistAccessor(getActivity(),
                        mStationTitle,
                        mStationOutletId,
                        false,
                        false,
                        mEpisode.getId(),
                        mStationOutletId,
                        pid);
                setDataSourceForPlayer(playable);
            }
        } else {
            // An on-demand source uses the episode id and play version id. The saved playback
            // position is restored right after the source is set.
            playable = new ModelProviderPlaylistAccessor(getActivity(),
                    mEpisode.getTitle(),
                    mEpisode.getId(),
                    true, // onDemand
                    mEpisode.getIsClip(),
                    mEpisode.getId(),
                    mEpisode.getPlayVersionId(),
                    mEpisode.getTitle(),
                    mEpisode.getSubTitle(),
                    pid);
            setDataSourceForPlayer(playable);
            setupInitialPositionAndDuration();
        }
    }

    private void setupInitialPositionAndDuration() {
        // The position store is opened for this single lookup and closed before any of the
        // arithmetic.
        PlaybackPositionDataSource ps = new PlaybackPositionDataSource(getActivity().getApplicationContext());
        ps.open();

        PlaybackPosition playbackPosition = ps.getPlaybackPosition(mEpisode.getId());
        ps.close();

        int initialPosition = 0;
        // The episode duration is multiplied by 1000 to give the value passed to the player; for
        // example, 1800 becomes 1,800,000.
        int initialDuration = mEpisode.getDuration() * 1000;

        // A negative stored duration or position means none was recorded, so the episode-based
        // defaults are kept.
        if (playbackPosition != null) {

            // set the correct duration
            if (playbackPosition.getDuration() >= 0) {
                initialDuration = playbackPosition.getDuration();
            }

            // set the position, limited to the available duration (ie if the episode has shrunk)
            if (playbackPosition.getPosition() >= 0) {
                // The stored position is clamped to the duration. For example, a stored position
                // of 2,000,000 with a duration of 1,800,000 starts at 1,800,000.
                initialPosition = Math.min(playbackPosition.getPosition(), initialDuration);
            }
        }

        mViewRefs.mPlayerView.setInitialPositionAndDuration(initialPosition, initialDuration);
    }

    /**
     * Also registers this fragment as the lock handler, so the player view can call
     * showParentalGuidanceLock().
     */
    private void setParentalGuidanceText(String parentalGuidanceText) {
        mViewRefs.mPlayerView.setParentalGuidanceText(parentalGuidanceText);
        mViewRefs.mPlayerView.setParentalGuidanceLockInterface(this);
    }

    private void setDataSourceForPlayer(Playable playable) {
        // When the view is gone or the playable is null, the call does nothing at all, including
        // no notification intent.
        if (mViewRefs != null && mViewRefs.mPlayerView != null && playable != null) { // Defensive if the view has already been destroyed
            Log.d(TAG, "setting data source: " + playable.getUniqueIdentifier() + ", " + playable.getName());
            mViewRefs.mPlayerView.setDataSource(playable);

            // Routing notifications to this Activity rather than the Main Activity to avoid lots of tangent-ing.
            // The best way to redirect simply without adding magical intent actions/handling is to provide the ComponentName
            // of the current Activity as the basis of the new Intent.
            Intent playNotificationIntent = new Intent(getActivity().getApplicationContext(), getActivity().getClass());
            // The station id lets the relaunched page reload this station.
            // FLAG_ACTIVITY_SINGLE_TOP reuses an instance already at the top instead of stacking
            // another.
            playNotificationIntent.putExtra("stationId", mStationIdState.getStationId());
            playNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Only on-demand playback adds the episode id and title, so a live notification intent
            // carries just the station id.
            if (mEpisodeTense == EpisodeTimePeriod.NOT_LIVE) {
                playNotificationIntent.putExtra("episodeId", playable.getUniqueIdentifier());
                playNotificationIntent.putExtra("episodeTitle", playable.getName());
            }
            mViewRefs.mPlayerView.setNotificationIntent(playNotificationIntent);
        }
    }

    /**
     * called when the stations can't be retrieved from the server.
     */
    private void onRetrievePlaylistFailed() {
        // Builds a playable from data already held, without an outlet lookup, so playback can
        // still be offered after the station list failed to load.
        Playable playable = null;
        if (mEpisodeTense == EpisodeTimePeriod.LIVE) {
            Playable.MetaData metaData = new MetaDataImpl(mEpisode.getId(),
                    mEpisode.getPlayVersionId(),
                    mStationIdState.getStationId(),
                    false, // isOnDemand
                    false, // isClip
                    false); // isPodCast
            // Falls back to the station id as the stream identifier when no outlet id has been
            // received.
            String strId = (mStationOutletId != null ? mStationOutletId : mStationIdState.getStationId());
            playable = new DataSource(mStationTitle, strId, metaData);
        } else if (mEpisode != null) {
            Playable.MetaData metaData = new MetaDataImpl(mEpisode.getId(),
                    mEpisode.getPlayVersionId(),
                    mStationIdState.getStationId(),
                    true, // isOnDemand
                    mEpisode.getIsClip(),  // isClip
                    false);  // isPodCast
            playable = new DataSource(
                    mEpisode.getTitle(),
                    mEpisode.getId(),
                    mEpisode.getTitle(),
                    mEpisode.getSubTitle(),
                    metaData);
        }

        // A null playable, as when there is no episode and the tense is not LIVE, ends with the
        // play button hidden.
        showOfflinePlaybackControls(playable);
    }

    public void showOfflinePlaybackControls(Playable playable) {
        // A playable is used only when it also has an identifier. Offline controls never show the
        // seek bar.
        if (playable != null && playable.getUniqueIdentifier() != null) {
            setDataSourceForPlayer(playable);

            if (mViewRefs != null) {
                showPlaybackControls(false);
            }
        } else {
            if (mViewRefs != null && mViewRefs.mPlayButton != null) {
                mViewRefs.mPlayButton.setVisibility(View.INVISIBLE); // play button is shown by default
            }
        }
    }

    /**
     * called if the fragment could reach the server.
     */
    public void receivedStations(List<Station> receivedStations) {
        // Does nothing when the view is gone. Only the first station whose id matches this
        // fragment's id is used.
        if (mViewRefs != null) {
            for (Station station : receivedStations) {
                if (mStationIdState.isAvailable() && mStationIdState.getStationId().equals(station.getId())) {
                    // we've found the station that matches with the stationId of this fragment
                    mStationTitle = station.getTitle();

                    // Stored before setupAudioAsset() runs, so that updatePlayerViewDataSource()
                    // can build the live source.
                    mStationOutletId = station.getOutletId();

                    if (mEpisode != null) {
                        if (mStationTitle != null) {
                            showShareProgrammeButton();
                        }
                    }

                    setupAudioAsset();
                    break;
                }
            }
        }
    }

    /**
     * Shows the share button and attaches its click handler. The handler reads mEpisode,
     * mStationTitle and mStation when clicked, not when attached.
     */
    private void showShareProgrammeButton() {

        boolean cross = true;
        mViewRefs.mSynopsisArea.setShareVisible(true, cross);

        mViewRefs.mSynopsisArea.getShareButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Sends plain text through a chooser. The subject adds the station title, and the
                // body adds the station's social account handle when one is known.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                String subject = getString(R.string.share_programme_subject, mEpisode.getTitle());
                if (mStationTitle != null) {
                    subject += getString(R.string.share_programme_via, mStationTitle);
                }
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

                String message = getString(R.string.share_programme_url, mEpisode.getTitle(), mEpisode.getId());
                if (mStation != null) {
                    String station = mStation.getTwitterAccount();
                    if (station != null) {
                        message += " from @" + mStation.getTwitterAccount();
                    }
                }
                message += " " + getString(R.string.share_via);
                shareIntent.putExtra(Intent.EXTRA_TEXT, message);

                startActivity(Intent.createChooser(shareIntent, getText(R.string.share)));

                // Records the share click against the station page for statistics.
                Context appContext = getActivity();
                mStatsManager.trackUserAction(appContext.getString(R.string.radio_simulcast_page, mStationIdState.getStationId()),
                        appContext.getString(R.string.action_click),
                        appContext.getString(R.string.click_share));
            }
        });
    }

    /**
     * Builds a reminder keyed on the next broadcast's start time in milliseconds. A broadcast with
     * no start or no episode is ignored.
     */
    public void onNextReceived(Broadcast broadcast) {
        Episode episode = broadcast.getEpisode();
        if (broadcast.getStart() != null && episode != null) {
            Reminder reminder = new Reminder(broadcast.getStart().getTime(),
                    episode.getId(),
                    mStationIdState.getStationId(),
                    episode.getTitle(),
                    episode.getSubTitle());
            renderReminderButton(reminder);
        }
    }

    public void onNowPlayingReceived(NowPlaying nowPlaying) {
        // Only live episodes react. A track counts only when it has track info and roughlyEquals()
        // says it differs from the newest stored track.
        if (mEpisodeTense == EpisodeTimePeriod.LIVE) {
            Track track = nowPlaying.getTrack();

            // the track may be present but without any track info
            if ((track != null) && track.hasTrackInfo()) {
                if (!isCurrentTrack(track)) {
                    addTrackToTrackList(track);
                    if (viewCreated()) {
                        populateCurrentTrackInfo(track);
                    }
                    // The minimum request duration is multiplied by 1000, so 30 becomes 30000. It
                    // is updated only when a new track arrives.
                    mTrackRequestDuration = nowPlaying.getRequestMinDuration() * 1000;
                }
            }
            // see if we need to force a refresh of nowPlaying data
            if (mTrackRequestDuration != 0) {
                // Once a delay is known, every live response posts another request, including
                // repeats of the current track. Polling therefore continues until onDestroy()
                // removes the runnable.
                mHandler.postDelayed(mRequestNowPlayingRunnable, mTrackRequestDuration);
            }
        }
    }

    /**
     * Pushes the track's title, artist and ids to the now-playing row. The view must exist.
     */
    private void populateCurrentTrackInfo(Track track) {
        String artist = track.getArtist();
        String title = track.getTitle();
        String artistId = track.getArtistId();
        String recordId = track.getRecordId();
        String segmentEventPid = track.getSegmentEventPid();
        mViewRefs.mRecentTracksArea.setNowPlayingTrack(title, artist, artistId, recordId, segmentEventPid);
    }

    /**
     * Puts the newest track at index 0 with the current time. With three tracks stored, adding one
     * gives four, and removing index 3 trims the list back to three.
     */
    private void addTrackToTrackList(Track track) {
        TrackWithTime trackWithTime = new TrackWithTime();
        trackWithTime.track = track;
        trackWithTime.time = System.currentTimeMillis();

        mPreviousTracks.add(0, trackWithTime);

        // Limit the list size
        while (mPreviousTracks.size() > MAX_PREVIOUS_TRACKS) {
            mPreviousTracks.remove(MAX_PREVIOUS_TRACKS);
        }

        if (viewCreated()) {
            createRecentTracksList();
        }
    }

    /**
     * Draws the list only when the view exists and the sign-in helper has been created by
     * setBbcId() or onAttach().
     */
    protected void createRecentTracksList() {
        if (viewCreated() && mBbcIdSignin != null) {
            setupRecentTracksArea();
        }
    }

    /**
     * Shows the now-playing section and its divider, and hands the area the sign-in helper.
     */
    private void setupRecentTracksArea() {
        mViewRefs.mNowPlayingSectionDiv.setVisibility(View.VISIBLE);
        mViewRefs.mRecentTracksArea.setVisibility(View.VISIBLE);
        mViewRefs.mRecentTracksArea.setBbcIdSignin(mBbcIdSignin);

        int s = mPreviousTracks.size();

        // Don't make an empty list
        if (s < 2) {
            // With one track or none there is nothing beyond the current track, so the recent list
            // is cleared. With three tracks, subList(1, 3) passes the two older ones as a view
            // backed by mPreviousTracks.
            mViewRefs.mRecentTracksArea.clearRecentTracksList();
        } else {
            List<TrackWithTime> sublist = mPreviousTracks.subList(1, s);
            mViewRefs.mRecentTracksArea.setRecentTrackList(sublist, true);
        }
    }

    /**
     * Compares only against the newest stored track. An empty list makes any track new.
     */
    private boolean isCurrentTrack(Track track) {
        boolean ret = false;

        if (!mPreviousTracks.isEmpty()) {
            Track currentTrack = mPreviousTracks.get(0).track;
            ret = currentTrack.roughlyEquals(track);
        }
        return ret;
    }

    /**
     * Replaces the full podcast list and rebuilds the brand podcasts button from it.
     */
    public void setPodcasts(List<Podcast> podcasts) {
        mAllPodcasts = podcasts;
        setPodcastButton();
    }

    /**
     * All three inputs may arrive in any order. setTaskHandler(), setEpisode() and onViewCreated()
     * each retry startEpisodeFetch() once this becomes true.
     */
    private boolean setupComplete() {
        return mBackgroundTaskQueueHandler != null
                && mStationIdState.isSet()
                && mEpisode != null;
    }

    /**
     * Sets available button state for previous episodes.
     */
    public void setPreviousEpisodesAvailable(boolean available) {
        // The value is cached for onViewCreated(), and the view changes only while the view
        // exists.
        mPreviousEpisodesAvailable = available;
        if (viewCreated()) {
            // Enabled and disabled use two fixed text colours, and only the enabled state is
            // clickable.
            if (available) {
                mViewRefs.mPreviousEpisodesButton.setTextColor(0xffd7d7d7);
                mViewRefs.mPreviousEpisodesButton.setClickable(true);
            } else {
                mViewRefs.mPreviousEpisodesButton.setTextColor(0xff444444);
                mViewRefs.mPreviousEpisodesButton.setClickable(false);
            }
        }
    }

    /**
     * Sets tracklist button visibility
     */
    public void setTracklistAvailable(boolean available) {
        mTracklistAvailable = available;
        // Animates only on a change. Hiding fades a VISIBLE container out to GONE. Showing sets
        // VISIBLE before the fade-in, so the animation is seen.
        if (viewCreated()) {
            View tlb = mViewRefs.mTracklistButtonContainer;
            if (!available) {
                if (tlb.getVisibility() == View.VISIBLE) {
                    tlb.startAnimation(new FadeOutAnim(tlb, View.GONE));
                }
            } else {
                if (tlb.getVisibility() != View.VISIBLE) {
                    tlb.setVisibility(View.VISIBLE);
                    tlb.startAnimation(new FadeInAnim());
                }
            }
        }
    }

    /**
     * The podcasts button and its lower divider are shown or hidden together, and only when the
     * button's visibility would change.
     */
    private void showPodcastButton(boolean show) {
        if (viewCreated()) {
            View pb = mViewRefs.mPodcastsButton;
            View pbd = mViewRefs.mPodcastsDividerLower;

            if (!show) {
                if (pb.getVisibility() == View.VISIBLE) {
                    pb.startAnimation(new FadeOutAnim(pb, View.GONE));
                    pbd.startAnimation(new FadeOutAnim(pbd, View.GONE));
                }
            } else {
                if (pb.getVisibility() != View.VISIBLE) {
                    pb.setVisibility(View.VISIBLE);
                    pb.startAnimation(new FadeInAnim());

                    pbd.setVisibility(View.VISIBLE);
                    pbd.startAnimation(new FadeInAnim());
                }
            }
        }
    }

    /**
     * Resets to the blank loading view. It clears the episode and brand podcasts, hides the
     * episode controls, removes the player's data source and shows the image spinner.
     * renderOffAir() requires this state, and renderOnAirEpisode() logs when it is missing.
     */
    public void setLoadingState() {
        mUiState = UIState.LOADING;
        mEpisode = null;
        mBrandPodcasts = null;
        if (viewCreated()) {
            if (mViewRefs.mParentalGuidanceView != null) {
                mViewRefs.mParentalGuidanceView.setVisibility(View.GONE);
            }

            // Each running fade is cleared before the visibility is set directly.
            mViewRefs.mSynopsisArea.clearAnimation();
            mViewRefs.mSynopsisArea.setVisibility(View.GONE);
            mViewRefs.mSynopsisArea.hideSynopsis(false);
            mViewRefs.mSynopsisArea.setShareVisible(false, false);
            mViewRefs.mSynopsisArea.setReminderButtonVisible(false, false);
            mViewRefs.mSynopsisArea.toggleReminderButtonHighlighted(mViewRefs.mSynopsisArea.getReminderButton(), false);

            mViewRefs.mReminderButton.setVisibility(View.GONE);
            hidePlaybackControls();
            mViewRefs.mPlayerView.setDataSource(null);
            mViewRefs.mPlayerView.hideSeekBar();

            mViewRefs.mProgrammeLiveTitle.clearAnimation();
            mViewRefs.mProgrammeLiveTitle.setVisibility(View.INVISIBLE);
            mViewRefs.mProgrammeLiveSubTitle.clearAnimation();
            mViewRefs.mProgrammeLiveSubTitle.setVisibility(View.INVISIBLE);
            mViewRefs.mProgrammeLoadingIndicator.clearAnimation();
            mViewRefs.mProgrammeLoadingIndicator.setVisibility(View.VISIBLE);
            mViewRefs.mProgrammeImage.clearAnimation();
            mViewRefs.mProgrammeImage.setVisibility(View.INVISIBLE);
            mViewRefs.mLiveProgressBar.clearAnimation();
            mViewRefs.mLiveProgressBar.setVisibility(View.GONE);
            mViewRefs.mLiveBadge.clearAnimation();
            mViewRefs.mLiveBadge.setVisibility(View.GONE);
            mViewRefs.mLiveDate.clearAnimation();
            mViewRefs.mLiveDate.setVisibility(View.INVISIBLE);
            mViewRefs.mLiveTime.clearAnimation();
            mViewRefs.mLiveTime.setVisibility(View.GONE);
            mViewRefs.mRecentTracksArea.clearAnimation();
            mViewRefs.mRecentTracksArea.setVisibility(View.GONE);
            mViewRefs.mNowPlayingSectionDiv.clearAnimation();
            mViewRefs.mNowPlayingSectionDiv.setVisibility(View.GONE);
            mViewRefs.mTracklistButtonContainer.clearAnimation();
            mViewRefs.mTracklistButtonContainer.setVisibility(View.GONE);
            mViewRefs.mPlayButton.clearAnimation();
            mViewRefs.mPlayButton.setVisibility(View.GONE);
            mViewRefs.mPlayButtonSpinner.setVisibility(View.INVISIBLE);
            mViewRefs.mPodcastsButton.clearAnimation();
            mViewRefs.mPodcastsButton.setVisibility(View.GONE);
            mViewRefs.mPodcastsDividerLower.clearAnimation();
            mViewRefs.mPodcastsDividerLower.setVisibility(View.GONE);
            mViewRefs.mPreviousEpisodesButton.clearAnimation();
            mViewRefs.mPreviousEpisodesButton.setVisibility(View.GONE);
            mViewRefs.mOffAirMessage.clearAnimation();
            mViewRefs.mOffAirMessage.setVisibility(View.GONE);

            // Also turns the previous episodes button off and reruns setPodcastButton(). With
            // mEpisode now null, that leaves mBrandPodcasts empty and hides the podcasts button.
            setDividerVisibilities(View.GONE);
            setPreviousEpisodesAvailable(false);
            setPodcastButton();
        }
        // Replaced even without a view, so the next episode starts with an empty track list.
        mPreviousTracks = new ArrayList<TrackWithTime>();
    }

    public String getStationId() {
        return mStationIdState.getStationId();
    }

    boolean viewCreated() {
        return mViewRefs != null;
    }

    protected void onEpisodeButtonClicked() {
        // A brand with exactly one podcast opens that podcast's episode list directly. Otherwise
        // the brand's podcast list opens, but only when the episode has both a brand id and a
        // brand title.
        if (mBrandPodcasts.size() == 1) {
            // only one podcast for this brand: Directly navigate to that podcast's episode list
            Intent intent = new Intent(getActivity().getApplicationContext(), EpisodeListActivity.class);
            intent.putExtra("podcast_rss_url", mBrandPodcasts.get(0).getRSSURLString());
            intent.putExtra("podcast_id", mBrandPodcasts.get(0).getPodcastID());
            intent.putExtra("podcast_station_id", mBrandPodcasts.get(0).getStationID());
            startActivity(intent);
        } else if (mEpisode != null) {
            if (mEpisode.getBrandId() != null && mEpisode.getBrandTitle() != null) {
                // otherwise open up the podcast list for the brand
                Intent intent = new Intent(getActivity(), PodcastListActivity.class);
                intent.putExtra("brandId", mEpisode.getBrandId());
                intent.putExtra("brandTitle", mEpisode.getBrandTitle());

                startActivity(intent);
            }
        }
    }

    private void setPodcastButton() {
        Log.d(TAG, "setPodcastButton()");
        // Rebuilds mBrandPodcasts from mAllPodcasts. A podcast is kept when its brand pids contain
        // the episode's brand id and it has at least one current episode. Without podcasts or an
        // episode the list stays empty and the button hides.
        mBrandPodcasts = new ArrayList<>();
        boolean show = false;
        if (null != mAllPodcasts & null != mEpisode) {
            String brandId = mEpisode.getBrandId();
            for (Podcast podcast : mAllPodcasts) {
                if (podcast.getBrandPids().contains(brandId) && podcast.getCurrentEpisodeCount() > 0) {
                    mBrandPodcasts.add(podcast);
                }
            }
            show = mBrandPodcasts.size() > 0;
        }
        showPodcastButton(show);
    }

    /**
     * Loads the programme image, starts now-playing polling for a live episode and queues the
     * station lookup. Callers check setupComplete() first, and a detached fragment only logs.
     */
    private void startEpisodeFetch() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.getApplicationContext();
            loadProgrammeImage();
            if (mEpisodeTense == EpisodeTimePeriod.LIVE) {
                requestNowPlaying();
            }

            mBackgroundTaskQueueHandler.addTask(new GetStationsTaskImpl(0));
        } else {
            Log.d(TAG, "Programme fragment detached!");
        }
    }

    private void loadProgrammeImage() {
        ProgrammeServicesCompat programmeServices = mFeedSupportCompat.getModelServices().getProgrammeServices();
        // The image task is bound to the current episode id through EpisodeIdValidityChecker. That
        // check fails once the episode changes or the view is gone.
        ModelLoaderTask<BitmapHolder> task = programmeServices.createProgrammeImageTask(mEpisode.getNitroImageBaseUrl());
        task.setValidityChecker(new EpisodeIdValidityChecker(mEpisode.getId()));
        task.setOnModelLoadedListener(new OnModelLoadedListener<BitmapHolder>() {

            @Override
            public void onModelLoaded(BitmapHolder model) {
                onProgrammeImageReceived(model.getBitmap());
            }
        });
        task.enqueue(mV2TaskHelper.getTaskQueue());
    }

    public void onNowPlayingTaskFailed() {

    }

    public boolean isCurrentEpisode(Episode episode) {
        // Compares by episode id, and returns false while no episode is held.
        return mEpisode != null && mEpisode.getId().equals(episode.getId());
    }

    private void fadeOutToGoneIfVisible(View v) {
        // Views that are not visible are left as they are, so a hidden view is not faded again.
        if (v.getVisibility() == View.VISIBLE) {
            v.startAnimation(new FadeOutAnim(v, View.GONE));
        }
    }

    private void setDividerVisibilities(int visibility) {
        mViewRefs.mAvailableEpisodeDiv.setVisibility(visibility);
        mViewRefs.mDownloadsDiv.setVisibility(visibility);
    }

    public void setOnShowPreviousEpisodesListener(OnShowPreviousEpisodesListener listener) {
        mOnShowPreviousEpisodesListener = listener;
    }

    public void setOnShowTracklistListener(OnShowTracklistListener listener) {
        mOnShowTracklistListener = listener;
    }

    /**
     * Needs the view, since the runner drives the live progress bar.
     */
    private void startProgressRunner(Date startTime, Date endTime) {
        // Cancel any progress runner that is already running
        if (mProgressRunner != null) {
            Log.d(TAG, "Killing progress runner on restart");
            killProgressRunner();
        }

        mProgressRunner = new ProgrammeProgressRunner(startTime, endTime, mViewRefs.mLiveProgressBar);
        mProgressRunner.start();
    }

    private void showProgrammeProgress() {
        mViewRefs.mLiveProgressBar.setVisibility(View.VISIBLE);
    }

    private boolean isComingUp() {
        // Coming up means setEpisode() was given a non-null coming-up date.
        return mComingUpSuppliedDate != null;
    }

    // ------ Various UI rendering functions

    /**
     * If the programme is coming up there is special handling for the
     * visibility and content of the individual controls.
     */
    private void showComingUpTime(Date comingUpDateTime) {
        // Sets a short label and a fuller content description, both formatted in the default
        // locale. A null date leaves the time view untouched.
        if (comingUpDateTime != null) {
            // Just format the date as a date
            SimpleDateFormat dateFormatter = new SimpleDateFormat("EEEE d MMM, HH:mm");
            String comingUpDate = dateFormatter.format(comingUpDateTime);

            SimpleDateFormat fullDateFormatter = new SimpleDateFormat("EEEE d MMMM hh:mm a");
            String fullComingUpDate = fullDateFormatter.format(comingUpDateTime);

            mViewRefs.mLiveTime.setText(comingUpDate);
            mViewRefs.mLiveTime.setContentDescription(fullComingUpDate);
            mViewRefs.mLiveTime.setVisibility(View.VISIBLE);
            mViewRefs.mLiveTime.startAnimation(new FadeInAnim());
        }
    }

    /**
     * Fades out the loading spinner and fades in the image. The image is made focusable so
     * accessibility tools can read the station id set as its description.
     */
    void onProgrammeImageReceived(Bitmap bitmap) {

        fadeOutToGoneIfVisible(mViewRefs.mProgrammeLoadingIndicator);
        ImageView image = mViewRefs.mProgrammeImage;
        image.setImageBitmap(bitmap);

        // Use the station Id as the content description of the image
        image.setContentDescription(mStationIdState.getStationId());

        image.setFocusable(true);

        image.startAnimation(new FadeInAnim());
        image.setVisibility(View.VISIBLE);
    }

    private void showProgrammeTimes(Date start, Date end) {
        // A null start fades the time out. With an end, the text takes the form "9:00 PM - 10:00
        // PM" and the description joins with " to ". Only the start time gets its day and month in
        // the description.
        if (start == null) {
            fadeOutToGoneIfVisible(mViewRefs.mLiveTime);
        } else {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("h:mm a");
            SimpleDateFormat contentDateFormatter = new SimpleDateFormat("d MMMM hh:mm a");
            String timeText = dateFormatter.format(start);
            String contentDateText = contentDateFormatter.format(start);

            if (end != null) {
                timeText += " - ";
                timeText += dateFormatter.format(end);

                contentDateText += " to ";
                contentDateText += dateFormatter.format(end);
            }
            mViewRefs.mLiveTime.setText(timeText);
            mViewRefs.mLiveTime.setContentDescription(contentDateText);
            mViewRefs.mLiveTime.setVisibility(View.VISIBLE);
            mViewRefs.mLiveTime.startAnimation(new FadeInAnim());
        }
    }

    private void showProgrammeDate(Date start) {
        TextView liveDates = mViewRefs.mLiveDate;
        if (start == null) {
            fadeOutToGoneIfVisible(liveDates);
        } else {
            // The fade-in plays only when the date was not already visible, so a re-render does
            // not repeat the animation.
            liveDates.setText(getStringForDate(start));
            if (liveDates.getVisibility() != View.VISIBLE) {
                liveDates.startAnimation(new FadeInAnim());
                liveDates.setVisibility(View.VISIBLE);
            }
        }
    }

    private String getStringForDate(Date date) {

        // set up string formatting for 25/03/2013 dates
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");

        return df.format(date);
    }

    public void setEpisode(Episode episode, EpisodeTimePeriod tense, Broadcast broadcast, Date comingUpDateTime) {
        // Leaves off-air mode and stores the episode, tense, broadcast and coming-up date. It then
        // fetches if setup is complete, renders if the view exists, and refreshes the podcasts
        // button. An episode with the same id keeps its track list.
        mOffAir = false;
        // A different episode starts with an empty track list
        if (mEpisode == null || !mEpisode.getId().equals(episode.getId())) {
            mPreviousTracks = new ArrayList<TrackWithTime>();
        }
        mEpisode = episode;
        mEpisodeTense = tense;
        mBroadcast = broadcast;
        mComingUpSuppliedDate = comingUpDateTime;

        if (setupComplete()) {
            startEpisodeFetch();
        }
        if (viewCreated()) {
            renderEpisode();
        }
        setPodcastButton();
    }

    /**
     * The broadcast is only stored here and is read the next time renderOffAir() runs.
     */
    public void setNextBroadcast(Broadcast broadcast) {
        mNextBroadcast = broadcast;
    }

    public void setOffAir() {
        // Rendering from here requires mUiState to be LOADING, or renderOffAir() throws.
        mOffAir = true;
        if (viewCreated()) {
            renderEpisode();
        }
    }

    private void renderEpisode() {
        if (mOffAir) {
            renderOffAir();
        } else {
            renderOnAirEpisode();
        }
    }

    private void renderOffAir() {
        Log.d(TAG, "renderOffAir");
        // Requires LOADING and queues another station lookup. When the next broadcast has an
        // episode and a start time, it shows the next-on badge, title, start time and a reminder
        // button for it.
        if (mUiState != UIState.LOADING) {
            // TODO remove me when happy that this doesn't fire
            throw new IllegalStateException("renderOffAir must be called after the UI is in the loading state");
        }
        mUiState = UIState.OFFAIR;

        mBackgroundTaskQueueHandler.addTask(new GetStationsTaskImpl(0));

        mViewRefs.mOffAirMessage.setVisibility(View.VISIBLE);

        // These things are shared logic with renderOnAirEpisode()
        fadeOutToGoneIfVisible(mViewRefs.mProgrammeLoadingIndicator);

        // We use the mNextBroadcast to display message, so its possible its null
        if (mNextBroadcast != null && mNextBroadcast.getEpisode() != null && mNextBroadcast.getStart() != null) {
            mViewRefs.mLiveBadge.setImageResource(R.drawable.next_on_badge);
            mViewRefs.mLiveBadge.setVisibility(View.VISIBLE);
            mViewRefs.mLiveBadge.setContentDescription(getString(R.string.next_on_badge_desc));

            // From here mEpisode refers to the next broadcast's episode, so isCurrentEpisode() and
            // sharing refer to that episode.
            mEpisode = mNextBroadcast.getEpisode();
            Date startTime = mNextBroadcast.getStart();
            Reminder reminder = new Reminder(startTime.getTime(),
                    mEpisode.getId(),
                    mStationIdState.getStationId(),
                    mEpisode.getTitle(), mEpisode.getSubTitle());
            renderReminderButton(reminder);
            showTitles(startTime);

            showComingUpTime(startTime);
        }
    }

    private void renderReminderButton(final Reminder reminder) {
        ImageButton reminderButton;
        View buttonContainer;

        // The reminder goes in the synopsis area for a live on-air page and on the separate button
        // beside play otherwise. getActiveReminderButton() uses the same test.
        boolean isLive = (mEpisodeTense == EpisodeTimePeriod.LIVE) && (mUiState != UIState.OFFAIR);

        if (isLive) { // for live play, show the reminder button inside the Synopsis section
            reminderButton = mViewRefs.mSynopsisArea.getReminderButton();

            reminderButton.setVisibility(View.VISIBLE);
        } else { // reminder is a separate button next to the play button
            reminderButton = mViewRefs.mReminderButton;

            // show the whole button container; its children's visibility is handled separately
            buttonContainer = mViewRefs.mPlayAndReminderButtonContainer;
            buttonContainer.setVisibility(View.VISIBLE);
        }

        reminderButton.setImageResource(R.drawable.ic_alarm);
        reminderButton.setVisibility(View.VISIBLE);
        reminderButton.setContentDescription(getString(R.string.set_reminder));

        // set highlighted upon Resume when necessary
        RemindersDataSource dataSource = new RemindersDataSource(getActivity());
        // The reminder store is opened just to check whether this reminder is already saved, which
        // sets the button's highlight.
        dataSource.open();
        boolean isReminderSet = dataSource.isReminderSet(reminder);
        dataSource.close();

        mViewRefs.mSynopsisArea.toggleReminderButtonHighlighted(reminderButton, isReminderSet);

        // prepare click operation
        reminderButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onReminderButtonClicked(reminder);

            }
        });
    }

    private void onReminderButtonClicked(Reminder reminder) {
        // Hands the dialog to the manager. The callbacks look up the active reminder button when
        // they fire, since the state may have changed after rendering.
        ReminderButtonDialogueManager dialogueStuff = new ReminderButtonDialogueManager(this);
        dialogueStuff.setOnReminderSetListener(new ReminderButtonDialogueManager.OnReminderSetListener() {

            @Override
            public void onReminderSet() {
                // Highlights the reminder button that is shown for the current state.
                mViewRefs.mSynopsisArea.toggleReminderButtonHighlighted(getActiveReminderButton(), true);

                mStatsManager.trackUserAction(getString(R.string.radio_simulcast_page, mStationIdState.getStationId()),
                        getString(R.string.action_click),
                        getString(R.string.click_set_reminder));
            }
        });
        dialogueStuff.setOnReminderCancelledListener(new ReminderButtonDialogueManager.OnReminderCancelledListener() {

            @Override
            public void onReminderCancelled() {
                mViewRefs.mSynopsisArea.toggleReminderButtonHighlighted(getActiveReminderButton(), false);

            }
        });
        dialogueStuff.onReminderButtonClicked(reminder, mStationTitle);
    }

    private ImageButton getActiveReminderButton() {
        // Must match the live test in renderReminderButton(), so the highlight lands on the button
        // that was set up.
        boolean isLive = (mEpisodeTense == EpisodeTimePeriod.LIVE) && (mUiState != UIState.OFFAIR);
        return isLive ? mViewRefs.mSynopsisArea.getReminderButton() : mViewRefs.mReminderButton;
    }

    public void receivedStationsForOffair(List<Station> mReceivedStations) {
        // Ignores the list and reruns renderOffAir(), which throws unless the state is LOADING.
        renderOffAir();
    }

    private void renderOnAirEpisode() {
        // Draws a live, on-demand or coming-up episode. In order, it sets up audio, then the times
        // and badge, the accessibility text, the parental guidance overlay, the titles, the
        // synopsis, favourites, buttons, share and the reminder.
        if (mUiState != UIState.LOADING) {
            // TODO remove me when happy that this doesn't fire
            Log.e(TAG, "renderOnAirEpisode must be called after the UI is in the loading state. Current state = " + mUiState);
        }
        mUiState = UIState.ONAIR;

        mViewRefs.mOffAirMessage.setVisibility(View.GONE);

        boolean live = mEpisodeTense == EpisodeTimePeriod.LIVE;
        // Coming-up episodes are excluded. For example, NOT_LIVE with a coming-up date gives live
        // false and onDemand false.
        boolean onDemand = (!live) && (!isComingUp());

        boolean haveAudio = setupAudioAsset();

        if (!haveAudio) {
            if (!isComingUp()) {
                // play button and seek bar doesn't show
                hidePlaybackControls();
            } else {
                // This branch runs only while isComingUp() is true, which makes onDemand false.
                // created is therefore false and the seek bar stays hidden.
                boolean created = onDemand && mEpisode.getAvailable() == Episode.Availability.AVAILABLE;

                // play button and reminder button is shown normally
                // seek bar is not displayed for on demand coming up
                showPlaybackControls(created);
            }
        }

        Date start = null;

        // Deal with the various times and date related items
        int badgeResource = 0;
        int badgeContentDescriptionResource = 0;

        if (live) {
            start = mBroadcast.getStart();
            Date end = mBroadcast.getEnd();
            showProgrammeTimes(start, end);
            showProgrammeDate(start);

            // Live episodes start the progress runner, and the other cases cancel it below.
            startProgressRunner(start, end);
            showProgrammeProgress();

            badgeResource = R.drawable.live_badge;
            badgeContentDescriptionResource = R.string.live_badge_desc;
        } else {
            killProgressRunner();
            if (!isComingUp()) {
                start = mEpisode.getOriginalBroadcastDatetime();
                showProgrammeTimes(start, null);
            } else {
                start = mComingUpSuppliedDate;
                showComingUpTime(start);
            }

            fadeOutToGoneIfVisible(mViewRefs.mLiveProgressBar);
            showProgrammeDate(start);

            // Show on demand badges; an available on demand episode gets no badge
            if (isComingUp()) {
                badgeResource = R.drawable.coming_up_badge;
                badgeContentDescriptionResource = R.string.coming_up_badge_desc;
            } else {
                Episode.Availability availability = mEpisode.getAvailable();
                // An available on-demand episode leaves badgeResource at zero, so the badge is
                // hidden.
                if (availability != Episode.Availability.AVAILABLE) {
                    badgeResource = R.drawable.not_available_onthis_device_badge;
                    badgeContentDescriptionResource = R.string.not_available_badge_desc;
                }
            }
        }

        // Joins the badge description and the time description, separated by a space, into one
        // description for the whole badge and time area.
        String contentDescriptionOfTimeAndIcon = "";
        if (badgeResource != 0) {
            Drawable badge = getActivity().getResources().getDrawable(badgeResource);
            CharSequence badgeContentDescription = getActivity().getText(badgeContentDescriptionResource);
            mViewRefs.mLiveBadge.setImageDrawable(badge);
            mViewRefs.mLiveBadge.setVisibility(View.VISIBLE);
            mViewRefs.mLiveBadge.setContentDescription(badgeContentDescription);
            contentDescriptionOfTimeAndIcon = badgeContentDescription.toString();
        } else {
            mViewRefs.mLiveBadge.setVisibility(View.GONE);
        }

        CharSequence timesContentDescription = mViewRefs.mLiveTime.getContentDescription();
        if (timesContentDescription != null) {
            contentDescriptionOfTimeAndIcon += " " + timesContentDescription.toString();
            mViewRefs.mBadgeAndTimeArea.setContentDescription(contentDescriptionOfTimeAndIcon);
        }

        // Deal with parental guidance for a live or recent episode
        if (mEpisode.requiresParentalGuidance()) {

            mViewRefs.mParentalGuidanceView.setVisibility(View.VISIBLE);
            mViewRefs.mParentalGuidanceText.setText(mEpisode.getParentalGuidanceText());
            mViewRefs.mParentalGuidanceText.setContentDescription(mEpisode.getParentalGuidanceText());
            mViewRefs.mParentalGuidanceView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With a lock set, a tap opens the lock screen using PADLOCK_CLOSED as the
                    // request code, and its OK result opens the guidance settings. Without a lock,
                    // the settings open directly.
                    if (mParentalGuidancePrefs.isSet()) {
                        showParentalGuidanceLock(PADLOCK_CLOSED);
                    } else {
                        showParentalGuidanceActivity();
                    }
                }
            });

            updateParentalGuidanceLock();
        }

        showTitles(start);

        SynopsisArea synopsisArea = mViewRefs.mSynopsisArea;

        synopsisArea.setSynopsis(mEpisode.getSynopsis(), true);
        synopsisArea.startAnimation(new FadeInAnim());
        synopsisArea.setVisibility(View.VISIBLE);

        // display FavouriteUI if the ui hasn't changed
        FavouriteUI favouriteUI = synopsisArea.getFavouriteUI();
        if (favouriteUI != null) {
            // Clips get no favourites controller; the later steps in this method still run.
            if (mEpisode.getIsClip()) {
                // we don't currently deal with clips from the station page
            } else {
                // A new controller replaces the previous one on each render. It is keyed on the
                // episode's top-level container id.
                mFavouritesUiController = new FavouritesUIController(favouriteUI);

                mFavouritesUiController.setId(mEpisode.getTopLevelContainerId());

                mFavouritesUiController.setFavouritesEventListener(new FavouritesUIController.FavouritesEventListener() {

                    @Override
                    public void onGetRequested(String id) {
                        mFavouritesEventListener.onGetRequested(id);
                    }

                    @Override
                    public void onGetAllRequested() {
                        mFavouritesEventListener.onGetAllRequested();
                    }

                    @Override
                    public void onDeleteRequested(String id) {
                        // When signed in, the in-progress state is shown and the request
                        // forwarded. When signed out, the request is stored and a cancellable
                        // sign-in dialog opens.
                        if (isLoggedIn()) {
                            updateButton(FavouriteButtonState.REMOVING);
                            mFavouritesEventListener.onDeleteRequested(id);
                        } else {
                            setPendingFavourite(id, false); // remove == false
                            mBbcIdDialog.showBBCiDSignInDialog(true, BbcIdRequestType.FAVOURITES);
                        }
                    }

                    @Override
                    public void onAddRequested(String id) {
                        if (isLoggedIn()) {
                            updateButton(FavouriteButtonState.ADDING);
                            mFavouritesEventListener.onAddRequested(id);
                        } else {
                            setPendingFavourite(id, true); // add == true
                            mBbcIdDialog.showBBCiDSignInDialog(true, BbcIdRequestType.FAVOURITES);
                        }
                    }
                });
            }
        }

        TextView pe = mViewRefs.mPreviousEpisodesButton;
        pe.startAnimation(new FadeInAnim());
        pe.setVisibility(View.VISIBLE);

        setDividerVisibilities(View.VISIBLE);

        if (mStationTitle != null) {
            showShareProgrammeButton();
        }

        if (isComingUp()) {
            showSetReminderButton();
        }

        // The sign-in dialog is created here, so the favourite and recent-track prompts depend on
        // an on-air render having run.
        mBbcIdDialog = new BbcIdDialog(getActivity());
        // Applies the stored favourite button state to the newly built controller.
        updateFavouritesUIController();
    }

    private void showSetReminderButton() {
        // Reads mComingUpSuppliedDate, so it is called only when isComingUp() is true.
        Reminder reminder = new Reminder(mComingUpSuppliedDate.getTime(),
                mEpisode.getId(),
                mStationIdState.getStationId(),
                mEpisode.getTitle(),
                mEpisode.getSubTitle());

        renderReminderButton(reminder);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Make sure to call the super method so that the states of our views are saved
        bundle.putString(KEY_PENDING_FAVOURITE_ID, mPendingEpisodeId);
        bundle.putBoolean(KEY_PENDING_FAVOURITE_ADD_REQUEST, mPendingAdd);
    }

    private boolean isLoggedIn() {
        // False until setBbcId() or onAttach() has created the sign-in helper.
        return mBbcIdSignin != null ? mBbcIdSignin.isLoggedIn() : false;
    }

    private void updateParentalGuidanceLock() {
        // The padlock shows closed while parental guidance is enabled and open otherwise.
        if (mParentalGuidancePrefs.isEnabled()) {
            mViewRefs.mParentalGuidancePadlock.setImageLevel(PADLOCK_CLOSED);
        } else {
            mViewRefs.mParentalGuidancePadlock.setImageLevel(PADLOCK_OPEN);
        }
    }

    public boolean setupAudioAsset() {
        // Overly complicated set up of various flags
        boolean isOnDemandAvailable = (mEpisode != null && mEpisode.getAvailable() == Episode.Availability.AVAILABLE);
        boolean isLive = mEpisodeTense == EpisodeTimePeriod.LIVE;
        boolean isOnDemand = (!isComingUp()) && isOnDemandAvailable;
        boolean showControls = (isLive || isOnDemand);

        if (showControls) {
            // don't set any parental guidance signage if this episode doesn't actually have any (set with null)
            String parentalText = mEpisode.requiresParentalGuidance() ? mEpisode.getParentalGuidanceText() : null;

            // Sets the guidance text, builds the data source and shows the controls. Only
            // on-demand playback gets a seek bar.
            setParentalGuidanceText(parentalText);
            updatePlayerViewDataSource();
            showPlaybackControls(isOnDemand && !isLive);
        }
        return showControls;
    }

    private void showPlaybackControls(boolean showSeekBar) {
        // Shows the play and reminder container, and shows or hides the seek bar according to the
        // flag.
        mViewRefs.mPlayAndReminderButtonContainer.setVisibility(View.VISIBLE);

        if (showSeekBar) {
            mViewRefs.mPlayerView.showSeekBar();
        } else {
            mViewRefs.mPlayerView.hideSeekBar();
        }
    }

    private void hidePlaybackControls() {
        mViewRefs.mPlayAndReminderButtonContainer.setVisibility(View.GONE);
        mViewRefs.mPlayerView.hideSeekBar();
    }

    /**
     * Hides the subtitle when it equals the start date in dd/MM/yyyy form, so the same date is not
     * shown twice.
     */
    private void showTitles(Date start) {
        TextView title = mViewRefs.mProgrammeLiveTitle;
        title.setText(mEpisode.getTitle());
        title.setVisibility(View.VISIBLE);
        boolean showSubTitle = true;

        if (start != null) {
            String startDate = getStringForDate(start);
            if (startDate != null && startDate.equals(mEpisode.getSubTitle())) {
                showSubTitle = false;
            }
        }

        TextView subTitle = mViewRefs.mProgrammeLiveSubTitle;
        if (showSubTitle) {
            subTitle.setText(mEpisode.getSubTitle());
            subTitle.startAnimation(new FadeInAnim());
            subTitle.setVisibility(View.VISIBLE);
        } else {
            subTitle.setVisibility(View.GONE);
        }
    }

    private void killProgressRunner() {
        // Cancels and forgets the runner, and does nothing when none exists.
        if (mProgressRunner != null) {
            mProgressRunner.cancel();
            mProgressRunner = null;
        }
    }

    private void killTrackListLoop() {
        // Removes any pending now-playing request from the handler.
        if (mRequestNowPlayingRunnable != null) {
            mHandler.removeCallbacks(mRequestNowPlayingRunnable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the player binding taken in onResume(). The progress runner stops here, and
        // onResume() restarts it for live episodes.
        if (mViewRefs != null) {
            mViewRefs.mPlayerView.unbind();
        }

        killProgressRunner();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        killTrackListLoop();
    }

    @Override
    public void showParentalGuidanceLock(int requestCode) {
        Intent intent = new Intent(getActivity(), LockActivity.class);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on an OK result. An open-padlock request starts playback through the player's
        // data warning check, and a closed-padlock request opens the guidance settings. Other
        // request codes reach only the super call.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PADLOCK_OPEN:
                    playWithDataWarningCheck();
                    break;
                case PADLOCK_CLOSED:
                    showParentalGuidanceActivity();
                    break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void playWithDataWarningCheck() {
        mViewRefs.mPlayerView.playWithDataWarningCheck();
    }

    private void showParentalGuidanceActivity() {
        Intent intent = new Intent(getActivity(), ParentalGuidanceActivity.class);
        startActivity(intent);
    }

    public void onPlaylisterAddServiceBound(PlaylisterAddQueueService playlisterAddService) {
        // Stored so a later view can receive it, and passed on now if the view exists.
        mPlaylisterAddService = playlisterAddService;
        if (mViewRefs != null) {
            mViewRefs.mRecentTracksArea.setPlaylisterAddQueueService(playlisterAddService);
        }
    }

    public void onPlaylisterAddServiceUnBound() {
        mPlaylisterAddService = null;
        if (mViewRefs != null) {
            mViewRefs.mRecentTracksArea.setPlaylisterAddQueueService(null);
        }
    }

    public void setBbcId(BBCiD bbcId) {
        // Keeps the sign-in URL. The helper is built now when attached, and otherwise in
        // onAttach(). A recent tracks area that is already visible is redrawn to pick up the
        // helper.
        mBbcSignInUrl = bbcId.getLogin().getUrl();

        if (hasActivity()) {
            mBbcIdSignin = new BbcIdSignin(getActivity(), mBbcSignInUrl);
            if (mViewRefs != null && mViewRefs.mRecentTracksArea.getVisibility() == View.VISIBLE) {
                setupRecentTracksArea();
            }
        }
    }

    private boolean hasActivity() {
        return getActivity() != null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Builds the sign-in helper from a URL that setBbcId() saved while the fragment was
        // detached.
        if (mBbcIdSignin == null && mBbcSignInUrl != null) {
            mBbcIdSignin = new BbcIdSignin(activity, mBbcSignInUrl);
        }
    }

    /*
    *  favourites implementation methods
    */

    public void updateButton(boolean isFav) {
        // Maps the favourite flag to the settled ADDED or ADD state.
        if (isFav) {
            updateButton(FavouriteButtonState.ADDED);
        } else {
            updateButton(FavouriteButtonState.ADD);
        }
    }

    public void updateButton(FavouriteButtonState favouriteButtonState) {
        // The state is stored even while no controller exists, so a later render can apply it.
        mFavouriteButtonState = favouriteButtonState;
        updateFavouritesUIController();
    }

    private void updateFavouritesUIController() {
        if (mFavouritesUiController != null) {
            mFavouritesUiController.updateButton(mFavouriteButtonState);
        }
    }

    public void setFavouritesEventListener(FavouritesEventListenerAdapter updateListener) {
        mFavouritesEventListener = updateListener;
    }

    public void attemptAddPendingTracksToPlaylister() {
        // Forwards to the recent tracks area. It reads mViewRefs, so call it only while the view
        // exists.
        if (mViewRefs.mRecentTracksArea != null) {
            mViewRefs.mRecentTracksArea.attemptAddPendingTracksToPlaylister();
        }
    }

    public void clearPendingTracks() {
        // Also reads mViewRefs, so it needs the view to exist.
        if (mViewRefs.mRecentTracksArea != null) {
            mViewRefs.mRecentTracksArea.clearPendingTracks();
        }
    }

    public boolean isDialogShowing() {
        // False until an on-air render has created the dialog.
        return mBbcIdDialog != null && mBbcIdDialog.isDialogShowing();
    }
}
