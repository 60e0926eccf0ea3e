/*
 * Hosts the My Radio screen, which shows either two tabbed lists (listen list and following) or a
 * signed-out upsell, depending on whether the user-id session is available. onViewCreated picks
 * the first mode, and the auth callbacks switch between modes later. showTabs builds the pager
 * adapter and restores the selected tab, while showSignedOut wires the upsell buttons to pause and
 * dismiss messages. Tab index is tied to FollowsListType order: the selection is saved as the enum
 * value at the tab index and read back as its ordinal. Index-selected messages and child views
 * being shown or hidden feed the ViewEventRouter, which is anchored on the tab bar.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.myradio;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.application.AppSettings;
import uk.co.quarator.android.iplayerradiov2.id.AuthStateNotifier.AuthStateListener;
import uk.co.quarator.android.iplayerradiov2.id.downloadcontrol.DownloadQueue;
import uk.co.quarator.android.iplayerradiov2.lookup.SettingsLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.UserIdLookup;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageBus;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.DismissMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.IndexSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.PauseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.common.ViewVisibilityListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.favourites.FavouritesActions.FavouritesActionListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.SlidingFragmentContainerView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.favourites.FavouritesFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.follows.FollowsFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.highlights.PagerFragmentSource;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.highlights.TabPagerAdapter;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ViewEventRouter;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ActivityPlayerBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ComponentController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.stationactivity.StationFragment;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programme.FollowsListType;
import uk.co.quarator.android.iplayerradiov2.ui.views.favourites.MyRadioSignedOutViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.slidingtabs.SlidingTabLayout;

public final class MyRadioFragment extends BaseFragment implements AuthStateListener, MessageHandler, ViewVisibilityListener {

    private static final String TAG = StationFragment.class.getSimpleName();

    private SlidingFragmentContainerView pager;

    /**
     * These two fields are set only when the pager adapter asks a tab source for its fragment, so
     * each stays null until that tab has been created.
     */
    private FollowsFragment followingFragment;
    private FavouritesFragment listenListFragment;

    private MyRadioSignedOutViewImpl signedOutView;
    private SlidingTabLayout tabLayout;
    private View tabsContainer;
    private DownloadQueue session;

    /**
     * A string resource id naming the tab to open. 0, the value when no argument is given, means
     * the saved selection is used instead.
     */
    private int selectedTab;

    private ComponentController componentController = new ComponentController(this, this);
    private final ViewEventRouter viewEventRouter = new ViewEventRouter();
    private AppSettings pageNavigator;
    private StatsReporter analyticsTracker;

    public static MyRadioFragment create() {
        return new MyRadioFragment();
    }

    /**
     * tab is expected to be a string resource id whose text equals a tab title, because
     * findSelectedTabIndex compares the two.
     */
    public static MyRadioFragment createForTab(int tab) {
        final MyRadioFragment frag = new MyRadioFragment();
        final Bundle args = new Bundle();
        args.putInt("selected_tab", tab);
        frag.setArguments(args);
        return frag;
    }

    public MyRadioFragment() {
        // Binding happens in the constructor, so it is already in place before onCreate runs.
        ActivityPlayerBinder.bindPlayer(this, this);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            selectedTab = getArguments().getInt("selected_tab");
        }

        // Each IndexSelectedMsg scrolls the routed views by the message's index.
        registerHandler(IndexSelectedMsg.class, new MessageBus.Handler2<IndexSelectedMsg>() {
            @Override
            public void handle(IndexSelectedMsg msg) {
                viewEventRouter.scrollBy(msg.index);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_radio_fragment_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pageNavigator = SettingsLookup.resolveSettings(view.getContext());
        analyticsTracker = StatsReporter.getInstance(getContext());
        String endPoint = getResources().getString(R.string.my_radio_page);

        signedOutView = (MyRadioSignedOutViewImpl) view.findViewById(R.id.signed_out_upsell);
        pager = (SlidingFragmentContainerView) view.findViewById(R.id.sliding_fragment_container_view);
        tabLayout = (SlidingTabLayout) view.findViewById(R.id.view_pager_sliding_tabs);
        tabsContainer = view.findViewById(R.id.view_pager_sliding_tabs_container);

        session = UserIdLookup.resolveUserId(getActivity());

        // The page is tracked here only in signed-out mode; the tabbed branch does not report it
        // from this method.
        if (session.isAvailable()) {
            showTabs();
        } else {
            analyticsTracker.trackPage(endPoint);
            showSignedOut();
        }

    }

    private void showTabs() {
        signedOutView.setVisibility(View.GONE);
        pager.setVisibility(View.VISIBLE);

        pager.setTabIndicatorColour(getResources().getColor(R.color.my_radio_underline));
        // Tab index i is saved as FollowsListType.values()[i], so the tab order must follow the
        // enum's declaration order. Otherwise the wrong list is saved, or an index past the enum's
        // end throws.
        tabLayout.addPageSelectedListener(new SlidingTabLayout.TabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                pageNavigator.setMyRadioSelection(FollowsListType.values()[index]);
            }
        });

        viewEventRouter.setAnchorView(tabsContainer);

        setupTabs();

        // The child fragments are non-null only if the adapter created them earlier, as when tabs
        // are shown again after sign-in. Only the visible ones are refreshed.
        if (followingFragment != null && followingFragment.isVisible()) {
            followingFragment.refresh();
        }

        if (listenListFragment != null && listenListFragment.isVisible()) {
            listenListFragment.refresh();
        }
    }

    private int findSelectedTabIndex(List<PagerFragmentSource> tabs) {
        String selectedTabName;
        // For example, if the tab argument names the following title, the loop matches at position
        // 1 and returns 1. With no argument, or with a name that matches no title, the method
        // falls back to the saved FollowsListType ordinal.
        if (selectedTab > 0) {
            Resources resources = getResources();
            selectedTabName = resources.getString(selectedTab, "");
            for (int position = 0; position < tabs.size(); position++) {
                // titleAt ignores its position argument, so each source returns its own fixed
                // title whatever index is passed.
                if (selectedTabName.equals(tabs.get(position).titleAt(position))) {
                    return position;
                }
            }
        }
        return pageNavigator.getMyRadioSelection().ordinal();
    }

    private void showSignedOut() {
        pager.setVisibility(View.GONE);
        signedOutView.setVisibility(View.VISIBLE);
        // Edit and done are routed into this fragment's own handle method, as a PauseMessage and a
        // DismissMessage respectively.
        signedOutView.setBBCIdCTAListener(new FavouritesActionListener() {
            @Override
            public void onEditClicked() {
                PauseMessage pauseMessage = new PauseMessage();
                handle(pauseMessage);
            }

            @Override
            public void onDoneClicked() {
                DismissMessage dismissMessage = new DismissMessage();
                handle(dismissMessage);
            }
        });
    }

    /**
     * The order of the adds sets the tab positions: listen list is 0 and following is 1. These are
     * the indices that findSelectedTabIndex and the tab-selected listener map to FollowsListType
     * ordinals.
     */
    private void setupTabs() {
        final List<PagerFragmentSource> tabs = new ArrayList<>();
        tabs.add(new PagerFragmentSource() {
            @Override
            public Fragment createFragment() {
                listenListFragment = FavouritesFragment.newInstance();
                return listenListFragment;
            }

            @Override
            public String titleAt(int position) {
                return getString(R.string.tab_title_listen_list);
            }
        });

        tabs.add(new PagerFragmentSource() {
            @Override
            public Fragment createFragment() {
                followingFragment = FollowsFragment.newInstance();
                return followingFragment;
            }

            @Override
            public String titleAt(int position) {
                return getString(R.string.tab_title_following);
            }
        });

        final TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), tabs.toArray(new PagerFragmentSource[tabs.size()]));

        pager.setAdapter(adapter);
        // The adapter is set first because the chosen index refers to the tabs it holds.
        pager.setCurrentPage(findSelectedTabIndex(tabs), false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSignedIn() {
        showTabs();
    }

    @Override
    public void onSignedOut(final String authSchemeName) {
        showSignedOut();
    }

    /**
     * A failed sign-in changes nothing, so the current mode stays on screen.
     */
    @Override
    public void onSignInFailed(String message) {
    }

    @Override
    public void onViewShown(View view) {
        // Views are routed only while the session is available, which is the tabbed mode in which
        // showTabs anchors the router.
        if (session.isAvailable()) {
            viewEventRouter.addView(view);
        }
    }

    @Override
    public void onViewHidden(View view) {
        if (session.isAvailable()) {
            viewEventRouter.removeView(view);
        }
    }

}
