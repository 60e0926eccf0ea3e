/*
 * Coordinates the main screen's chrome: a top bar, a bottom mini-player bar, a drawer above it, an
 * expanded player pane and a navigation bar, with a navigator for page changes. The constructor
 * wires these together and groups them, so destruction and state save or restore run over all five
 * at once. bindViews attaches each one to its part of a MainView and reapplies the stored
 * navigation mode and overlay position, so those setters may be called before any view exists.
 * Playback events such as play, queue, progress, tick, completion and cast changes are sent to
 * both the bottom bar and the expanded pane. Page changes go through the navigator, while the
 * show* and setTopBar* calls only change what the top bar displays.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.navigation;

import android.os.Parcelable;

import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.ids.CollectionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TopLevelProgrammeIdentifier;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueue;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.DownloadsSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.NavigationOpenedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.DrawerOpenedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.OpenAboutMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ClipMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.StationMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.StationNameMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.SubtitledMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.TitledMessage;
import uk.co.quarator.android.iplayerradiov2.ui.common.Collapsible;
import uk.co.quarator.android.iplayerradiov2.ui.common.Dismissable;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.MainView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.TopBarView;
import uk.co.quarator.android.iplayerradiov2.ui.messagebus.MessageBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.TopLevelComponent;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.TopLevelComponent.NavigationMode;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.TopLevelComponent.OverlayPosition;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.PlayableViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.RadioHomePresenter;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.TopBarController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying2.PacController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying2.ProgrammeMessage;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying2.PlayerViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerGroup;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.PlayableActions;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Section;
import uk.co.quarator.android.media.PlaybackState;

public final class TopLevelController extends BaseViewController implements Dismissable, Collapsible, TopLevelComponent, PlayableActions {

    private static final String TAG = "d";
    private TopBarController topBar;
    private PlayableViewController bottomBar;
    private PacController bottomBarDrawer;
    private PlayerViewController expandedPane;
    private RadioHomePresenter navigationBar;
    /**
     * Null until one of the overlay setters runs; updateLayoutForOrientation treats null the same
     * as ABOVE_CONTENT.
     */
    private OverlayPosition overlayPosition;
    private MessageHandler messageBus;
    /**
     * Built from the five child controllers once all of them exist; used for destroyAll and for
     * bulk state save and restore.
     */
    private ControllerGroup controllers;
    /**
     * Optional; handleCloseRequest does nothing while this is null.
     */
    private CloseListener closeListener;
    private final PlayQueue playQueue;
    private Navigator navigator;

    /**
     * Kept so that bindViews can show the right top-bar buttons even when setNavigationMode was
     * called before a view was bound. The default gives the nav drawer button plus search.
     */
    private NavigationMode navigationMode = NavigationMode.SHOW_NAV_DRAWER_AND_SEARCH_BUTTON;

    /**
     * The order matters. topBar must exist before attachTopBarListener registers on it.
     * buildControllers must run after all five children are assigned, because the group captures
     * their references. playQueue comes from the playback state service and is later read by
     * updateProgress.
     */
    public TopLevelController(Dependencies dependencies, MessageHandler messageBus) {
        super(dependencies);
        this.messageBus = messageBus;
        this.topBar = new TopBarController(dependencies);
        attachTopBarListener();
        // The bottom bar gets a wrapped bus, so its TitledMessages are rewritten before they reach
        // messageBus (see mapMessageBus).
        this.bottomBar = new PlayableViewController(dependencies, mapMessageBus(messageBus));
        this.navigationBar = new RadioHomePresenter(dependencies, messageBus);
        this.bottomBarDrawer = new PacController(dependencies, messageBus);

        // The expanded pane also gets a wrapped bus. Its handlers call collapseBottomDrawer only
        // when a message is sent, after construction has finished, so bottomBarDrawer is already
        // set by then.
        this.expandedPane = createExpandedPane(dependencies, messageBus);
        buildControllers();

        navigator = new Navigator(this);
        playQueue = dependencies.getPlaybackStateService().getQueue();
    }

    @Override
    public void setNavigationPage(Section section) {
        navigationBar.setNavigationPage(section);
    }

    @Override
    public void setSelectedCategoryId(String id) {
        navigationBar.setSelectedCategoryId(id);
    }

    /**
     * A null station falls back to showing the app logo instead of passing null to the top bar.
     */
    @Override
    public void setTopBarStation(StationId stationId) {
        if (stationId != null) {
            topBar.showStation(stationId);
        } else {
            topBar.showAppLogo();
        }
    }

    @Override
    public void setTopBarCollection(CollectionId collectionId) {
        topBar.showCollection(collectionId);
    }

    @Override
    public void setTopBarProgramme(ProgrammeId pid) {
        topBar.showProgrammeId(pid);
    }

    /**
     * This and the show* methods below only change the top bar's display; actual page changes go
     * through the go* methods and the navigator.
     */
    @Override
    public void showHighlights() {
        topBar.showHighlights();
    }

    @Override
    public void showMyRadio() {
        topBar.showMyRadio();
    }

    @Override
    public void showSearch() {
        topBar.showSearch();
    }

    @Override
    public void showCategories(String id) {
        topBar.showCategories(id);
    }

    @Override
    public void showSettings() {
        topBar.showSettings();
    }

    @Override
    public void showClock() {
        topBar.showClock();
    }

    @Override
    public void showAlarmSettings() {
        topBar.showAlarmSettings();
    }

    @Override
    public void showSleepTimer() {
        topBar.showSleepTimer();
    }

    @Override
    public void showDownloadSettings() {
        topBar.showDownloadSettings();
    }

    @Override
    public void showPgSetup() {
        topBar.showPgSetup();
    }

    @Override
    public void showInformation() {
        topBar.showInformation();
    }

    @Override
    public void showSchedule() {
        topBar.showSchedule();
    }

    @Override
    public void showDownloads() {
        topBar.showDownloads();
    }

    @Override
    public void showHidden() {
        topBar.showHidden();
    }

    /**
     * Part of Collapsible: collapsing this component means collapsing the bottom drawer, and
     * canCollapse reports whether that drawer is expanded.
     */
    @Override
    public void collapse() {
        collapseBottomDrawer();
    }

    private void collapseBottomDrawer() {
        bottomBarDrawer.collapse();
    }

    public void expandBottomDrawer() {
        // Guarded so a second call while expanded does not hide the volume control again.
        if (!bottomBarDrawer.isExpanded()) {
            bottomBarDrawer.expand();
            expandedPane.hideVolume();
        }
    }

    /**
     * Part of Dismissable: dismissing hides the navigation bar, and canDismiss reports whether it
     * is showing.
     */
    @Override
    public void dismiss() {
        navigationBar.hide();
    }

    public void reloadStations() {
        navigationBar.reloadStations();
    }

    public void refreshNowPlaying() {
        expandedPane.refreshNowPlaying();
    }

    public void setSelectedStation(StationId id) {
        navigationBar.selectStation(id);
    }

    public void setNavigationBarEnabled(boolean enabled) {
        navigationBar.setPickerVisible(enabled);
    }

    /**
     * Refreshes both the navigation bar's playback controls and the expanded pane's controls.
     * reloadViews below does the same two calls.
     */
    public void refreshViews() {
        navigationBar.updatePlaybackControls();
        expandedPane.updatePacControls();
    }

    public void reloadViews() {
        navigationBar.updatePlaybackControls();
        expandedPane.updatePacControls();
    }

    public void onCastConnected() {
        bottomBar.onCastConnected();
        expandedPane.onCastConnected();
    }

    /**
     * Hands the view to the base class first; the overlay setters later read it back through
     * hasView and getView. The navigation mode is applied right after the top bar binds so its
     * buttons match the stored mode. The overlay position is reapplied last, once every child has
     * its view.
     */
    public void bindViews(MainView view) {
        super.onViewInflated(view);
        topBar.bindView(view.getTopBar());
        applyNavigationMode(navigationMode);
        bottomBar.attachView(view.getBottomBar());
        navigationBar.bindView(view.getNavigationBar());
        bottomBarDrawer.bindView(view.getBottomBarDrawer());
        expandedPane.bindView(view.getExpandedPac());
        updateLayoutForOrientation();
    }

    /**
     * Wraps the bus so a TitledMessage from the bottom bar arrives as a SubtitledMessage carrying
     * the same title and body.
     */
    private MessageHandler mapMessageBus(MessageHandler messageBus) {
        return MessageBinder.create(messageBus)
            .register(TitledMessage.class, new MessageBinder.Handler2<TitledMessage>() {
                @Override
                public BaseMessage handle(TitledMessage message) {
                    return mapMessage(message);
                }
            });
    }

    private BaseMessage mapMessage(TitledMessage message) {
        return new SubtitledMessage(message.getTitle(), message.getBody());
    }

    /**
     * Each of the five registered message types first collapses the bottom drawer and then returns
     * the same message, so it still goes on to the bus unchanged. For example, choosing a station
     * in the expanded pane closes the drawer and opens the station.
     */
    private PlayerViewController createExpandedPane(Dependencies dependencies, MessageHandler messageBus) {
        MessageBinder messageBinder = MessageBinder.create(messageBus)
            .register(StationMessage.class, new MessageBinder.Handler2<StationMessage>() {
                @Override
                public BaseMessage handle(final StationMessage message) {
                    collapseBottomDrawer();
                    return message;
                }
            })
            .register(ProgrammeMessage.class, new MessageBinder.Handler2<ProgrammeMessage>() {
                @Override
                public BaseMessage handle(ProgrammeMessage message) {
                    collapseBottomDrawer();
                    return message;
                }
            })
            .register(ClipMessage.class, new MessageBinder.Handler2<ClipMessage>() {
                @Override
                public BaseMessage handle(ClipMessage message) {
                    collapseBottomDrawer();
                    return message;
                }
            })
            .register(StationNameMessage.class, new MessageBinder.Handler2<StationNameMessage>() {
                @Override
                public BaseMessage handle(StationNameMessage message) {
                    collapseBottomDrawer();
                    return message;
                }
            })
            .register(DownloadsSelectedMsg.class, new MessageBinder.Handler2<DownloadsSelectedMsg>() {
                @Override
                public BaseMessage handle(DownloadsSelectedMsg message) {
                    collapseBottomDrawer();
                    return message;
                }
            });
        return new PlayerViewController(dependencies, messageBinder);
    }

    @Override
    public void onViewInflated(Object viewObject) {
        bindViews((MainView)viewObject);
    }

    /**
     * Reapplies the recorded overlay position to a newly bound view. Any value other than
     * ABOVE_CONTENT_UNLESS_IN_LANDSCAPE, including null, goes to setOverlayAboveContent.
     */
    private void updateLayoutForOrientation() {
        if (overlayPosition == OverlayPosition.ABOVE_CONTENT_UNLESS_IN_LANDSCAPE) {
            setOverlayAboveContentUnlessInLandscape();
        } else {
            setOverlayAboveContent();
        }
    }

    @Override
    public void onViewDestroyed() {
        // The base cleanup runs first, then every grouped child controller is destroyed.
        super.onViewDestroyed();
        controllers.destroyAll();
    }

    @Override
    public void playAs(PlayableId playableId, PlaybackState state, Playable.PlayableType type) {
        bottomBarDrawer.dismiss();
        bottomBar.loadPlayable(playableId, state, type);
        expandedPane.setPlayableWithState(playableId, state, type);
    }

    @Override
    public void onProgrammeChangedNetworkAllowed() {
        bottomBar.onProgrammeChangedNetworkAllowed();
        expandedPane.onProgrammeChangedNetworkAllowed();
    }

    @Override
    public void onProgrammeChangedNetworkDisallowed() {
        bottomBar.onProgrammeChangedNetworkDisallowed();
        expandedPane.onProgrammeChangedNetworkDisallowed();
    }

    @Override
    public void onNowPlayingTrackCheckRequired() {
        refreshNowPlaying();
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    public void playItem(Playable currentItem) {
        bottomBarDrawer.dismiss();
        bottomBar.showPlayable(currentItem);
        expandedPane.setPlayable(currentItem);
    }

    /**
     * Stores the mode before applying it so a later bindViews can reapply it to a fresh top bar.
     */
    @Override
    public void setNavigationMode(NavigationMode mode) {
        navigationMode = mode;
        applyNavigationMode(mode);
    }

    /**
     * Records the position even when no view is bound; bindViews applies it later through
     * updateLayoutForOrientation.
     */
    @Override
    public void setOverlayAboveContent() {
        overlayPosition = OverlayPosition.ABOVE_CONTENT;
        if (hasView()) {
            MainView view = (MainView) getView();
            view.showContent();
        }
    }

    @Override
    public void setOverlayAboveContentUnlessInLandscape() {
        overlayPosition = OverlayPosition.ABOVE_CONTENT_UNLESS_IN_LANDSCAPE;
        if (hasView()) {
            MainView view = (MainView) getView();
            view.showError();
        }
    }

    @Override
    public void collapseTopBar() {
        topBar.collapseTopBar();
    }

    @Override
    public void expandTopBar() {
        topBar.expandTopBar();
    }

    @Override
    public void restoreState(Object state) {
        if (state != null) {
            SavedState savedState = (SavedState) state;
            restoreSavedState(savedState);
            controllers.restoreStates(savedState.layoutState);
        }
    }

    private void restoreSavedState(SavedState savedState) {
        navigator.restoreState(savedState.navigatorState);

    }

    @Override
    public Object getState() {
        return new SavedState(this);
    }

    public void updateVolumeLevel() {
        expandedPane.updateVolumeLevel();
    }

    @Override
    public boolean canCollapse() {
        return bottomBarDrawer.isExpanded();
    }

    @Override
    public boolean canDismiss() {
        return navigationBar.isShowing();
    }

    private void applyNavigationMode(NavigationMode mode) {
        // The default label shares the SHOW_CLOSE_BUTTON branch, so any mode not listed here shows
        // the close button.
        switch (mode) {
            default:
            case SHOW_CLOSE_BUTTON:
                topBar.showCloseButton();
                break;
            case SHOW_NAV_DRAWER_BUTTON_WITHOUT_SEARCH:
                topBar.showNavButtonOnly();
                break;
            case SHOW_NAV_DRAWER_AND_SEARCH_BUTTON:
                topBar.showNavButtonAndSearch();
                break;
        }
    }

    private void attachTopBarListener() {
        TopBarView.TopBarListener listener = new TopBarView.TopBarListener() {
            @Override
            public void onClosePressed() {
                handleCloseRequest();
            }

            // The menu button always opens the navigation bar, whatever the mode, and announces it
            // with DrawerOpenedMsg.
            @Override
            public void onMenuPressed() {
                navigationBar.show();
                messageBus.handle(new DrawerOpenedMsg());
            }

            @Override
            public void onMenuBarPressed() {
                if (isNavDrawerMode()) {
                    navigationBar.show();
                    messageBus.handle(new NavigationOpenedMsg());
                } else {
                    handleCloseRequest();
                }
            }

            @Override
            public void onSearchPressed() {
                messageBus.handle(new OpenAboutMessage());
            }
        };
        topBar.setTopBarListener(listener);
    }

    /**
     * A close only goes through in SHOW_CLOSE_BUTTON mode with a listener set; in every other case
     * the request is silently dropped.
     */
    private void handleCloseRequest() {
        if (navigationMode == NavigationMode.SHOW_CLOSE_BUTTON && closeListener != null) {
            closeListener.onClose();
        }
    }

    private boolean isNavDrawerMode() {
        return navigationMode == NavigationMode.SHOW_NAV_DRAWER_AND_SEARCH_BUTTON || navigationMode == NavigationMode.SHOW_NAV_DRAWER_BUTTON_WITHOUT_SEARCH;
    }


    /**
     * Registers the five child controllers in a fixed order, so getStates and restoreStates line
     * up across a save and restore.
     */
    private void buildControllers() {
        controllers = new ControllerGroup.ControllerGroupBuilder().
            addController(topBar).
            addController(bottomBar).
            addController(navigationBar).
            addController(bottomBarDrawer).
            addController(expandedPane).
            build();
    }

    /**
     * Snapshot of the grouped controllers' states and the navigator state, both captured when it
     * is constructed.
     */
    private static class SavedState {

        final Object layoutState;
        final Object navigatorState;

        public SavedState(TopLevelController controller) {
            layoutState = controller.controllers.getStates();
            navigatorState = controller.navigator.saveState();
        }

    }

    /**
     * Progress is passed on only when the id equals the play queue's current item; updates for any
     * other item are dropped. For example, progress for a queued but not playing episode changes
     * neither view.
     */
    @Override
    public void updateProgress(PlayableId playableId, int position, int duration) {
        if (playableId.equals(playQueue.getCurrentItem().getPlayableId())) {
            expandedPane.updateProgress(playableId, position, duration);
            bottomBar.updateProgress(playableId, position, duration);
        }
    }

    /**
     * Unlike updateProgress, ticks are forwarded with no check against the current item.
     */
    @Override
    public void onPlayerTick(long pos) {
        expandedPane.onPlayerTick(pos);
        bottomBar.onPlayerTick(pos);
    }

    /**
     * Queuing updates the expanded pane's UI and has the bottom bar load the id; the drawer is
     * left as it is.
     */
    @Override
    public void queue(PlayableId playableId) {
        expandedPane.setPlayableIdUi(playableId);
        bottomBar.load(playableId);
    }

    @Override
    public void onPlaybackComplete(PlayableId playableId) {
        expandedPane.onPlaybackComplete(playableId);
        bottomBar.onPlaybackComplete(playableId);
    }

    /**
     * Asks the navigator to refresh the current page, and has the navigation bar load categories
     * only if they are not loaded yet.
     */
    public void refreshScreen() {
        navigator.refresh();
        navigationBar.loadCategoriesIfMissing();
    }

    public void goHome() {
        navigator.goHome();
    }

    public void goHighlights() {
        navigator.goHighlights();
    }

    public void goMyRadio() {
        navigator.goMyRadio();
    }

    public void goSchedule() {
        navigator.goSchedule();
    }

    public void goInfo() {
        navigator.goInfo();
    }

    public void goSearch() {
        navigator.goSearch();
    }

    public void goCategories(String category, String programme) {
        navigator.goCategories(category, programme);
    }

    public void goClockInterstitial() {
        navigator.goClockInterstitial();
    }

    public void goSettings() {
        navigator.goSettings();
    }

    public void goAlarmSettings() {
        navigator.goAlarmSettings();
    }

    public void goSleepTimer() {
        navigator.goSleepTimer();
    }

    public void goPgSetup() {
        navigator.goPgSetup();
    }

    public void goDownloadSettings() {
        navigator.goDownloadSettings();
    }

    public void openDownloads() {
        navigator.goDownloads();
    }

    /**
     * The index is passed straight to the navigator, which handles its meaning and range.
     */
    public void truncateTo(int index) {
        navigator.truncateTo(index);
    }

    public void popEntries(int index) {
        navigator.popEntries(index);
    }

    public void openProgramme(ProgrammeId id) {
        navigator.goProgramme(id);
    }

    public void showStation(StationId id) {
        navigator.goStation(id);
    }

    public void goStationWithUp(StationId id) {
        navigator.goStationWithUp(id);
    }

    public void showTopLevelProgramme(TopLevelProgrammeIdentifier identifier) {
        navigator.goProgrammeOrStation(identifier);
    }

    public void openCollection(CollectionId id) {
        navigator.goCollection(id);
    }

    public void goBack() {
        navigator.goBack();
    }

    /**
     * The Parcelable path saves only the navigator's instance state; the child controllers' states
     * go through getState and restoreState instead.
     */
    public Parcelable saveControllerState() {
        return navigator.saveInstanceState();
    }

    public void restoreFromParcel(Parcelable saved) {
        navigator.restoreInstanceState(saved);
    }

    public void showSearchQuery(String query) {
        expandedPane.setStationName(query);
    }

    public void onCastDisconnected() {
        bottomBar.onCastDisconnected();
        expandedPane.onCastDisconnected();
    }

    /**
     * Called by handleCloseRequest only when the close-button mode is active.
     */
    public interface CloseListener {
        void onClose();
    }
}
