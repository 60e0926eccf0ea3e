/*
 * Hosts three podcast tabs (stations, editors' picks and recently launched) and feeds them data
 * from three background tasks queued at creation. The tab fragments arrive through
 * onAttachFragment, which stores each one and gives the two grid tabs the shared task queue
 * handler. When the tasks complete, their callbacks send stations to the stations tab, featured
 * podcasts to the editors' picks tab, and the full podcast list to all three tabs. Any failure
 * shows the offline warning. The callbacks reach the fragments only through the stored fields, so
 * those fragments must be attached before results arrive.
 */
package uk.co.quarator.android.iplayerradio.podcasts;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetFeaturedPodcastsTaskBase;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetPodcastsTaskBase;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetStationsTaskBase;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.model.Station;
import uk.co.quarator.android.iplayerradio.model.podcasts.Featured;
import uk.co.quarator.android.iplayerradio.model.podcasts.Podcast;
import uk.co.quarator.android.iplayerradio.stats.StatsManager;
import uk.co.quarator.android.iplayerradio.view.OfflineWarningView;
import uk.co.quarator.android.iplayerradio.view.TabPagerActivity;
import uk.co.quarator.android.iplayerradio.view.TabsAdapter;

public class PodcastsPageTabPagerActivity extends TabPagerActivity {

    public static final String TAG = PodcastsPageTabPagerActivity.class.getCanonicalName();

    private EditorsPicksFragment mEditorsPicksFragment;
    private RecentlyLaunchedFragment mRecentlyLaunchedFragment;
    private StationsFragment mStationsFragment;
    private OfflineWarningView mOfflineWarning;
    private StatsManager mStatsManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GetFeaturedPodcastsTaskImpl t = new GetFeaturedPodcastsTaskImpl();
        getTaskQueueHandler().addTask(t);

        // The podcast list is queued as its own task; its result is the one shared by all three
        // tabs.
        GetPodcastsTaskImpl p = new GetPodcastsTaskImpl();
        getTaskQueueHandler().addTask(p);

        GetStationsTaskImpl st = new GetStationsTaskImpl(0);

        getTaskQueueHandler().addTask(st);

        mOfflineWarning = OfflineWarningView.fromActivity(this);
        mStatsManager = StatsManager.getInstance(getApplicationContext());
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Records a page view every time the activity becomes visible, not only on first creation.
        mStatsManager.trackView(getString(R.string.radio_podcasts_page));
    }

    @Override
    protected String getTextTitle() {
        return getResources().getString(R.string.podcasts);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getActionBarHelper().setUpEnabled(true);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // StationsFragment is given no task handler; it only receives stations and podcasts from
        // the callbacks below.
        if (fragment instanceof StationsFragment) {
            onStationsFragmentAttached((StationsFragment) fragment);
        } else if (fragment instanceof EditorsPicksFragment) {
            onEditorsPicksFragmentAttached((EditorsPicksFragment) fragment);
        } else if (fragment instanceof RecentlyLaunchedFragment) {
            onRecentlyLaunchedFragmentAttached((RecentlyLaunchedFragment) fragment);
        }

    }

    private void onStationsFragmentAttached(StationsFragment f) {
        mStationsFragment = f;
    }

    private void onEditorsPicksFragmentAttached(EditorsPicksFragment f) {
        mEditorsPicksFragment = f;
        mEditorsPicksFragment.setTaskHandler(getTaskQueueHandler());
    }

    private void onRecentlyLaunchedFragmentAttached(RecentlyLaunchedFragment f) {
        mRecentlyLaunchedFragment = f;
        mRecentlyLaunchedFragment.setTaskHandler(getTaskQueueHandler());
    }

    @Override
    protected void setupTabs() {
        addTab(new TabsAdapter.ScrollableTab(getResources().getString(R.string.podcasts_stations),
                StationsFragment.class), null);
        addTab(new TabsAdapter.ScrollableTab(getResources().getString(R.string.podcasts_editors_picks),
                EditorsPicksFragment.class), null);
        addTab(new TabsAdapter.ScrollableTab(getResources().getString(R.string.podcasts_recently_launched),
                RecentlyLaunchedFragment.class), null);


        // A limit of two pages on either side of the current one keeps all three tab fragments
        // alive at once, so each keeps its loaded state while off screen.
        mViewPager.setOffscreenPageLimit(2);

        // Editors' picks opens first. It is picked by the same title string that was passed to
        // addTab above.
        setDefaultTab(getResources().getString(R.string.podcasts_editors_picks));
    }

    @Override
    protected boolean isPodcastSection() {
        return true;
    }

    @Override
    protected int getCurrentNavMenuItemId() {
        return R.id.menu_podcasts;
    }

    @Override
    protected boolean isTopLevelActivity() {
        return true;
    }

    private class GetStationsTaskImpl extends GetStationsTaskBase {
        public GetStationsTaskImpl(int storageHint) {
            super(storageHint);
        }

        @Override
        protected void onStationsReceived(List<Station> stations) {
            // A null station list is dropped without showing the offline warning; only onFail
            // shows it for this task.
            if (stations != null) {
                mStationsFragment.setStationsList(stations);
            }
        }

        @Override
        public void onFail(ModelProviderException e) {
            mOfflineWarning.show();
        }
    }

    private class GetFeaturedPodcastsTaskImpl extends GetFeaturedPodcastsTaskBase {
        GetFeaturedPodcastsTaskImpl() {
            super();
        }

        @Override
        protected void onFeaturedPodcastsReceived(Featured featuresPodcasts) {
            // Featured data goes only to the editors' picks tab.
            mEditorsPicksFragment.setFeatured(featuresPodcasts);
        }

        @Override
        public void onFail(ModelProviderException e) {
            mOfflineWarning.show();
        }
    }

    private class GetPodcastsTaskImpl extends GetPodcastsTaskBase {
        @Override
        protected void onPodcastsReceived(List<Podcast> result) {
            // The same list instance goes to all three tabs. The stations and recently launched
            // tabs copy it before filtering, so their removals don't reach the other tabs.
            if (result != null) {
                mEditorsPicksFragment.setPodcasts(result);
                mStationsFragment.setPodcasts(result);
                mRecentlyLaunchedFragment.setPodcasts(result);
            } else {
                // Unlike the stations task, a null podcast list is handled as a failure and shows
                // the offline warning.
                mOfflineWarning.show();
            }
        }

        @Override
        public void onFail(ModelProviderException e) {
            mOfflineWarning.show();
        }
    }
}
