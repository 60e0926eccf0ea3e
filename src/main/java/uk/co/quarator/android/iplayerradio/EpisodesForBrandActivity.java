/*
 * Shows a brand's episodes, identified by tlecId, in a PreviousEpisodesFragment and loads them one
 * page at a time. onCreate takes tlecId and the category heading from saved state or the launching
 * intent and requests page 1; each load-more callback from the fragment raises the page number and
 * requests the next page. Requests go on the queue of a TaskQueueActivityHelper whose lifecycle
 * calls follow the activity's. The first result fills the fragment's list and later ones go to
 * renderEpisodes, while a failure rolls the page back and shows an offline warning. Subclasses
 * supply the title resource.
 */
package uk.co.quarator.android.iplayerradio;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.util.List;

import uk.co.quarator.android.iplayerradio.PreviousEpisodesFragment.OnEpisodeSelectedListener;
import uk.co.quarator.android.iplayerradio.PreviousEpisodesListAdapter.LoadMoreListener;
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

public abstract class EpisodesForBrandActivity extends RadioNavActionBarActivity {

    protected static final String TAG = EpisodesForBrandActivity.class.getName();
    /**
     * onCreate starts this helper before the first task is enqueued, and onStop and onDestroy are
     * forwarded to it.
     */
    private TaskQueueActivityHelper mV2TaskHelper = new TaskQueueActivityHelper(this);
    private FeedSupportCompat mFeedSupportCompat;

    private boolean mIsLoadingPreviousEpisodes;
    private PreviousEpisodesFragment mPreviousEpisodesFragment;

    private String mTlecId;
    private String mCategoryName; 
    
    private OfflineWarningView mOfflineWarningView;
    /**
     * Handle of the last offline warning shown, passed back to hide when loading restarts.
     */
    private long mLoadFailedHandle;

    /**
     * One-based page number of the latest request; decremented again on failure so the next
     * load-more retries the same page.
     */
    private int mPageToLoad = 1;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFeedSupportCompat = ServiceAccessorCompat.fromContext(this);
        mV2TaskHelper.onCreate();

        setContentView(R.layout.activity_episodes_for_brand);

        mPreviousEpisodesFragment = (PreviousEpisodesFragment) getSupportFragmentManager().findFragmentById(R.id.previous_episodes_fragment);
        // The fragment gets the task queue and both listeners before the first request is made.
        mPreviousEpisodesFragment.setTaskHandler(getTaskQueueHandler());
        mPreviousEpisodesFragment.setOnLoadMoreListener(mLoadMorePreviousEpisodesListener);
        mPreviousEpisodesFragment.setOnEpisodeSelectedListener(new OnEpisodeSelectedListener() {
            @Override
            public void onEpisodeSelected(Episode episode) {
                EpisodesForBrandActivity.this.onEpisodeSelected(episode);
            }
        });
        
        mTlecId = null;
        // Saved state takes precedence so the same brand survives recreation; otherwise the
        // launching intent must carry extras, since getExtras is dereferenced directly.
        if(savedInstanceState != null){
            mTlecId = savedInstanceState.getString("tlecId");
            mCategoryName =  savedInstanceState.getString("categoryName");
        }else{
            mTlecId = getIntent().getExtras().getString("tlecId");
            mCategoryName = getIntent().getExtras().getString("categoryName");
        }

        ((TextView) findViewById(R.id.category_selected_header)).setText(mCategoryName);

        mOfflineWarningView = OfflineWarningView.fromActivity(this);

