/*
 * Hosts the favourites list, keeps the user's chosen sort order in settings and reports sort
 * analytics. onCreate registers message handlers that store a new sort and report the click. It
 * also sets a ready listener on the DaySelectorView helper, which reports a page view for the
 * stored sort. onCreateView builds a FavouritesController with the label strings it needs,
 * restores cached state, binds the view and turns list scrolls into IndexSelectedMsg messages.
 * Controller state crosses configuration changes through ConfigChangeStore, with only a cache key
 * kept in the Bundle.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.favourites;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.application.AppSettings;
import uk.co.quarator.android.iplayerradiov2.lookup.SettingsLookup;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.AvailabilityUtil;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageBus;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.IndexSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.SortAToZMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.SortByDateAddedMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.SortByExpiryMessage;
import uk.co.quarator.android.iplayerradiov2.ui.common.HeaderHeightProvider;
import uk.co.quarator.android.iplayerradiov2.ui.common.LayoutDimens;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ErrorListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ScrollableListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.favourites.FavouritesView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.AvailabilityBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.DurationFormatter;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ComponentProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ComponentController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ConfigChangeStore;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.DaySelectorView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.favourites.FavouritesController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.favourites.FavouritesSortOrder;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateCacheImpl;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.TextPair;

public final class FavouritesFragment extends BaseFragment implements HeaderHeightProvider {
	private static final String TAG = "a";

    private final ComponentController presenter = new ComponentController(this, this);
    private final ConfigChangeStore headerHelper = new ConfigChangeStore(this);
    private final DaySelectorView scrollHelper = new DaySelectorView(this);
    private FavouritesController viewController;
    private AppSettings userSession;
    private FavouritesAnalytics analytics;

	public static FavouritesFragment newInstance() {
		return new FavouritesFragment();
	}	
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userSession = SettingsLookup.resolveSettings(getActivity());
        // The handlers read the analytics field when invoked, so it must be set before any sort
        // message is handled. It is assigned on the next line.
        registerMessageHandlers();
        analytics = new FavouritesAnalytics(this);
        // Each time the helper signals ready, the stored sort is tracked as a page view. The
        // listener is cleared in onDestroyView.
        scrollHelper.setReadyListener(new DaySelectorView.ReadyListener() {
            @Override
            public void onReady() {
                applySortOrder();
            }
        });
	}

    private void applySortOrder() {
        // This reads the same setting that the sort message handlers write.
        FavouritesSortOrder order = userSession.getFavouriteProgrammesSort();
        // There is no default branch, so a sort value outside these three reports nothing.
        switch (order) {
            case A_TO_Z: analytics.trackSortAtoZ();
                break;
            case ADDED: analytics.trackSortDateAdded();
                break;
            case LAST_CHANCE: analytics.trackSortExpiry();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Resources resources = getResources();
        // A new controller is made on each view creation, so viewController is null until the
        // first onCreateView.
        viewController = new FavouritesController(
                getDependencies(),
                    this,
                new AvailabilityBinder.AvailabilityStrings() {
            @Override
            public String unavailableText() {
                return resources.getString(R.string.remove);
            }

            @Override
            public AvailabilityUtil.AvailabilityResourceResolver resourceResolver() {
                return new AvailabilityUtil.AvailabilityResourceResolver(resources);
            }

            @Override
            public TextPair durationLabel(long availableUntilMillis, String name) {
                // A new DurationFormatter is created for every label requested.
                return new DurationFormatter(resources).formatDurationLabel(availableUntilMillis, name);
            }

            @Override
            public String expiryLabel() {
                return resources.getString(R.string.favourites_play_queue_context_label);
            }

            @Override
            public int expiryDays() {
                return R.id.action_bar_remove_button;
            }
        }, StatsReporter.getInstance(getActivity()));
        // State is restored before the view is bound, and only when a cached value was found.
        Object state = getSavedState(savedInstanceState);
        if (state != null) {
            viewController.restoreState(state);
        }
        View view = inflater.inflate(R.layout.favourites_fragment, container, false);
        FavouritesView favouritesView = (FavouritesView) view.findViewById(R.id.favourites_view);
        viewController.bindView(favouritesView);
        ErrorListView errorListView = (ErrorListView) view.findViewById(R.id.generic_list_view);
        // Each scroll offset is passed through handle as an IndexSelectedMsg.
        errorListView.setScrollListener(new ScrollableListView.ScrollListener() {
            @Override
            public void onScrolled(int scrollY) {
                handle(new IndexSelectedMsg(scrollY));
            }
        });
        errorListView.setListViewTopPadding(LayoutDimens.getOffsetFor(this));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the ready listener undoes the one set in onCreate. The controller is then told
        // its view is gone.
        scrollHelper.setReadyListener(null);
        viewController.onViewDestroyed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State can be saved before onCreateView has run, while viewController is still null, and
        // in that case nothing is stored.
        if (viewController != null) {
            Object state = viewController.getState();
            outState.putParcelable("favourites_view_controller_saved_state", headerHelper.cacheKeyOf(state));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The helper is made active only while the fragment is visible to the user.
        scrollHelper.setActive(isVisibleToUser);
    }

    private Object getSavedState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Either the Bundle or the key may be missing, and in both cases null is returned so
            // no state is restored.
            ControllerStateCacheImpl.CacheKey savedViewControllerStateKey = (ControllerStateCacheImpl.CacheKey) savedInstanceState.get("favourites_view_controller_saved_state");
            if (savedViewControllerStateKey != null) {
                return headerHelper.lookupValue(savedViewControllerStateKey);
            }
        }
        return null;
    }

    private Dependencies getDependencies() {
        // Each call builds a fresh dependency set tied to the presenter's task queue.
        return ComponentProvider.createDependencies(getActivity(), presenter.getTaskQueue());
    }

    @Override
    public int getHeaderHeight() {
        return getResources().getDimensionPixelOffset(R.dimen.favourites_list_top_padding);
    }

    private void registerMessageHandlers() {
        // Each handler first saves the new sort in settings and then reports the click for the
        // same criterion.
        registerHandler(SortByDateAddedMessage.class, new MessageBus.Handler2<SortByDateAddedMessage>() {
            @Override
            public void handle(SortByDateAddedMessage message) {
                userSession.sortFavouriteProgrammesByAdded();
                analytics.trackSortDateAddedClick();
            }
        });

        registerHandler(SortByExpiryMessage.class, new MessageBus.Handler2<SortByExpiryMessage>() {
            @Override
            public void handle(SortByExpiryMessage message) {
                userSession.sortFavouriteProgrammesByLastChance();
                analytics.trackSortExpiryClick();
            }
        });

        registerHandler(SortAToZMessage.class, new MessageBus.Handler2<SortAToZMessage>() {
            @Override
            public void handle(SortAToZMessage message) {
                userSession.sortFavouriteProgrammesAZ();
                analytics.trackSortAtoZClick();
            }
        });
    }

    /**
     * This must only be called after onCreateView, because viewController is created there.
     */
    public void refresh() {
        viewController.loadFavourites();
    }
}
