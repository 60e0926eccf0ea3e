/*
 * Shows a station's podcasts through a PodcastListController and lets three bus messages change
 * the podcast sort order kept in AppSettings. onCreate reads the station id, resolves AppSettings,
 * builds a PodcastSortTracker, registers the message handlers and builds the controller with an
 * episode-count formatter. It then restores state and ties a sort-order tracking call to the
 * visibility notifier's ready event. The controller is bound to a HomeGenericView in onCreateView
 * and released in onDestroyView, while its state crosses recreation through ConfigChangeStore with
 * only a cache key kept in the bundle.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.stationactivity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.application.AppSettings;
import uk.co.quarator.android.iplayerradiov2.lookup.SettingsLookup;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageBus;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.RefreshMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ShowMenuMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.HideMenuMessage;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ComponentProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.PodcastBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ComponentController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ConfigChangeStore;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.DaySelectorView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.podcasts.PodcastSortTracker;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.podcastepisode.PodcastListController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateCacheImpl;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.MutableDependencies;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.CountFormatter;
import uk.co.quarator.android.iplayerradiov2.ui.e.homefeed.HomeGenericView;

public final class StationPodcastsFragment extends BaseFragment {
    /**
     * The id is stored as given, with no null or empty check, and passed unchanged to the
     * controller and the tracker.
     */
    public static StationPodcastsFragment newInstance(String stationId) {
        StationPodcastsFragment fragment = new StationPodcastsFragment();
        Bundle args = new Bundle();
        args.putString("station_id", stationId);
        fragment.setArguments(args);
        return fragment;
    }

    private final ComponentController lifecycleBinder = new ComponentController(this, this);
    private ConfigChangeStore stateCacheHelper = new ConfigChangeStore(this);
    /**
     * Set in onCreate before registerMessageHandlers, since every handler calls into it.
     */
    private AppSettings downloadManager;
    private PodcastListController podcastsController;
    /**
     * Also set before registerMessageHandlers, as each handler reports through it after changing
     * the sort.
     */
    private PodcastSortTracker podcastsPresenter;
    private final DaySelectorView visibilityNotifier = new DaySelectorView(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String stationId = getArguments().getString("station_id");
        downloadManager = SettingsLookup.resolveSettings(getActivity());
        podcastsPresenter = new PodcastSortTracker(this, stationId);

        registerMessageHandlers();

        // Captured as a final local so the anonymous formatter below can use it.
        final Resources resources = getResources();

        MutableDependencies components = ComponentProvider.createDependencies(getActivity(), lifecycleBinder.getTaskQueue());

        podcastsController = new PodcastListController(components, this, stationId,
                new PodcastBinder.EpisodeCountFormatter() {
                    @Override
                    public String formatEpisodeCount(int episodeCount) {
                        // For a count of 3 this gives CountFormatter's text for 3, a space, then
                        // the quantity string R.plurals.episodes chooses for 3.
                        return CountFormatter.formatCount(getContext(), episodeCount) + " " + resources.getQuantityString(R.plurals.episodes, episodeCount);
                    }
                }, StatsReporter.getInstance(getActivity()));

        // Receives null on first creation, when there is no saved bundle.
        podcastsController.restoreState(restoreSavedState(savedInstanceState));

        // The sort order is reported when the notifier signals ready, which is fed by setActive in
        // setUserVisibleHint.
        visibilityNotifier.setReadyListener(new DaySelectorView.ReadyListener() {
            @Override
            public void onReady() {
                podcastsPresenter.trackSortOrder();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.station_podcasts, container, false);
        HomeGenericView podcastsView = (HomeGenericView) inflate.findViewById(R.id.station_podcasts_view);
        // The layout must hold a HomeGenericView under station_podcasts_view for this cast and
        // binding.
        podcastsController.bindView(podcastsView);

        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the old view; the controller outlives it and is bound again in the next
        // onCreateView.
        podcastsController.onViewDestroyed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Object stateToSave = podcastsController.getState();
        // The key string must match the one read back in restoreSavedState.
        outState.putParcelable("station_podcasts_vc_saved_state", stateCacheHelper.cacheKeyOf(stateToSave));
    }

    private Object restoreSavedState(Bundle savedInstanceState) {
        Object restoredState = null;
        if (savedInstanceState != null) {
            ControllerStateCacheImpl.CacheKey key = (ControllerStateCacheImpl.CacheKey) savedInstanceState.get("station_podcasts_vc_saved_state");
            restoredState = stateCacheHelper.lookupValue(key);
        }
        return restoredState;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Feeds visibility to the notifier whose ready listener reports the sort order.
        visibilityNotifier.setActive(isVisibleToUser);
    }

    private void registerMessageHandlers() {
        // Each of the three handlers first changes the sort stored in AppSettings and then makes
        // one tracking call through podcastsPresenter.
        registerHandler(RefreshMessage.class, new MessageBus.Handler2<RefreshMessage>() {
            @Override
            public void handle(RefreshMessage message) {
                downloadManager.sortPodcastsByRelease();
                podcastsPresenter.trackAzSort();
            }
        });

        registerHandler(HideMenuMessage.class, new MessageBus.Handler2<HideMenuMessage>() {
            @Override
            public void handle(HideMenuMessage message) {
                downloadManager.sortPodcastsAZ();
                podcastsPresenter.trackLatestSort();
            }
        });

        registerHandler(ShowMenuMessage.class, new MessageBus.Handler2<ShowMenuMessage>() {
            @Override
            public void handle(ShowMenuMessage message) {
                downloadManager.sortPodcastsByPopularity();
                podcastsPresenter.trackEpisodesAvailableSort();
            }
        });
    }

}