        loadInitialEpisodes();
    }

    private void loadInitialEpisodes() {
        mPageToLoad = 1;
        mOfflineWarningView.hide(mLoadFailedHandle);
        getPreviousEpisodes(mTlecId, mPageToLoad);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getActionBarHelper().setUpEnabled(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mV2TaskHelper.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mV2TaskHelper.onDestroy();
    }

    protected void onEpisodeSelected(Episode episode) {
        Intent intent = new Intent(EpisodesForBrandActivity.this, EpisodeActivity.class);
        intent.putExtra("stationId", episode.getMasterbrand());
        intent.putExtra("episodeId", episode.getId());
        intent.putExtra("episodeTitle", episode.getTitle());
        // REORDER_TO_FRONT brings an existing EpisodeActivity forward instead of stacking a new
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    private LoadMoreListener mLoadMorePreviousEpisodesListener = new LoadMoreListener() {

        @Override
        public void onLoadMore(int numLoaded) {
            //We dont use the number of episodes loaded
            mPageToLoad++;
            // Incremented before the request so the page sent is the next one; a failure undoes
            // the increment.
            getPreviousEpisodes(mTlecId, mPageToLoad);
        }

        @Override
        public boolean isLoading() {
            // Hands the in-flight flag set by getPreviousEpisodes to the fragment.
            return mIsLoadingPreviousEpisodes;
        }
    };

    private void getPreviousEpisodes(String tlecId, int page) {
        // The flag is cleared on success or failure, so isLoading only reports a request in
        // flight.
        mIsLoadingPreviousEpisodes = true;
        
        ProgrammeServicesCompat programmeServices = getV2ProgrammeServices();
        ModelLoaderTask<List<Episode>> previousEpisodesTask = programmeServices.createMoreEpisodesTask(tlecId, page);
        // Ties the task to the tlecId it was created for, so it reports valid only while the
        // activity still shows that brand.
        previousEpisodesTask.setValidityChecker(new TlecIdValidityChecker(tlecId));
        previousEpisodesTask.setOnModelLoadedListener(new OnModelLoadedListener<List<Episode>>() {
            @Override
            public void onModelLoaded(List<Episode> previousEpisodes) {
                onPreviousEpisodesLoaded(previousEpisodes);
            }
        });
        previousEpisodesTask.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(ModelProviderException e) {
                onRetrievePreviousEpisodesFailed(e);
            }
        });
        // Enqueued last, after the validity checker and both listeners are attached.
        previousEpisodesTask.enqueue(mV2TaskHelper.getTaskQueue());
    }

    protected abstract int getTitleId();

    private ProgrammeServicesCompat getV2ProgrammeServices() {
        ModelServicesCompat modelServices = mFeedSupportCompat.getModelServices();
        return modelServices.getProgrammeServices();
    }

    private void onPreviousEpisodesLoaded(List<Episode> previousEpisodes) {
        mIsLoadingPreviousEpisodes = false;
        onMoreEpisodesLoaded(previousEpisodes);
    }

    public void onMoreEpisodesLoaded(List<Episode> episodes) {
        // The first successful page fills the fragment through setEpisodes; once a list is
        // showing, later pages go to renderEpisodes.
        if (mPreviousEpisodesFragment.isAlreadyShowingList()) {
            mPreviousEpisodesFragment.renderEpisodes(episodes, false);
        } else {
            mPreviousEpisodesFragment.setEpisodes(episodes);
        }
    }

    private class TlecIdValidityChecker implements ValidityChecker {
        private final String mTlecId;

        public TlecIdValidityChecker(String tlecId) {
            mTlecId = tlecId;
        }

        @Override
        public boolean isValid() {
            // Compares with the activity's mTlecId at check time, not at creation.
            return mTlecId.equals(EpisodesForBrandActivity.this.mTlecId);
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match the ones onCreate reads, so renaming one means renaming both.
        outState.putString("tlecId", mTlecId);
        outState.putString("categoryName", mCategoryName);
    }
    
    
    public void onRetrievePreviousEpisodesFailed(Exception e) {
        Log.e(TAG, "error getting previous episodes with available until", e);
        mIsLoadingPreviousEpisodes = false;
        // Undoing the increment makes the next load-more ask for the page that just failed; after
        // a failed page 1 it becomes 0, so the next load-more requests page 1 again.
        mPageToLoad--;
        // Keeps the handle so loadInitialEpisodes can hide this warning.
        mLoadFailedHandle = mOfflineWarningView.show();
    }

}
