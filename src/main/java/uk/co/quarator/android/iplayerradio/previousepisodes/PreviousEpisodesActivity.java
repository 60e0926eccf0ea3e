/*
 * Shows a paged list of previous episodes for the tlecId and title passed in the launching intent,
 * loading one page at a time on a background task queue. onAttachFragment wires the
 * PreviousEpisodesFragment to the load-more and episode-selection listeners, and onCreate or
 * onNewIntent starts again from page 1. Each load goes through getPreviousEpisodes, which raises
 * the loading flag and ties the task to the current tlecId. On success it records the page and
 * hands the episodes to the fragment; on failure it shows an offline warning, whose handle
 * loadInitialEpisodes later uses to hide it.
 */
package uk.co.quarator.android.iplayerradio.previousepisodes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.List;

import uk.co.quarator.android.iplayerradio.PreviousEpisodesFragment;
import uk.co.quarator.android.iplayerradio.PreviousEpisodesListAdapter;
import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.StationBrandedActivity;
import uk.co.quarator.android.iplayerradio.episodeActivity.EpisodeActivity;
import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.FeedSupportCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.ServiceAccessorCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.TaskQueueActivityHelper;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.ModelServicesCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.programme.ProgrammeServicesCompat;
import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradio.view.OfflineWarningView;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.ValidityChecker;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;

public class PreviousEpisodesActivity extends StationBrandedActivity {

    private static final String TAG = PreviousEpisodesActivity.class.getSimpleName();

    private PreviousEpisodesFragment mPreviousEpisodesFragment;
    /**
     * Created with the activity and driven by onCreate, onStop and onDestroy. Its queue runs every
     * episode task.
     */
    private TaskQueueActivityHelper mV2TaskHelper = new TaskQueueActivityHelper(this);
    private FeedSupportCompat mFeedSupportCompat;
    private String mTlecId;
    private String mPageTitle;
    /**
     * Page number of the last successful load, starting at 1 before the first load completes.
     * Load-more requests this plus one.
     */
    private int mPageToLoad = 1; // First page is 1

    private OfflineWarningView mOfflineWarningView;
    /**
     * Handle from the last OfflineWarningView.show(), passed back to hide() when loading restarts.
     * It stays 0 until a load fails.
     */
    private long mLoadFailedHandle;
    
    /**
     * The page counter is advanced only when a page loads, so a failed load-more is retried on
     * the same page by the next load-more.
     */
    private PreviousEpisodesListAdapter.LoadMoreListener mLoadMorePreviousEpisodesListener = new PreviousEpisodesListAdapter.LoadMoreListener() {
        @Override
        public void onLoadMore(int numEpisodesLoaded) {
            // numEpisodesLoaded is not used; the page comes from mPageToLoad. For example, after
            // page 1 loads this asks for page 2, and after a failure it asks for page 2 again.
            getPreviousEpisodes(mTlecId, mPageToLoad + 1);
        }

        public boolean isLoading() {
            // Lets the adapter see whether a request is in flight. The flag is set in
            // getPreviousEpisodes and cleared on both the success and the failure path.
            return mIsLoadingPreviousEpisodes;
        };
    };

    private PreviousEpisodesFragment.OnEpisodeSelectedListener mOnEpisodeSelectedListener = new PreviousEpisodesFragment.OnEpisodeSelectedListener() {
        @Override
        public void onEpisodeSelected(Episode episode) {
            PreviousEpisodesActivity.this.onEpisodeSelected(episode);
        }
    };

    private boolean mIsLoadingPreviousEpisodes = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFeedSupportCompat = ServiceAccessorCompat.fromContext(this);
        mV2TaskHelper.onCreate();
        
        // A saved bundle takes priority over the intent because onSaveInstanceState stores the
        // same tlecId and title keys. The page number is not saved, so a recreated activity loads
        // from page 1.
        Bundle extras = savedInstanceState;
        if (savedInstanceState == null){
            extras = getIntent().getExtras();
        }

        mTlecId = extras.getString("tlecId");
        mPageTitle = extras.getString("title");
        updateTitle();

        // Must be set before loadInitialEpisodes, which hides the warning through it.
        mOfflineWarningView = OfflineWarningView.fromActivity(this);
        
