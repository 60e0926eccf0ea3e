/*
 * Hosts the list of followed programmes. It builds a FollowsViewController with the row strings,
 * binds it to the inflated list, and handles bus messages for the two sort orders and for
 * cancelled removals. Sort messages change the stored favourites order in AppSettings and report
 * the choice through FollowsTracker, while the day selector's ready callback reports the current
 * order as a page view. Controller state survives configuration changes: only a cache key is saved
 * in the Bundle, and the state is looked up in ConfigChangeStore when the view is rebuilt.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.follows;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.AppSettings;
import uk.co.quarator.android.iplayerradiov2.lookup.SettingsLookup;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageBus;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.IndexSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.SortFollowsAToZMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.SortFollowsByLatestMessage;
import uk.co.quarator.android.iplayerradiov2.ui.common.HeaderHeightProvider;
import uk.co.quarator.android.iplayerradiov2.ui.common.LayoutDimens;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.follows.FollowsListHolder;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ErrorListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ScrollableListView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.FollowBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ComponentProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ComponentController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ConfigChangeStore;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.DaySelectorView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programme.FollowsViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programme.ProgrammeAnalyticsMessage;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateCacheImpl;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.CountFormatter;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.TextPair;

public final class FollowsFragment extends BaseFragment implements HeaderHeightProvider {

    @SuppressWarnings("unused") private static final String TAG = "a";

    /**
     * Created in onCreateView, so it is null before the first view exists.
     */
    private FollowsViewController listController;
    private final ComponentController componentController = new ComponentController(this, this);
    private FollowsTracker statsTracker;
    private AppSettings appState;

    private final ConfigChangeStore configChangeStore = new ConfigChangeStore(this);
    /**
     * Built together with the fragment, so setUserVisibleHint can reach it even if the hint
     * arrives before onCreate.
     */
    private final DaySelectorView daySelectorView = new DaySelectorView(this);

    public static FollowsFragment newInstance() {
        return new FollowsFragment();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resolved before any handler can run, since both sort handlers write to it.
        appState = SettingsLookup.resolveSettings(getActivity());

        registerMessageHandlers();
        statsTracker = new FollowsTracker(this);

        // Each time the day selector reports ready, the current sort order goes out as a page
        // view; onDestroyView removes this listener.
        daySelectorView.setReadyListener(new DaySelectorView.ReadyListener() {
            @Override public void onReady() {
                statsTracker.trackSortOrder();
            }
        });
    }

    private void registerMessageHandlers() {
        registerHandler(SortFollowsAToZMessage.class, new MessageBus.Handler2<SortFollowsAToZMessage>() {
            @Override public void handle(SortFollowsAToZMessage msg) {
                // Stores the new order first, then reports it.
                appState.sortFavouritesAZ();
                statsTracker.trackSortAZ();
            }
        });
        registerHandler(SortFollowsByLatestMessage.class, new MessageBus.Handler2<SortFollowsByLatestMessage>() {
            @Override public void handle(SortFollowsByLatestMessage msg) {
                appState.sortFavouritesByDefault();
                statsTracker.trackSortLatest();
            }
        });

        registerHandler(ProgrammeAnalyticsMessage.class, new MessageBus.Handler2<ProgrammeAnalyticsMessage>() {
            @Override
            public void handle(ProgrammeAnalyticsMessage msg) {
                Context context = getContext();
                // getContext() is null while the fragment is detached; in that case the event is
                // dropped instead of reported.
                if(context != null) {
                    // Reported with no page name, under the following action, using the parameters
                    // the message carries.
                    StatsReporter.getInstance(context).trackAction(null, "cancel-remove", getString(R.string.action_name_following), msg.getAnalyticsParams());
                }
            }
        });
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final Resources resources = getResources();

        // A new controller is made for each view, so state from an earlier view comes back only
        // through restoreState below.
        listController = new FollowsViewController(getDependencies(), this, new FollowBinder.FollowStrings() {

            @Override
            public String episodesLabel() {
                // The row's action text is the remove label.
                return resources.getString(R.string.remove);
            }

            @Override public TextPair episodeCountLabel(int programmeCount) {
                // For example, a count of 3 gives the formatted count, then a space, then the
                // plural form of the episodes resource for quantity 3, all as one TextPair.
                String countStr = CountFormatter.formatCount(getContext(), programmeCount) + " ";
                String episodesStr = resources.getQuantityString(R.plurals.episodes, programmeCount);
                return TextPair.of(countStr + episodesStr);
            }

            @Override
            public int episodeIconRes() {
                // Returns the remove button's view ID where an icon resource is asked for.
                return R.id.action_bar_remove_button;
            }
        }, StatsReporter.getInstance(getActivity()));

        // State is restored before attachView, so the controller already holds it when it is bound
        // to the list.
        Object savedState = getSavedState(savedInstanceState);
        if (savedState != null) {
            listController.restoreState(savedState);
        }

        View view = inflater.inflate(R.layout.follows_fragment, container, false);
        FollowsListHolder listHolder = (FollowsListHolder) view.findViewById(R.id.follows_view);
        listController.attachView(listHolder);

        ErrorListView scrollableListHolder = (ErrorListView) view.findViewById(R.id.generic_list_view);
        scrollableListHolder.setScrollListener(new ScrollableListView.ScrollListener() {
            @Override public void onScrolled(int fromIndex) {
                // Turns each scroll into an IndexSelectedMsg carrying the index the list reports,
                // and dispatches it through this fragment's handle.
                handle(new IndexSelectedMsg(fromIndex));
            }
        });
        scrollableListHolder.setListViewTopPadding(LayoutDimens.getOffsetFor(this));

        return view;
    }

    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the page the user can see keeps its day selector active.
        daySelectorView.setActive(isVisibleToUser);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Clearing the listener stops sort-order page views once the view is gone, because the
        // fragment instance can outlive its view.
        daySelectorView.setReadyListener(null);
        listController.onViewDestroyed();
    }

    @Override public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        // State can be saved before onCreateView has run, when there is no controller yet.
        if (listController != null) {
            Object savedState = listController.getState();
            // Only a cache key goes into the Bundle; the state itself stays in ConfigChangeStore,
            // and getSavedState reads it back under the same key name.
            outstate.putParcelable("follows_view_controller_saved_state", configChangeStore.cacheKeyOf(savedState));
        }
    }

    /**
     * Returns null on first creation (no Bundle) or when no key was saved, and onCreateView then
     * skips restoreState. The stored value is cast to CacheKey to match what onSaveInstanceState
     * writes.
     */
    private Object getSavedState(Bundle savedInstanceState) {
        Object savedState = null;
        if(savedInstanceState != null) {
            Object cacheKey = savedInstanceState.get("follows_view_controller_saved_state");
            if (cacheKey != null) {
                savedState = configChangeStore.lookupValue((ControllerStateCacheImpl.CacheKey) cacheKey);
            }
        }
        return savedState;
    }

    private Dependencies getDependencies() {
        return ComponentProvider.createDependencies(getActivity(), componentController.getTaskQueue());
    }

    @Override
    public int getHeaderHeight() {
        // Given as a whole pixel offset, so any fractional part of the dimension is dropped.
        return getResources().getDimensionPixelOffset(R.dimen.follows_list_top_padding);
    }

    /**
     * Call only after onCreateView, because listController is created there.
     */
    public void refresh() {
        listController.setUpListView();
    }
}
