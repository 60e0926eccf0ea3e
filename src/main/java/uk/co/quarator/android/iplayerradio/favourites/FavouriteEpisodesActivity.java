/*
 * Shows the episodes of one favourite programme, identified by a tlecId, in a
 * PreviousEpisodesFragment and loads them a page at a time. onCreate reads the id from the saved
 * state or the intent extras and requests page 1; each load-more callback from the fragment
 * increments the page and requests the next one. Requests run as model-loader tasks on the queue
 * owned by TaskQueueActivityHelper. While a request is pending, mIsLoadingPreviousEpisodes stays
 * true and is exposed to the fragment through isLoading. Selecting an episode opens
 * EpisodeActivity.
 */
package uk.co.quarator.android.iplayerradio.favourites;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.List;

import uk.co.quarator.android.iplayerradio.PreviousEpisodesFragment;
import uk.co.quarator.android.iplayerradio.PreviousEpisodesListAdapter;
import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.RadioNavActionBarActivity;
import uk.co.quarator.android.iplayerradio.episodeActivity.EpisodeActivity;
import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.FeedSupportCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.ServiceAccessorCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.TaskQueueActivityHelper;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.ModelServicesCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.programme.ProgrammeServicesCompat;
import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.ValidityChecker;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;

/**
 * Lists the episodes for a favourite programme, with pagination
 */
public class FavouriteEpisodesActivity extends RadioNavActionBarActivity {

    private static final String TAG = FavouriteEpisodesActivity.class.getSimpleName();

    private FeedSupportCompat mFeedSupportCompat;

    private String mTlecId;
    private PreviousEpisodesFragment mPreviousEpisodesFragment;
    /**
     * Last page requested, counted from 1.
     */
    private int mPageToLoad = 1;
    private boolean mIsLoadingPreviousEpisodes;

    private PreviousEpisodesListAdapter.LoadMoreListener mLoadMorePreviousEpisodesListener = new PreviousEpisodesListAdapter.LoadMoreListener() {

        @Override
        public void onLoadMore(int numLoaded) {
            // The counter is incremented before the request, so the first load-more asks for page
            // 2; it is not rolled back if that request fails.
            mPageToLoad++;
            getPreviousEpisodes(mTlecId, mPageToLoad);
        }

        @Override
        public boolean isLoading() {
            return mIsLoadingPreviousEpisodes;
        }
    };

    private PreviousEpisodesFragment.OnEpisodeSelectedListener mOnEpisodeSelectedListener = new PreviousEpisodesFragment.OnEpisodeSelectedListener() {

        @Override
        public void onEpisodeSelected(Episode episode) {
            FavouriteEpisodesActivity.this.onEpisodeSelected(episode);
        }
    };

    private TaskQueueActivityHelper mV2TaskHelper = new TaskQueueActivityHelper(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mFeedSupportCompat = ServiceAccessorCompat.fromContext( this );

        mV2TaskHelper.onCreate();

        setContentView(R.layout.favourite_episodes_list_activity);
        // On a fresh start the intent extras are read instead of the saved state, so tlecId comes
        // from whichever bundle exists; onSaveInstanceState writes it back under the same key for
        // recreation.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }

        mTlecId = savedInstanceState.getString("tlecId");
        // Stops early when no tlecId is given; a null extras bundle would instead fail at the
        // getString call.
        if (mTlecId == null) {
            throw new IllegalArgumentException("TLEC_ID bundle param for FavouritesEpisodesActivity is null");
        }

        loadInitialEpisodes();
   
    }

    protected void onEpisodeSelected(Episode episode) {
        Intent intent = new Intent(FavouriteEpisodesActivity.this, EpisodeActivity.class);
        intent.putExtra("stationId", episode.getMasterbrand());
        intent.putExtra("episodeId", episode.getId());
        intent.putExtra("episodeTitle", episode.getTitle());
        // REORDER_TO_FRONT brings an existing EpisodeActivity instance forward instead of stacking
        // a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Until the fragment shows a list, the page is handed over through setEpisodes; after that,
     * later pages go to renderEpisodes with false. This relies on onAttachFragment having stored
     * the fragment first.
     */
    public void onMoreEpisodesLoaded(List<Episode> episodes) {
        if (mPreviousEpisodesFragment.isAlreadyShowingList()) {
            mPreviousEpisodesFragment.renderEpisodes(episodes, false);
        } else {
            mPreviousEpisodesFragment.setEpisodes(episodes);
        }
    }

    /**
     * Connects the fragment to this activity's task handler, load-more listener and selection
     * listener as soon as it attaches, including when it re-attaches after recreation.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof PreviousEpisodesFragment) {
            mPreviousEpisodesFragment = ((PreviousEpisodesFragment) fragment);
            mPreviousEpisodesFragment.setTaskHandler(getTaskQueueHandler());
            mPreviousEpisodesFragment.setOnLoadMoreListener(mLoadMorePreviousEpisodesListener);
            mPreviousEpisodesFragment.setOnEpisodeSelectedListener(mOnEpisodeSelectedListener);
        }
    }

    @Override
    protected String getTextTitle() {
        return getResources().getString(R.string.favourites);
    }
    
    private void loadInitialEpisodes() {
        //This is the first page that we are about to request
        mPageToLoad = 1;
        getPreviousEpisodes(mTlecId, mPageToLoad);
    }
    
    
    /**
     * The loading flag is set first, so a load-more arriving before the result finds isLoading
     * true.
     */
    private void getPreviousEpisodes(final String tlecId, final int page) {
        mIsLoadingPreviousEpisodes = true;

        ProgrammeServicesCompat programmeServices = getV2ProgrammeServices();
        ModelLoaderTask<List<Episode>> previousEpisodesTask = programmeServices.createMoreEpisodesTask(tlecId,page);
        previousEpisodesTask.setValidityChecker(new ValidityChecker() {
            @Override
            public boolean isValid() {
                // check the TLEC ID hasn't changed whilst the task is waiting to be executed
                return tlecId.equals(mTlecId);
            }
        });
        previousEpisodesTask.setOnModelLoadedListener(new OnModelLoadedListener<List<Episode>>() {
            @Override
            public void onModelLoaded(List<Episode> previousEpisodes) {
                onPreviousEpisodesLoaded(previousEpisodes);
            }
        });
        previousEpisodesTask.setOnErrorListener(new OnErrorListener() {

            @Override
            public void onError(ModelProviderException exception) {
                onRetrievePreviousEpisodesFailed(exception);
            }
        });
        previousEpisodesTask.enqueue(mV2TaskHelper.getTaskQueue());
    }

    /**
     * @return the v2 programme services
     */
    private ProgrammeServicesCompat getV2ProgrammeServices() {
        // The services come from the FeedSupportCompat fetched in onCreate, so this must not run
        // before that.
        ModelServicesCompat modelServices = mFeedSupportCompat.getModelServices();
        return modelServices.getProgrammeServices();
    }

    /**
     * The loading flag is cleared before the page is handed on, so isLoading already reports false
     * when the fragment receives it.
     */
    private void onPreviousEpisodesLoaded(List<Episode> previousEpisodes) {
        mIsLoadingPreviousEpisodes = false;
        onMoreEpisodesLoaded(previousEpisodes);
    }

    /**
     * Only clears the flag and logs; the fragment is not told, and mPageToLoad keeps its advanced
     * value.
     */
    public void onRetrievePreviousEpisodesFailed(Exception e) {
        mIsLoadingPreviousEpisodes =false;
        Log.e(TAG,"error getting previous episodes with available until",e);
    }
    
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tlecId", mTlecId);
    }
    
    
}