        loadInitialEpisodes();
    }

    @Override
    protected void onStop() {
		super.onStop();
		mV2TaskHelper.onStop();
	}
    
    protected void onDestroy() {
        super.onDestroy();
        mV2TaskHelper.onDestroy();
    }

	/**
	 * Resets to page 1 and hides any warning from an earlier failure before requesting.
	 */
	private void loadInitialEpisodes() {
		mPageToLoad = 1;
		mOfflineWarningView.hide(mLoadFailedHandle);
		getPreviousEpisodes(mTlecId, mPageToLoad);
	}
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        mTlecId = extras.getString("tlecId");
        mPageTitle = extras.getString("title");
        updateTitle();

        // Clears the fragment first so episodes of the previous tlecId are not mixed with the new
        // ones. Tasks still queued for the old id fail TlecIdValidityChecker now that mTlecId has
        // changed.
        mPreviousEpisodesFragment.resetViewAndData();
        loadInitialEpisodes();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tlecId", mTlecId);
        outState.putString("title", mPageTitle);
    }

    /**
     * REORDER_TO_FRONT brings an existing EpisodeActivity in the task to the front instead of
     * stacking another. The station id passed is the episode's masterbrand.
     */
    protected void onEpisodeSelected(Episode episode) {
        Intent intent = new Intent(this, EpisodeActivity.class);
        intent.putExtra("stationId", episode.getMasterbrand());
        intent.putExtra("episodeId", episode.getId());
        intent.putExtra("episodeTitle", episode.getTitle());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void onMoreEpisodesLoaded(List<Episode> moreEpisodes) {
        // The first result seeds the fragment through setEpisodes; later pages go through
        // renderEpisodes with false.
        if (mPreviousEpisodesFragment.isAlreadyShowingList()) {
            mPreviousEpisodesFragment.renderEpisodes(moreEpisodes, false);
        } else {
            mPreviousEpisodesFragment.setEpisodes(moreEpisodes);
        }
    }

    @Override
    protected Fragment getContentFragment() {
        Fragment fragment = new PreviousEpisodesFragment();
        return fragment;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof PreviousEpisodesFragment) {
            mPreviousEpisodesFragment = (PreviousEpisodesFragment) fragment;
            mPreviousEpisodesFragment.setTaskHandler(getTaskQueueHandler());
            mPreviousEpisodesFragment.setOnLoadMoreListener(mLoadMorePreviousEpisodesListener);
            mPreviousEpisodesFragment.setOnEpisodeSelectedListener(mOnEpisodeSelectedListener);
        }
    }
    
    @Override protected String getPageTitle() {
    	// Falls back to the more_episodes string when no title was passed.
    	return mPageTitle != null ? mPageTitle : getResources().getString(R.string.more_episodes);
    }
    
    /**
     * The tlecId argument builds the request, while the validity checker captures the activity's
     * mTlecId at call time. pageToLoad is stored in mPageToLoad only in the success listener, so a
     * failure leaves the counter unchanged.
     */
    private void getPreviousEpisodes(String tlecId, final int pageToLoad){
        mIsLoadingPreviousEpisodes = true;
        ProgrammeServicesCompat programmeServices = getV2ProgrammeServices();
        ModelLoaderTask<List<Episode>> moreEpisodesTask = programmeServices.createMoreEpisodesTask(tlecId, pageToLoad);

        moreEpisodesTask.setValidityChecker(new TlecIdValidityChecker(mTlecId));
        moreEpisodesTask.setOnModelLoadedListener(new OnModelLoadedListener<List<Episode>>() {
            @Override public void onModelLoaded(List<Episode> moreEpisodes) {
                mPageToLoad = pageToLoad;
                onPreviousEpisodesLoaded(moreEpisodes);
            }
        });
        moreEpisodesTask.setOnErrorListener(new OnErrorListener() {
            @Override public void onError(ModelProviderException exception) {
                onRetrievePreviousEpisodesFailed(exception);
            }
        });
        moreEpisodesTask.enqueue(mV2TaskHelper.getTaskQueue());
    }

    private ProgrammeServicesCompat getV2ProgrammeServices() {
        ModelServicesCompat modelServices = mFeedSupportCompat.getModelServices();
        ProgrammeServicesCompat programmeServices = modelServices.getProgrammeServices();
        return programmeServices;
    }

    private class TlecIdValidityChecker implements ValidityChecker {
        private final String mTlecId;

        public TlecIdValidityChecker(String tlecId) {
            mTlecId = tlecId;
        }

        @Override public boolean isValid() {
            // Compares against the activity's id at check time, so a task becomes invalid once
            // onNewIntent switches tlecId.
            return mTlecId.equals(PreviousEpisodesActivity.this.mTlecId);
        }
    }
    
    private void onPreviousEpisodesLoaded(List<Episode> moreEpisodes) {
        mIsLoadingPreviousEpisodes = false;
        onMoreEpisodesLoaded(moreEpisodes);
    }

    /**
     * Clears the loading flag so load-more can try again, and keeps the warning handle for the
     * next loadInitialEpisodes to hide.
     */
    public void onRetrievePreviousEpisodesFailed(Exception exception) {
        Log.e(TAG, "error getting previous episodes with available until", exception);
        mIsLoadingPreviousEpisodes = false;

        mLoadFailedHandle = mOfflineWarningView.show();
    }
}
