/*
 * Shows one radio episode's programme page inside a ProgrammesFragment and keeps its favourite
 * button in step with the favourites service. onCreate reads the start parameters from saved state
 * or intent extras and binds the favourites service; attaching the fragment starts loading. The
 * load runs in order: config first, then the episode, then previous episodes, stations, tracklist,
 * page tracking and favourite setup. Shared fields such as mTlecId, mEpisode and mMasterBrand are
 * filled when the episode arrives and cleared on reload. The validity checker and the record-id
 * matching in the response listener use them to drop results that arrive for an episode no longer
 * shown.
 */
package uk.co.quarator.android.iplayerradio.episodeActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.StationBrandedActivity;
import uk.co.quarator.android.iplayerradio.TracklistActivity;
import uk.co.quarator.android.iplayerradio.bbcid.BbcIdSignin;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderTask;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetPodcastsTaskBase;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetStationsTaskBase;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.favourites.FavouriteButtonState;
import uk.co.quarator.android.iplayerradio.favourites.FavouriteResponseListenerAdapter;
import uk.co.quarator.android.iplayerradio.favourites.FavouritesApi;
import uk.co.quarator.android.iplayerradio.favourites.FavouritesEventListenerAdapter;
import uk.co.quarator.android.iplayerradio.favourites.FavouritesService;
import uk.co.quarator.android.iplayerradio.favourites.FavouritesServiceHelper;
import uk.co.quarator.android.iplayerradio.model.Config;
import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradio.model.EpisodeTimePeriod;
import uk.co.quarator.android.iplayerradio.model.Station;
import uk.co.quarator.android.iplayerradio.model.podcasts.Podcast;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.FeedSupportCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.ServiceAccessorCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.TaskQueueActivityHelper;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.ModelServicesCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.programme.ProgrammeServicesCompat;
import uk.co.quarator.android.iplayerradio.previousepisodes.PreviousEpisodesActivity;
import uk.co.quarator.android.iplayerradio.programmeFragment.ProgrammesFragment;
import uk.co.quarator.android.iplayerradio.search.suggestions.SuggestionsHelper;
import uk.co.quarator.android.iplayerradio.stats.StatsManager;
import uk.co.quarator.android.iplayerradio.util.Strings;
import uk.co.quarator.android.iplayerradio.view.OfflineWarningView;
import uk.co.quarator.android.iplayerradiov2.backgroundtask.BackgroundTaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.tracklist.TrackList;

public class EpisodeActivity extends StationBrandedActivity {

    /**
     * Request code passed to startActivityForResult when opening the previous episodes list.
     */
    private static final int RESULT_REQUEST_CODE_PREVIOUS_EPISODE = 0;
    private static final String TAG = EpisodeActivity.class.getCanonicalName();

    private ProgrammesFragment mProgrammeFragment;

    /**
     * Holds the previous episodes found for the current container. It is null when none were found
     * or while a reload is under way, and a copy is sent to PreviousEpisodesActivity.
     */
    private List<Episode> mPreviousEpisodes;
    /**
     * Top level container id of the shown episode. It is set in onEpisodeLoaded and cleared by
     * reloadActivity, and TlecIdValidityChecker compares against it to accept or reject
     * previous-episode results.
     */
    private String mTlecId;
    /**
     * Becomes true only at the end of onEpisodeLoaded, so onResume never re-tracks a page whose
     * episode has not arrived yet.
     */
    private boolean mLoaded = false;
    private String mEpisodeId;
    private String mPlayVersionId;
    private String mEpisodeTitle;
    /**
     * When true, the station id given by the caller is kept, and the episode's masterbrand is not
     * applied as the station id.
     */
    private boolean mIsBranded;

    /**
     * Counter name built in trackPage and reused as the counter for the favourite add and delete
     * statistics; it stays null until the first page view is tracked.
     */
    private String mCountername;
    /**
     * Set in onStart and cleared at the end of onResume, so only a resume that follows a fresh
     * start re-tracks the page, not a resume after a plain pause.
     */
    private boolean mFromOnStart = false;
    private Episode mEpisode = null;
    /**
     * Optional date from the start parameters. It is passed to the fragment with the episode and
     * saved only when non-null.
     */
    private Date mComingUpdate;
    protected Config mConfig;

