/*
 * Shows a paged, scrollable list of featured promotions and reports page views and link clicks for
 * it. onCreate builds a PagedController from a page loader, a TopLevelBinder and a play-queue
 * context, and restores its earlier state. It also wires progress and playback-change listeners
 * that highlight the matching list item. onCreateView attaches the inflated list to that
 * controller and onDestroyView detaches it, so the controller outlives each view. Saved state goes
 * into the Bundle as a key from ConfigChangeStore, and the visibility hint feeds DaySelectorView,
 * whose ready callback triggers the page-view report.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.highlights;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.media.PlaybackState;
import uk.co.quarator.android.iplayerradiov2.modelServices.promotion.Promotion;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueContextImpl;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageBus;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.FeaturedHighlightsSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.IndexSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.TextMessage2;
import uk.co.quarator.android.iplayerradiov2.ui.common.LayoutDimens;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ErrorListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ScrollableListView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.PlayableProgressListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.TopLevelBaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.DurationFormatter;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.PromotionBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.TopLevelBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ComponentProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.AlarmSoundController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ComponentController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ConfigChangeStore;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.DaySelectorView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.FeaturedPromotionsPageLoader;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.PromotionImageLoader;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging.PagedController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging.PromotionClickHandler;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateCacheImpl;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateKey;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

public final class FeaturedFragment extends BaseFragment {

    private PagedController<Promotion> controller;
    /**
     * Its task queue is passed into createDependencies, so it is built at construction, before
     * onCreate needs it.
     */
    private final ComponentController promotionsPresenter = new ComponentController(this, this);
    private final ConfigChangeStore stateCache = new ConfigChangeStore(this);
    /**
     * setUserVisibleHint drives it, and its ready listener, set in bindSelectionHandler, reports
     * the page view.
     */
    private final DaySelectorView visibilityTracker = new DaySelectorView(this);
    private HighlightsTracker highlightsSelector;
    private AlarmSoundController programmeListener = new AlarmSoundController(this);

    public static FeaturedFragment newInstance() {
        FeaturedFragment fragment = new FeaturedFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle dontUse) {
        super.onCreate(dontUse);

        // The binder, the image loader, the page loader and the controller below all share these
        // dependencies, which are tied to the presenter's task queue.
        Dependencies dependencies = createDependencies();

        TopLevelBinder<Promotion> binder = new TopLevelBinder<Promotion>(
                new PromotionBinder(true, dependencies.getScreenInfo(), new DurationFormatter(getResources())),
                new PromotionImageLoader(dependencies),
                new PromotionClickHandler(this),
                dependencies.getUiDelegate(),
                new TopLevelBinder.ImageLookup<Promotion>() {
                    @Override
                    public ControllerStateKey imageFor(Promotion item) {
                        // Here this is the anonymous ImageLookup, not the fragment, so each key
                        // combines that class with the promotion's unique id.
                        return new ControllerStateKey(this.getClass(), item.getUniqueId());
                    }
                },
                new PromotionProgressProvider(dependencies.getPlaybackStateService()),
                StatsReporter.getInstance(getActivity()));

        // The play-queue context for this list uses the featured highlights label, a
        // FeaturedHighlightsSelectedMsg and PlayQueueType.PLAYALL.
        controller = new PagedController<>(dependencies,
                this,
                new FeaturedPromotionsPageLoader(dependencies),
                binder,
                new PlayQueueContextImpl(
                        getResources().getString(R.string.featured_highlights_playqueue_context_label),
                        new FeaturedHighlightsSelectedMsg(),
                        PlayQueueType.PLAYALL, false));
        // On first creation the Bundle is null, so restoreState receives null.
        controller.restoreState(restoreControllerState(dontUse));
        // It is created before the two handlers that use it are bound on the next lines.
        highlightsSelector = new HighlightsTracker(this);

        bindRecordingHandler();
        bindSelectionHandler();

        // Both listeners highlight the list item whose id string matches the playable being
        // updated or changed, so progress and playback changes keep the highlight in step.
        programmeListener.addListener(new PlayableProgressListener() {
            @Override
            public void onProgressUpdated(PlayableId id, Progress newProgress) {
                controller.highlightItem(id.stringValue());
            }
        });

        programmeListener.addListener(new TopLevelBaseFragment() {
            @Override
            public void onPlayableChanged(PlayableId id, PlaybackState state, Playable.PlayableType playableType) {
                controller.highlightItem(id.stringValue());
            }
        });
    }

    private void bindSelectionHandler() {
        visibilityTracker.setReadyListener(new DaySelectorView.ReadyListener() {
            @Override
            public void onReady() {
                highlightsSelector.trackPageView();
            }
        });
    }

    private Dependencies createDependencies() {
        return ComponentProvider.createDependencies(getActivity(), promotionsPresenter.getTaskQueue());
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle dontUse) {
        View v = layoutInflater.inflate(R.layout.vertical_programme_list_view, parent, false);
        // The layout must contain an ErrorListView with this id.
        ErrorListView listView = (ErrorListView) v.findViewById(R.id.generic_list_view);
        listView.setScrollListener(new ScrollableListView.ScrollListener() {
            @Override
            public void onScrolled(int index) {
                // Each scroll position becomes an IndexSelectedMsg that this fragment handles.
                handle(new IndexSelectedMsg(index));
            }
        });
        listView.setListViewTopPadding(LayoutDimens.getOffsetFor(this));
        // The controller was built in onCreate, which runs before onCreateView, so it exists here.
        controller.attachView(listView);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The controller drops this view here, and a later onCreateView attaches a new one.
        controller.onViewDestroyed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Object controllerState = controller.getState();
        // Only a key goes into the Bundle. The state object stays in stateCache, and
        // restoreControllerState looks it up by that key. The key string must match the one read
        // there.
        outState.putParcelable("featured_view_controller_saved_state", stateCache.cacheKeyOf(controllerState));
    }

    private Object restoreControllerState(Bundle stateBundle) {
        if (stateBundle != null) {
            // The Bundle value must be the CacheKey saved in onSaveInstanceState.
            ControllerStateCacheImpl.CacheKey cacheKey = (ControllerStateCacheImpl.CacheKey) stateBundle.get("featured_view_controller_saved_state");
            return stateCache.lookupValue(cacheKey);
        } else {
            return null;
        }
    }

    private void bindRecordingHandler() {
        registerHandler(TextMessage2.class, new MessageBus.Handler2<TextMessage2>() {
            @Override
            public void handle(TextMessage2 message) {
                // The link text is tracked first, and then the message is passed on to
                // handleUnhandled.
                highlightsSelector.trackLinkClick(message.getText());
                handleUnhandled(message);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Turns the visibility tracker on or off as the fragment is shown to or hidden from the
        // user.
        visibilityTracker.setActive(isVisibleToUser);
    }

}