    private FeedSupportCompat mFeedSupportCompat;
    private String mMasterBrand;

    private ProgrammesFragment.OnShowPreviousEpisodesListener mOnShowPreviousEpisodesListener = new ProgrammesFragment.OnShowPreviousEpisodesListener() {

        @Override
        public void showPreviousEpisodes() {
            EpisodeActivity.this.showPreviousEpisodes();
        }
    };
    private ProgrammesFragment.OnShowTracklistListener mOnShowTracklistListener = new ProgrammesFragment.OnShowTracklistListener() {

        @Override
        public void showTracklist() {
            EpisodeActivity.this.showTracklist();
        }
    };
    /**
     * Handle returned by the offline warning view's show; loadEpisodeDetails hides that warning
     * with it and then resets it to 0.
     */
    private long mOfflineWarningHandle;
    /**
     * Source of the start parameters: saved state after recreation, otherwise the launching
     * intent's extras.
     */
    private Bundle mStartParams;
    private OfflineWarningView.OnRetryClickListener mRetryClickListener = new OfflineWarningView.OnRetryClickListener() {

        @Override
        public void onRetryClicked() {
            // Retry is ignored until the fragment is attached, because startLoadingPage calls
            // methods on mProgrammeFragment directly.
            if (isFragmentAttached()) {
                startLoadingPage();
            }
        }
    };
    private TaskQueueActivityHelper mV2TaskHelper = new TaskQueueActivityHelper(this);
    private BbcIdSignin mBbcIdSignin;
    private FavouritesService mFavouritesService;
    protected StatsManager mStatsManager;
    /**
     * Forwards add and delete requests from the fragment to the favourites service and records a
     * statistic for each one.
     */
    private FavouritesEventListenerAdapter mFavouritesListener = new FavouritesEventListenerAdapter() {

        @Override
        public void onAddRequested(String recordId) {
            EpisodeActivity.this.addFavourite(recordId);
            EpisodeActivity.this.sendAddStatistic(recordId);
        }

        @Override
        public void onDeleteRequested(String recordId) {
            EpisodeActivity.this.deleteFavourite(recordId);
            EpisodeActivity.this.sendDeleteStatistic(recordId);
        }

    };
    private FavouritesServiceHelper mFavouritesServiceHelper;
    /**
     * Every callback here acts only when recordId equals the current episode's top level container
     * id. Responses for a previous episode, or those arriving while mEpisode is null after a
     * reload, leave the button untouched.
     */
    private FavouriteResponseListenerAdapter mFavouriteResponseListener = new FavouriteResponseListenerAdapter() {

        @Override
        public void onFavouriteSuccess(String recordId, FavouritesApi.ResponseType responseType) {
            if (mEpisode != null && mEpisode.getTopLevelContainerId().equals(recordId)) {
                switch (responseType) {
                case ADD:
                    if(mProgrammeFragment != null){
                        mProgrammeFragment.updateButton(true);
                    }
                    break;
                case DELETE:
                    if(mProgrammeFragment != null){
                        mProgrammeFragment.updateButton(false);
                    }
                    break;
                default:
                    break;
                }      
            }
        }

        @Override
        public void onFavouriteFailed(String recordId, FavouritesApi.ResponseType responseType) {
            if (mEpisode != null && mEpisode.getTopLevelContainerId().equals(recordId)){
                switch (responseType) {
                case ADD:
                    if(mProgrammeFragment != null){
                        mProgrammeFragment.updateButton(FavouriteButtonState.ERROR_ADD);
                    }
                    break;
                case DELETE:
                    if(mProgrammeFragment != null){
                        mProgrammeFragment.updateButton(FavouriteButtonState.ERROR_DELETE);
                    }
                    break;
                default:
                    break;
                }
            }
        }

        @Override
        public void onFavouriteUnauthorised(String recordId, FavouritesApi.ResponseType responseType) {
            if (mEpisode != null && mEpisode.getTopLevelContainerId().equals(recordId)) {
                switch (responseType) {
                case ADD:
                    if (mProgrammeFragment != null) {
                        // For an unauthorised response the fragment is told whether it was an add
                        // (true) or a delete (false), and the button then shows the matching error
                        // state.
                        mProgrammeFragment.onFavouriteUnauthorised(recordId, true);
                        mProgrammeFragment.updateButton(FavouriteButtonState.ERROR_ADD);
                    }
                    break;
                case DELETE:
                    if(mProgrammeFragment != null){
                        mProgrammeFragment.onFavouriteUnauthorised(recordId, false);
                        mProgrammeFragment.updateButton(FavouriteButtonState.ERROR_DELETE);
                    }
                    break;
                default:
                    break;
                }
            }
        }

        @Override
        public void onFavouriteGet(String recordId, Boolean favouriteAdded) {
            if(mEpisode != null && mEpisode.getTopLevelContainerId().equals(recordId)){ 
                if(mProgrammeFragment != null){
                    mProgrammeFragment.updateButton(favouriteAdded.booleanValue());
                }
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The start parameters and the fields below are set before super.onCreate. The loading
        // path begun from onAttachFragment reads mEpisodeId and mFeedSupportCompat.
        createStartParams(savedInstanceState);

        mFeedSupportCompat = ServiceAccessorCompat.fromContext(this);
        mEpisodeId = mStartParams.getString("episodeId");
        mIsBranded = mStartParams.getBoolean("station_branded");
        mComingUpdate = (Date) mStartParams.getSerializable("coming_up_date");
        mEpisodeTitle = mStartParams.getString("episodeTitle");

        mFavouritesServiceHelper = new FavouritesServiceHelper() {

            @Override
            protected void onServiceBound(FavouritesService service) {
                EpisodeActivity.this.onFavouritesServiceBound(service);
            }

            @Override
            protected void onServiceUnBound() {
                EpisodeActivity.this.onFavouritesServiceUnBound();
            }
        };

        // Binding completes later through the helper's onServiceBound callback, which stores the
        // service and registers the response listener.
        mFavouritesServiceHelper.bind(this);

        super.onCreate(savedInstanceState);
        mV2TaskHelper.onCreate();

        getRootView().setBackgroundColor(getResources().getColor(R.color.grey_background));
        getOfflineWarningView().setOnRetryClickListener(mRetryClickListener);
        mStatsManager = StatsManager.getInstance(getApplicationContext());
    }

    /**
     * Saved state wins over intent extras. After recreation, the episode written by
     * onSaveInstanceState is shown, which may differ from the original intent after onNewIntent;
     * only episodeId, episodeTitle and coming_up_date are written there.
     */
    private void createStartParams(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mStartParams = savedInstanceState;
        }
        else {
            mStartParams = getIntent().getExtras();
        }
    }

    protected Bundle getStartParams() {
        return mStartParams;
    }

    @Override
    public void onStart() {
        super.onStart();
        mFromOnStart = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Reuses this activity for a new episode. station_branded is not re-read here, so
        // mIsBranded keeps its earlier value.
        Bundle startParams = intent.getExtras();
        String episodeId = startParams.getString("episodeId");
        Date comingUpDate = (Date) startParams.getSerializable("coming_up_date");
        String episodeTitle = startParams.getString("episodeTitle");

        reloadActivity(episodeId, comingUpDate, episodeTitle);
    }

    /**
     * Clears every value derived from the old episode. Once mTlecId is null, in-flight
     * previous-episode results fail their validity check, and once mEpisode is null, favourite
     * responses stop matching. If the fragment is not yet attached, only the fields change, and
     * loading starts when it attaches.
     */
    protected void reloadActivity(String episodeId, Date comingUpDate, String episodeTitle) {
        mTlecId = null;
        mMasterBrand = null;
        mPlayVersionId = null;
        mEpisodeId = episodeId;
        mComingUpdate = comingUpDate;
        mEpisodeTitle = episodeTitle;
        mPreviousEpisodes = null;

        updateTitle();
        if (isFragmentAttached()) {
            mProgrammeFragment.setPreviousEpisodesAvailable(false);
            mLoaded = false;
            mEpisode = null;
            startLoadingPage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first page view is tracked in onEpisodeLoaded; this repeats it only when coming back
        // through onStart with an episode already loaded.
        if(mLoaded && mFromOnStart && mEpisode != null){
            trackPage(mEpisode);
        }
        if(mFavouritesService != null){
            // The listener is re-added on each resume because onPause removes it, so responses are
            // not delivered while the activity is paused.
            mFavouritesService.addResponseListener(mFavouriteResponseListener);
        }
        mFromOnStart = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys are what createStartParams reads back on recreation. Without coming_up_date,
        // getSerializable yields null and mComingUpdate stays null.
        outState.putString("episodeId", mEpisodeId);
        outState.putString("episodeTitle", mEpisodeTitle);
        if (mComingUpdate != null) {
            outState.putSerializable("coming_up_date", mComingUpdate);
        }
        super.onSaveInstanceState(outState);
    }

    protected void showTracklist() {
        Intent i = new Intent(this, TracklistActivity.class);
        i.putExtra("stationId", getStationId());
        i.putExtra("episodeId", mEpisodeId);
        startActivity(i);
    }

    protected void showPreviousEpisodes() {
        Intent intent = new Intent(this, PreviousEpisodesActivity.class);
        // putParcelableArrayListExtra needs an ArrayList, so the list is copied into one; null is
        // passed when no previous episodes were found.
        intent.putParcelableArrayListExtra("episodes",
                (mPreviousEpisodes == null ? null : new ArrayList<Episode>(mPreviousEpisodes)));
        // REORDER_TO_FRONT brings an existing PreviousEpisodesActivity forward instead of stacking
        // a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("tlecId", mTlecId);
        intent.putExtra("stationId", getStationId());
        startActivityForResult(intent, RESULT_REQUEST_CODE_PREVIOUS_EPISODE);
    }

    @Override
    protected String getPageTitle() {
        return mEpisodeTitle;
    }

    @Override
    protected Fragment getContentFragment() {
        ProgrammesFragment programmeFragment = new ProgrammesFragment();
        // The fragment always receives the launching intent's extras, not mStartParams, so saved
        // or reloaded values are not reflected in its arguments.
        programmeFragment.setArguments(getIntent().getExtras());
        return programmeFragment;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Wiring the fragment and then calling startLoadingPage here means loading begins as soon
        // as the fragment attaches, with the loading state shown first.
        if (fragment instanceof ProgrammesFragment) {
            mProgrammeFragment = (ProgrammesFragment) fragment;
            mProgrammeFragment.setTaskHandler(getTaskQueueHandler());
            mProgrammeFragment.setLoadingState();
            mProgrammeFragment.setOnShowPreviousEpisodesListener(mOnShowPreviousEpisodesListener);
            mProgrammeFragment.setOnShowTracklistListener(mOnShowTracklistListener);
            mProgrammeFragment.setFavouritesEventListener(mFavouritesListener);
            startLoadingPage();
        }
    }

    private boolean isFragmentAttached() {
        return mProgrammeFragment != null;
    }

    private void loadPodcasts() {
        // The podcast list goes straight to the fragment without any episode check.
        getTaskQueueHandler().addTask(new GetPodcastsTaskBase() {
            @Override
            protected void onPodcastsReceived(List<Podcast> podcasts) {
                mProgrammeFragment.setPodcasts(podcasts);
            }
        });
    }

    /**
     * pageToLoad selects the page of episodes to fetch; loadAvailableEpisodes only ever asks for
     * page 1.
     */
    private void getPreviousEpisodes(String tlecId, int pageToLoad) {
        ProgrammeServicesCompat programmeServices = getV2ProgrammeServices();
        ModelLoaderTask<List<Episode>> previousEpisodesTask = programmeServices.createMoreEpisodesTask(tlecId,
                pageToLoad);
        // The checker captures tlecId now, so results are used only while the activity still shows
        // that container.
        previousEpisodesTask.setValidityChecker(new TlecIdValidityChecker(tlecId));
        previousEpisodesTask.setOnModelLoadedListener(new uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnModelLoadedListener<List<Episode>>() {
            @Override
            public void onModelLoaded(List<Episode> previousEpisodes) {
                onPreviousEpisodesLoaded(previousEpisodes);
            }
        });
        previousEpisodesTask.enqueue(getV2TaskQueue());
    }

    protected BackgroundTaskQueue getV2TaskQueue() {
        return mV2TaskHelper.getTaskQueue();
    }

    protected ProgrammeServicesCompat getV2ProgrammeServices() {
        ModelServicesCompat modelServices = mFeedSupportCompat.getModelServices();
        ProgrammeServicesCompat programmeServices = modelServices.getProgrammeServices();
        return programmeServices;
    }

    private void onPreviousEpisodesLoaded(List<Episode> previousEpisodes) {
        // Null and an empty list both count as no previous episodes, which clears the stored list
        // and disables the fragment's previous-episodes option.
        if (previousEpisodes != null && previousEpisodes.size() > 0) {
            mPreviousEpisodes = previousEpisodes;
            mProgrammeFragment.setPreviousEpisodesAvailable(true);
        }
        else {
            mPreviousEpisodes = null;
            mProgrammeFragment.setPreviousEpisodesAvailable(false);
        }
    }

    private void onFavouritesServiceUnBound() {
        // The listener is removed before the reference is dropped, so the service no longer calls
        // back into this activity.
        mFavouritesService.removeResponseListener(mFavouriteResponseListener);
        mFavouritesService = null;
    }

    private void onFavouritesServiceBound(FavouritesService service) {
        mFavouritesService = service;
        mFavouritesService.addResponseListener(mFavouriteResponseListener);
        // The service may arrive after the episode and sign-in, so the button setup is retried
        // here.
        setUpFavouriteButton();
    }

    @Override
    protected void onStop() {
        // Lets the task helper react to the stop before the base class handles it.
        mV2TaskHelper.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unbinds first, then detaches the response listener if the service is still referenced,
        // before the task helper is torn down.
        mFavouritesServiceHelper.unbind(this);
        if (mFavouritesService != null) {
            mFavouritesService.removeResponseListener(mFavouriteResponseListener);
        }
        mV2TaskHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the re-add in onResume, so favourite responses reach the fragment only while
        // the activity is in the foreground.
        if(mFavouritesService != null){
            mFavouritesService.removeResponseListener(mFavouriteResponseListener);
        }
    }

    private void loadAvailableEpisodes(String tlecId) {
        // A null or empty container id skips the request and reports no previous episodes at once,
        // disabling the option.
        if (tlecId != null && !tlecId.isEmpty()) {
            getPreviousEpisodes(tlecId, 1);
        }
        else {
            onPreviousEpisodesLoaded(null);
        }
    }

    private void loadConfig() {
        // Config loads before the episode because onEpisodeLoaded reads mConfig to decide
        // availability; episode details are requested only from this task's completion.
        getTaskQueueHandler().addTask(new ModelProviderTask() {
            @Override
            protected void getModelProviderResource() throws ModelProviderException {
                mConfig = getModelProvider().getFeedContext().getConfig(getStorageHint());
            }

            @Override
            protected void onModelResourceLoaded() {
                // With no episode id, nothing further is loaded and the fragment stays in its
                // loading state.
                if (mEpisodeId != null) {
                    loadEpisodeDetails();
                }
            }
        });
    }

    private void loadEpisodeDetails() {
        // Clears any offline warning from an earlier failed attempt before requesting again; hide
        // is given the stored handle, which is then reset to 0.
        getOfflineWarningView().hide(mOfflineWarningHandle);
        mOfflineWarningHandle = 0;

        ProgrammeServicesCompat programmeServices = getV2ProgrammeServices();
        ModelLoaderTask<Episode> episodeTask = programmeServices.createEpisodeTask(mEpisodeId);
        episodeTask.setOnModelLoadedListener(new uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnModelLoadedListener<Episode>() {
            @Override
            public void onModelLoaded(Episode episode) {
                onEpisodeLoaded(episode);
            }
        });

        episodeTask.setOnErrorListener(new uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnErrorListener() {
            @Override
            public void onError(uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException e) {
                // On failure the warning is shown and its handle kept; its retry button runs
                // startLoadingPage, which comes back here through loadConfig.
                mOfflineWarningHandle = getOfflineWarningView().show();
            }
        });
        episodeTask.enqueue(getV2TaskQueue());
    }

    private void onEpisodeLoaded(Episode episode) {
        // The episode's masterbrand serves as its station id.
        String stationId = episode.getMasterbrand();

        // If the stationId was given to us, don't overwrite it
        if (!mIsBranded) {
            setStationId(stationId);
        }
        mProgrammeFragment.setStationId(stationId);

        mEpisode = episode;
        mEpisodeId = episode.getId();
        mEpisodeTitle = episode.getTitle();

        SuggestionsHelper suggestions = new SuggestionsHelper(getApplicationContext());
        suggestions.saveRecentlyViewedEpisodeSuggestion(episode.getTitle());

        // If on-demand listening is not allowed for this station, non-clip episodes are marked
        // unavailable before display, while clips keep their availability.
        boolean shouldShowAvailableEpisodes = shouldShowAvailableEpisodes(mEpisode, getStationId());
        if (!shouldShowAvailableEpisodes && !episode.getIsClip()) {
            episode.setAvailability(Episode.Availability.UNAVAILABLE);
        }

        mProgrammeFragment.setEpisode(episode, EpisodeTimePeriod.NOT_LIVE, null, mComingUpdate);

        mTlecId = episode.getTopLevelContainerId();
        mMasterBrand = episode.getMasterbrand();
        mPlayVersionId = episode.getPlayVersionId();

        // The follow-up loads rely on the fields just set: previous episodes use mTlecId, station
        // matching uses mMasterBrand, and the tracklist uses mEpisodeId.
        loadAvailableEpisodes(mTlecId);
        loadStationsForTwitterId();
        loadTrackList();
        trackPage(episode);
        // Set after trackPage so the onResume check only re-tracks once this first view has been
        // recorded.
        mLoaded = true;
        // The episode was the last missing piece if the service and sign-in came first.
        setUpFavouriteButton();
    }

    /**
     * Returns true when no config has loaded yet. With config, a station not allowed for on-demand
     * gives false. If the station is allowed but the episode has no masterbrand and config
     * disallows that case, it also gives false.
     */
    private boolean shouldShowAvailableEpisodes(Episode episode, String stationId) {
        boolean showOnDemand = true;
        if (mConfig != null) {
            if (!mConfig.shouldShowOnDemandForStation(stationId)) {
                showOnDemand = false;
            }
            else if (!episode.hasMasterBrand() && !mConfig.shouldShowOnDemandWithoutMasterBrand()) {
                showOnDemand = false;
            }
        }
        return showOnDemand;
    }

    private void trackPage(Episode episode) {
        Context context = getApplicationContext();
        String masterBrand = episode.getMasterbrand();
        String seriesTitle = episode.getSeriesTitle();
        String episodeId = episode.getId();
        String brandTitle = episode.getBrandTitle();
        String episodeTitle;
        // A non-empty subtitle is preferred over the title as the episode title for tracking.
        if (episode.getSubTitle() != null && !episode.getSubTitle().isEmpty()) {
            episodeTitle = episode.getSubTitle();
        }
        else {
            episodeTitle = episode.getTitle();
        }
        HashMap<String, String> params = new HashMap<String, String>();
        // Null values are stored as empty strings, so every parameter key is present.
        params.put(context.getString(R.string.event_master_brand), masterBrand == null ? "" : masterBrand);
        params.put(context.getString(R.string.brand_title), brandTitle == null ? "" : brandTitle);
        params.put(context.getString(R.string.episode_title), episodeTitle == null ? "" : episodeTitle);
        params.put(context.getString(R.string.episode_id), episodeId == null ? "" : episodeId);
        params.put(context.getString(R.string.series_title), seriesTitle == null ? "" : seriesTitle);
        // Builds brand, optional series, then episode title. For example, brand "News", series
        // "Series 2" and subtitle "Part 1" give "News: Series 2: Part 1"; with no series it is
        // "News: Part 1".
        StringBuilder builder = new StringBuilder();
        builder.append(episode.getBrandTitle());
        builder.append(": ");
        if (seriesTitle != null && !seriesTitle.isEmpty()) {
            builder.append(seriesTitle);
            builder.append(": ");
        }
        builder.append(episodeTitle);

        String programmeTitle = builder.toString();
        params.put(context.getString(R.string.programme_title), programmeTitle);

        // Each part goes through Strings.appendDotIfNotEmpty before being formatted into the
        // radio_episode_page resource string; the result is kept for the favourite statistics.
        mCountername = context.getString(R.string.radio_episode_page, Strings.appendDotIfNotEmpty(brandTitle),
                Strings.appendDotIfNotEmpty(seriesTitle), Strings.appendDotIfNotEmpty(episodeTitle),
                Strings.appendDotIfNotEmpty(episodeId));
        
        mStatsManager.trackView(mCountername, params);
    }

    private void loadTrackList() {
        ServiceTask<TrackList> task = createTrackListTask();
        task.whenFinished(new ServiceTask.WhenFinished<TrackList>() {

            @Override
            public void whenFinished(TrackList tracklist) {
                onTrackListLoaded(tracklist);
            }

        });
        task.start();
    }

    private void onTrackListLoaded(TrackList tracklist) {
        // Only ever switches the tracklist option on; an empty tracklist leaves the fragment's
        // current setting as it is.
        if (tracklist.size() > 0) {
            mProgrammeFragment.setTracklistAvailable(true);
        }
    }

    private ServiceTask<TrackList> createTrackListTask() {
        return mFeedSupportCompat.getModelServices().getTracklistServices()
                .createTrackListTask(mEpisodeId, getV2TaskQueue());
    }

    public void receivedStations(List<Station> stations) {
        // Nothing happens until the episode has supplied a masterbrand and the fragment is
        // attached. Each station whose id equals the masterbrand is passed to the fragment.
        if ((mMasterBrand != null) && (mProgrammeFragment != null)) {
            for (Station station : stations) {
                if (mMasterBrand.equals(station.getId()))
                    mProgrammeFragment.setStation(station);
            }
        }
    }

    private void loadStationsForTwitterId() {
        getTaskQueueHandler().addTask(new GetStationsTwitterIdTask());
    }

    private class GetStationsTwitterIdTask extends GetStationsTaskBase {
        public GetStationsTwitterIdTask() {
            // Passes 0 to the stations task base constructor.
            super(0);
        }

        @Override
        protected void onStationsReceived(List<Station> stations) {
            // A null station list is ignored.
            if (stations != null) {
                receivedStations(stations);
            }
        }
    }

    // Results are only used while the activity still shows the same top level container
    private class TlecIdValidityChecker implements uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.ValidityChecker {

        private final String mTlecId;

        public TlecIdValidityChecker(String tlecId) {
            mTlecId = tlecId;
        }

        @Override
        public boolean isValid() {
            // After reloadActivity sets the activity's id to null, equals returns false, so
            // results for the old container are dropped; a different container id also fails.
            return mTlecId.equals(EpisodeActivity.this.mTlecId);
        }

    }

    /**
     * Puts the fragment back into its loading state, then starts the config-then-episode chain and
     * the independent podcast load.
     */
    private void startLoadingPage() {
        mProgrammeFragment.setLoadingState();
        loadConfig();
        loadPodcasts();
    }

    @Override
    protected boolean shouldShowNowPlayingIcon() {
        // The now playing icon is hidden when the player's current item has this episode's id, in
        // addition to the base class's own condition.
        return super.shouldShowNowPlayingIcon()
                && !getPlayerService().getDataSource().getUniqueIdentifier().equals(mEpisodeId);
    }

    private void sendDeleteStatistic(String recordId) {
        // recordId is not used; the statistic uses only the page's counter name and fixed resource
        // strings.
        mStatsManager.trackUserAction(mCountername, getString(R.string.action_click), getString(R.string.click_delete_favourites));
    }

    private void sendAddStatistic(String recordId) {
        // Reads from mEpisode, so this is only meaningful once an episode has loaded.
        String brandTitle = mEpisode.getBrandTitle();
        String seriesTitle = mEpisode.getSeriesTitle();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(getString(R.string.event_master_brand), mEpisode.getMasterbrand());
        params.put(getString(R.string.brand_title), brandTitle == null ? "" : brandTitle);
        params.put(getString(R.string.series_title), seriesTitle == null ? "" : seriesTitle);
        
        // A non-empty brand title gains a leading dot, for example "Comedy" becomes ".Comedy";
        // null or empty values are passed unchanged to the action format.
        if(brandTitle != null && brandTitle.length() > 0){
            brandTitle = "." + brandTitle;
        }
        if(seriesTitle != null && seriesTitle.length() > 0){
            seriesTitle = "." + seriesTitle;
        }
        

            // Formats the click_add_favourites resource with the masterbrand and the dotted brand
            // and series titles.
            String action =  getString(R.string.click_add_favourites,
                    mEpisode.getMasterbrand(), brandTitle, seriesTitle);
            mStatsManager.trackUserAction(mCountername, getString(R.string.action_click), action);

    }

    public void addFavourite(String recordId){
        // Add, get and delete each do nothing while the favourites service is not bound.
        if(mFavouritesService != null){
            mFavouritesService.addFavourite(recordId);
        }
    }
    
    public void getFavourite(String recordId){
        if(mFavouritesService != null){
            mFavouritesService.getFavourite(recordId);
        }
    }
    
    public void deleteFavourite(String recordId){
        if(mFavouritesService != null){
            mFavouritesService.deleteFavourite(recordId);
        }
    }

    @Override
    protected void onBBCiDLoaded() {
        super.onBBCiDLoaded();
        // The sign-in object is built from the login URL and is one of the three things
        // setUpFavouriteButton waits for, alongside the fragment and the episode.
        mBbcIdSignin = new BbcIdSignin(this, getBbciD().getLogin().getUrl());
        if(mProgrammeFragment != null){
            mProgrammeFragment.setBbcId(getBbciD());
        }
        setUpFavouriteButton();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 20 with RESULT_OK syncs the fragment's pending favourites. With
        // RESULT_CANCELED, code 10 clears pending tracks if the fragment is attached, and code 20
        // shows the button as not favourited.
        if (resultCode == RESULT_OK) {
            switch (requestCode)
            {
            case 20:
                mProgrammeFragment.syncPendingFavourites();
                break;
            default : break;
            }
        }
        else if (resultCode == RESULT_CANCELED) {
            if(requestCode == 10){
                if(mProgrammeFragment != null) {
                    mProgrammeFragment.clearPendingTracks();
                }
            }
            else if(requestCode == 20){
                mProgrammeFragment.updateButton(false);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Called from every point where the fragment, episode or sign-in object can arrive, so the
     * call made when the last of them arrives completes setup. When logged in, the button is
     * hidden until the favourite lookup answers through onFavouriteGet. When logged out, it shows
     * as not favourited, and with no container id it stays hidden.
     */
    public void setUpFavouriteButton() {
        if (mProgrammeFragment != null && mEpisode != null && mBbcIdSignin != null) {
            if (mEpisode.getTopLevelContainerId() != null
                    && !mEpisode.getTopLevelContainerId().isEmpty()) {
                if (mBbcIdSignin.isLoggedIn()) {
                    mProgrammeFragment.updateButton(FavouriteButtonState.HIDDEN);
                    getFavourite(mEpisode.getTopLevelContainerId());
                }
                else {
                    mProgrammeFragment.updateButton(false);
                }

            }
            else {
                mProgrammeFragment.updateButton(FavouriteButtonState.HIDDEN);
            }
        }
    }
    
    @Override
    protected void signOut() {
        super.signOut();
        // Re-evaluates the button after sign-out, which typically moves it to the logged-out,
        // not-favourited state.
        setUpFavouriteButton();
    }
}
