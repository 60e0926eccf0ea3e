/*
 * Hosts the app's top-level screen: it inflates a root view holding the top bar and the player
 * drawer, binds a TopLevelController to it, and turns bus messages (the
 * @MessageSubscriber.Subscribe methods, bound by MessageBinder.bind in onCreate) into calls on
 * four targets. Those targets are the ModalFragmentController for page navigation, the
 * DialogManager for full-screen overlays, the AlarmSoundController's playback service for
 * playback, and StatsReporter for analytics. onCreate builds these collaborators in a fixed order,
 * because later steps read fields set by earlier ones. Requests that arrive before the controller
 * exists are held in the pendingResume and pendingInit flags and replayed at the end of onCreate.
 * Controller, overlay and navigation state is written to the Bundle in onSaveInstanceState and
 * read back in restoreState.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.alarm.AlarmController;
import uk.co.quarator.android.iplayerradiov2.alarm.AlarmScheduler;
import uk.co.quarator.android.iplayerradiov2.alarm.AlarmSchedulerProvider;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.application.AppSettings;
import uk.co.quarator.android.iplayerradiov2.application.lists.favourites.FavouriteProgrammeObservable;
import uk.co.quarator.android.iplayerradiov2.application.lists.follows.FollowsObservable;
import uk.co.quarator.android.iplayerradiov2.application.trackfeed.api.ListenerRegistry;
import uk.co.quarator.android.iplayerradiov2.id.downloadcontrol.DownloadQueue;
import uk.co.quarator.android.iplayerradiov2.lookup.AppStateLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.CacheLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.ContentLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.SettingsLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.ThemeLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.UserIdLookup;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.media.PlaybackState;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.ids.CollectionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeVersionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.modelServices.config.ConfigServices;
import uk.co.quarator.android.iplayerradiov2.playback.service.AutoStopService;
import uk.co.quarator.android.iplayerradiov2.playback.service.AutoStopServiceImpl;
import uk.co.quarator.android.iplayerradiov2.playback.service.switchablemediaplayer.DeviceManufacturer;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageSubscriber;
import uk.co.quarator.android.iplayerradiov2.ui.Message.ViewAllStationClipsMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.EmptyMessageE;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.EmptyMessageF;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.CategorySelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ClosePlayQueueMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.EmptyMessageO;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ClockInterstitialClickedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.CollectionSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.RetryMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.DismissFullScreenOverlayMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.DismissMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.SleepTimerChosenMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.DownloadsSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ErrorDetailMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.FavouritesSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.FeaturedHighlightsSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.FeedbackClickedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ClockButtonMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.GoToSettingsMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.HighlightsMostPopularMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.LabelledPairMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.DialogDismissedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.LogoutMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.NavigationOpenedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.DrawerOpenedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.MyRadioSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.NetworkErrorMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.BaseActionMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.EmptyMsgAt;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.OpenAboutMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.SeeAllLocalRadioMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.OpenModalMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.OpenProgrammeMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.OpenSettingsMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.HomeSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.PauseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.PodcastSeriesSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.PreviousQueueItemMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.PreviousMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeDismissMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeFlagsMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeIdMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeIdMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeOpenMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeResumeMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeStationMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeStatusMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeVersionMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ReloadMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ResumeMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ShowHighlightsBrandMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ShowHighlightsCollectionMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.PlayQueueButtonMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ClipMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ShowSettingsMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.SkipMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.StationDetailMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.StationFeaturedSelectedMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.StationInfoMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.StationMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.StationNameMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.StationScopedIdMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.StationSearchMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.StationTitleMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.SubcategorySelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.SubtitledMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.SummaryPairMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.TitledMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.TlecIndexMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.TlecOpenMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.TlecProgrammeMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.TlecSelectMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.TrackMessage2;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.TrackStationMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ViewAllClipsMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ViewAllEpisodesMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ViewStationMostPopularMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.TextMessage2;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.commands.BooleanMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.commands.EmptyMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.commands.IntMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.commands.StringMessage;
import uk.co.quarator.android.iplayerradiov2.ui.common.CollapseHelper;
import uk.co.quarator.android.iplayerradiov2.ui.common.Collapsible;
import uk.co.quarator.android.iplayerradiov2.ui.common.DismissHelper;
import uk.co.quarator.android.iplayerradiov2.ui.common.Dismissable;
import uk.co.quarator.android.iplayerradiov2.ui.playqueue.PlayQueueTrackMsg;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.CastUpsellShowcase;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.alarm.NightModeActivity;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.dialog.DialogManager;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.dialog.TaggedMessage;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.favourite.FavouriteAddListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.follow.FollowListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.follow.UnfollowListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ComponentProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.parentalpin.ProgrammePinDialog;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.parentalpin.TlecPinDialog;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.AlarmSoundController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.CastBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ComponentController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ConfigChangeStore;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.PlayerSourceAdapter;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.TrackFeedBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.promotion.PromotionConfig;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.share.ShareTextBuilder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.sleeptimer.SleepTimerChooserFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.selection.ControllerEventMessage;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.selection.ControllerMessage;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.favourites.ProgrammeMsg;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.navigation.TopLevelController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying2.PacActionMessage;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying2.PositionMessage;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programme.FollowsListType;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab.StationSelection;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateCacheImpl;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.MutableDependencies;
import uk.co.quarator.android.iplayerradiov2.ui.views.RootViewImpl;
import uk.co.quarator.android.iplayerradiov2.util.StringMap;
import uk.co.quarator.cast.CastController;

public final class MainFragment extends BaseFragment implements Dismissable, Collapsible {

    /**
     * Passed as the screen-name argument of trackAction so that these actions are reported without
     * a screen; a few calls below pass a literal null instead, with the same effect.
     */
    private static final String NO_SCREEN_NAME = null;

    // Fragment startup
    private boolean pendingResume;
    /**
     * This flag and pendingResume above record a request made while rootViewController is still
     * null: showDownloadsWhenReady sets this one and resumeContent sets pendingResume. onCreate
     * acts on each flag once the controller is built. Neither flag is written to the Bundle, so a
     * request is replayed only within the same instance.
     */
    private boolean pendingInit;

    // View controllers
    private RootViewImpl rootView;
    /**
     * Created in onCreate and kept until the fragment is destroyed. rootView, by contrast, is set
     * in onCreateView and set back to null in onDestroyView, so code that touches rootView must
     * allow for null while the fragment has no view.
     */
    private TopLevelController rootViewController;

    /**
     * Supplies the task queue that buildAppContext passes to ComponentProvider.createDependencies,
     * so every Dependencies object built here shares this one queue.
     */
    private final ComponentController connectivityBridge = new ComponentController(this, this);
    /**
     * Gives access to the playback service. It also handles seeking and the auto-stop time, and
     * tells its listeners when the playing item changes; initRootViewController and
     * initPlayerSourceAdapter register those listeners.
     */
    private final AlarmSoundController playerFacade = new AlarmSoundController(this);
    /**
     * Reports cast connection changes; initVisibilityHandler forwards each one to
     * rootViewController.
     */
    private final CastBinder visibilityHandler = new CastBinder(this);
    /**
     * Holds the root controller's in-memory state object under a key. onSaveInstanceState writes
     * that key into the Bundle, and getControllerState looks the value back up. When the cache has
     * no entry for the key, the lookup is null and restoreState skips that step.
     */
    private ConfigChangeStore stateCache = new ConfigChangeStore(this);

    /**
     * Installed on rootViewController by initRootViewController; when the controller reports a
     * close, any modal shown by contentNavigator is closed.
     */
    private TopLevelController.CloseListener rootViewListener = new TopLevelController.CloseListener() {
        @Override
        public void onClose() {
            contentNavigator.closeModalIfShown();
        }
    };
    /**
     * Shows full-screen overlays inside the view with id full_screen_modal_container. onCreate
     * turns on suppression when the creating arguments ask for it, and its queued tags are saved
     * and restored with the fragment.
     */
    private DialogManager fullScreenModalContainer =
            new DialogManager(this, R.id.full_screen_modal_container);

    // Content controllers
    private ModalFragmentController contentNavigator;
    /**
     * Created once in initRootNavigator; the null check keeps a second call from replacing it.
     */
    private MessageRouter rootNavigator;

    // Stores
    private ListenerRegistry mediaStore;
    private FollowsObservable followStore;
    private FavouriteProgrammeObservable favouritesStore;
    private AppSettings preferences;
    /**
     * Registered in initSettings and removed in onDestroy. On any settings change it reloads the
     * station list, so rootViewController must be built before initSettings runs, which onCreate's
     * order ensures.
     */
    private AppSettings.ChangeListener preferenceChangeListener = new AppSettings.ChangeListener() {
        @Override
        public void onChanged() {
            rootViewController.reloadStations();
        }
    };

    // Helper services
    private DownloadQueue signInManager;
    /**
     * Set in onCreate. Used by the message handlers for action tracking, so it must be set before
     * MessageBinder.bind starts delivering messages.
     */
    private StatsReporter analyticsTracker;
    private PromotionPresenter playerPresenter;
    private CastButtonController castManager = new CastButtonController(this);
    /**
     * Created in the constructor. A no-argument Handler posts to the looper of the thread that
     * constructs it, so the fragment must be constructed on a thread that has a looper.
     */
    private Handler handler;
    /**
     * Posted by scheduleResume with a delay and removed in onDestroy, so a pending resume does not
     * run once the fragment is destroyed.
     */
    private Runnable delayedResumeRunnable = new Runnable() {
        @Override
        public void run() {
            resumeContent();
        }
    };
    /**
     * Starts as AutoStopService.NULL, so buildAppContext never passes null. onAttach replaces it
     * before onCreate builds the controllers that receive it.
     */
    private AutoStopService autoStopService = AutoStopService.NULL;
    /**
     * Resolved in onCreate before any dependencies are built, because buildAppContext hands it to
     * every Dependencies object as the alarm service. Many playback handlers call dismiss on it
     * before they start or change playback.
     */
    private AlarmScheduler sleepTimer;
    /**
     * Registered in onCreate and removed in onDestroy; each change refreshes the root controller's
     * views.
     */
    private AlarmController.ChangeListener sleepTimerListener = new AlarmController.ChangeListener() {
        @Override
        public void onChanged() {
            rootViewController.refreshViews();
        }
    };

    /**
     * Must stay public and argument-free so that Android can recreate the fragment. The popup
     * setting comes from the arguments set by newInstance, not from this constructor. The
     * listeners set up here (login failure notifier, track feed and cast visibility) are wired
     * before any lifecycle callback runs.
     */
    public MainFragment() {
        new LoginFailureNotifier(this);
        TrackFeedBinder.bindTrackFeed(this, new RootPageListener());

        handler = new Handler();
        castManager.setCastListener(new CastVisibilityListener());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Built from the app state resolved from the attaching context. It replaces the NULL
        // service before onCreate calls buildAppContext.
        autoStopService = new AutoStopServiceImpl(AppStateLookup.resolveAppState(context));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects the arguments Bundle set by newInstance. When the key is missing, popups are not
        // suppressed.
        Bundle args = getArguments();
        boolean shouldSuppressPopups = args.getBoolean(SUPPRESS_POPUPS_KEY, false);
        fullScreenModalContainer.setSuppressed(shouldSuppressPopups);

        // Must come before initPlayerPresenter and initRootViewController, because both call
        // buildAppContext, which stores sleepTimer in the dependencies.
        sleepTimer = AlarmSchedulerProvider.getScheduler(getActivity());
        sleepTimer.addChangeListener(sleepTimerListener);

        // The order matters. initRootViewController runs before initSettings and
        // initRootNavigator, because the settings listener and MessageRouter both use
        // rootViewController. initContentNavigator runs before restoreState, which passes saved
        // stack state to contentNavigator.
        initPlayerPresenter();
        initRootViewController();
        initContentNavigator();
        initSettings();
        initRootNavigator();

        analyticsTracker = StatsReporter.getInstance(getActivity());
        // Starts message delivery to the subscriber methods; every field those handlers read at
        // once (navigator, overlays, preferences, tracker) is assigned above.
        MessageBinder.bind(this);

        // Runs after the controllers, the overlay manager and the navigator exist, since it
        // restores state into all three; on a fresh start it returns at once.
        restoreState(savedInstanceState);

        // These three stores and signInManager are assigned only after MessageBinder.bind, so a
        // message that uses them must not be handled until onCreate has finished.
        initFollowStore();
        initFavouritesStore();
        initMediaStore();

        signInManager = UserIdLookup.resolveUserId(getActivity());

        // Replays a resumeContent call made before the controller existed; now that it exists, the
        // bottom drawer is expanded and the flag is cleared.
        if (pendingResume) {
            rootViewController.expandBottomDrawer();
            pendingResume = false;
        }

        // Replays a showDownloadsWhenReady call made before the controller existed. The call
        // clears pendingInit itself, because rootViewController is no longer null.
        if (pendingInit) {
            showDownloadsWhenReady();
        }
    }

    /**
     * Called with the cast value from CastVisibilityListener. It enables or disables the bottom
     * drawer, and shows the cast introduction only when turning it on and the settings say the
     * intro should still be shown.
     */
    private void setOverlayVisible(boolean visible) {
        rootView.setBottomDrawerEnabled(visible);
        if (visible && preferences.shouldShowCastIntro()) {
            fullScreenModalContainer.showShowcaseView();
        }
    }

    /**
     * Delivers the overlay anchor point once the root view can supply it. With no view yet, it
     * waits for the activity's view-created callback; the handled flag makes that callback act
     * only on its first call, because the listener is never removed. A view with width above zero
     * is laid out, so the point is sent at once. A view of width 0 is not yet laid out, so handle
     * waits for its next pre-draw pass.
     */
    @MessageSubscriber.Subscribe
    private void onMsg(final CastUpsellShowcase.PointMessage message) {
        if (rootView == null) {
            getActivityCallbacks().addViewCreatedListener(new ActivityCallbacks.ViewCreatedListener() {
                private boolean handled;

                @Override
                public void onViewCreated(View view, Bundle savedInstanceState) {
                    if (!handled) {
                        handled = true;
                        handle(message);
                    }
                }
            });
        } else if (rootView.getWidth() > 0) {
            message.notifyPoint(getOverlayOffset());
        } else {
            handle(message);
        }
    }

    @MessageSubscriber.Subscribe
    private void onMsg(PacActionMessage message) {
        // Maps each player-panel action to an analytics action type and name. Actions with no case
        // here, or any added to PacAction later, are not tracked.
        PacActionMessage.PacAction action = message.getAction();
        switch (action) {
            case OPEN_PAC_CLICKED:
                analyticsTracker.trackAction(NO_SCREEN_NAME, getString(R.string.action_type_click_pac), getString(R.string.action_name_openfsp));
                break;
            case OPEN_PAC_CHEVRON:
                analyticsTracker.trackAction(NO_SCREEN_NAME, getString(R.string.action_type_click_chevron), getString(R.string.action_name_openfsp));
                break;
            case VOLUME_SLIDER:
                analyticsTracker.trackAction(NO_SCREEN_NAME, getString(R.string.action_type_swipe), getString(R.string.action_name_volume));
                break;
            case CLOSE_PAC_CHEVRON:
                analyticsTracker.trackAction(NO_SCREEN_NAME, getString(R.string.action_type_click_chevron), getString(R.string.action_name_closefsp));
                break;
            case CLOSE_PAC_TOP_BAR_CLICKED:
                analyticsTracker.trackAction(NO_SCREEN_NAME, getString(R.string.action_type_click_top_bar), getString(R.string.action_name_closefsp));
                break;
            case CLOSE_PAC_DRAG:
                analyticsTracker.trackAction(NO_SCREEN_NAME, getString(R.string.action_type_swipe_down), getString(R.string.action_name_closefsp));
                break;
        }
    }

    /**
     * Adds a one-shot pre-draw listener. The listener removes itself before computing the point,
     * so it fires once. It returns true so that the pending draw still happens.
     */
    private void handle(final CastUpsellShowcase.PointMessage message) {
        rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                message.notifyPoint(getOverlayOffset());
                return true;
            }
        });
    }

    /**
     * Returns (0, 0) when there is no view. Otherwise it fills the point from the bottom drawer
     * when the controller reports it can collapse, and from the top bar when it cannot.
     */
    private Point getOverlayOffset() {
        Point point = new Point(0, 0);
        if (rootView != null) {
            if (canCollapse()) {
                rootView.toBottomDrawerPoint(point);
            } else {
                rootView.toTopBarPoint(point);
            }
        }
        return point;
    }

    /**
     * Undoes onCreate's registrations on preferences and sleepTimer, and drops any pending delayed
     * resume so resumeContent is not called after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        preferences.removeChangeListener(preferenceChangeListener);
        sleepTimer.removeChangeListener(sleepTimerListener);

        handler.removeCallbacks(delayedResumeRunnable);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so a user-resolvable Play Services problem shows its dialog again
        // each time the fragment becomes visible, unless the user has chosen to ignore it.
        checkPlayServices();
    }

    /**
     * Skipped on devices for which DeviceManufacturer.isAmazon() is true and when the ignore
     * setting is on. Otherwise a dialog with the result code is shown only when
     * isUserResolvableError accepts the code; a success code or a code the user cannot resolve
     * shows nothing.
     */
    private void checkPlayServices() {
        if (DeviceManufacturer.isAmazon() || preferences.isGooglePlayServicesErrorIgnored()) {
            return;
        }

        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(getActivity());
        if (apiAvailability.isUserResolvableError(resultCode)) {
            fullScreenModalContainer.showPlayServicesError(resultCode);
        }
    }

    private void initMediaStore() {
        // mediaStore is passed to PlaylisterSignInAction.launch in addTrack.
        mediaStore = ThemeLookup.resolveTheme(getActivity());
    }

    private void initFollowStore() {
        // followStore is handed to the follow and unfollow listeners that the follow handlers
        // register.
        followStore = CacheLookup.resolveCache(getActivity());
    }

    private void initFavouritesStore() {
        // favouritesStore is handed to FavouriteAddListener when a programme is added.
        favouritesStore = ContentLookup.resolveContent(getActivity());
    }

    /**
     * After the views' state is restored, lets contentNavigator find the modal fragment left in
     * the fragment manager by the previous instance.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        contentNavigator.findModalFragment();
    }

    private void initSettings() {
        // The change listener is added here and removed in onDestroy; it is added only once,
        // because onCreate calls this once.
        preferences = SettingsLookup.resolveSettings(getActivity());
        preferences.addChangeListener(preferenceChangeListener);
    }

    /**
     * Reads the four entries that onSaveInstanceState wrote. The controller object and the overlay
     * tags are applied only when present. The stack and bottom-controller parcels are passed on
     * even when getParcelable returns null, so the receivers must accept null.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }

        Object rootViewControllerState = getControllerState(savedInstanceState);
        if (rootViewControllerState != null) {
            rootViewController.restoreState(rootViewControllerState);
        }

        ArrayList<String> managerState = getDialogState(savedInstanceState);
        if (managerState != null) {
            fullScreenModalContainer.restoreQueue(managerState);
        }

        Parcelable stackState = savedInstanceState.getParcelable(STACK_KEY);
        contentNavigator.restoreState(stackState);

        Parcelable viewControllerState = savedInstanceState.getParcelable(BOTTOM_VC_KEY);
        rootViewController.restoreFromParcel(viewControllerState);
    }

    private void initContentNavigator() {
        // The navigation bar is enabled only while the navigator is at its root fragment, and
        // disabled while a deeper page is shown.
        FragmentNavigator.StateListener navListener = new FragmentNavigator.StateListener() {
            @Override
            public void onStateChanged(boolean atRootFragment) {
                rootViewController.setNavigationBarEnabled(atRootFragment);
            }
        };
        // Tells the navigator which RootViewImpl containers hold the page stack and the modal.
        ModalFragmentController.ContainerIds ids = new ViewContainerIds();
        contentNavigator = new ModalFragmentController(this, ids, navListener);
    }

    private void initRootNavigator() {
        if (rootNavigator == null) {
            // Takes rootViewController, so it must be built after initRootViewController, as
            // onCreate does.
            rootNavigator = new MessageRouter(this, rootViewController);
        }
    }

    @MessageSubscriber.Subscribe
    private void onDownloadsSelected(DownloadsSelectedMsg msg) {
        closeOpenPanels();
        contentNavigator.runWhenReady();
    }

    @MessageSubscriber.Subscribe
    public void onMsg(FeaturedHighlightsSelectedMsg msg) {
        closeOpenPanels();
        contentNavigator.showHighlights();
    }

    @MessageSubscriber.Subscribe
    public void onMsg(ShowHighlightsCollectionMsg msg) {
        closeOpenPanels();
        contentNavigator.showCollectionNamed(msg.getCollectionId(), msg.getCollectionTitle());
    }

    @MessageSubscriber.Subscribe
    public void onMsg(ShowHighlightsBrandMsg msg) {
        closeOpenPanels();
        contentNavigator.showBrandNamed(msg.getBrandId(), msg.getBrandTitle());
    }

    @MessageSubscriber.Subscribe
    public void onMsg(ViewAllStationClipsMsg msg) {
        closeOpenPanels();
        contentNavigator.showStation(msg.getStationId());
    }

    @MessageSubscriber.Subscribe
    private void onMsg(DialogDismissedMsg message) {
        StationSelection destinationScreen = StationSelection.forLocalRadioPage();
        contentNavigator.addNavigationListener(destinationScreen);
    }

    @MessageSubscriber.Subscribe
    private void onMsg(ControllerMessage message) {
        setCurrentScreen(message.getController());
    }

    @MessageSubscriber.Subscribe
    private void onMsg(ControllerEventMessage message) {
        setCurrentScreen(message.getController());
        contentNavigator.addNavigationListener(message.getController());
        rootViewController.setSelectedStation(message.getController().getStationId());
    }

    @MessageSubscriber.Subscribe
    private void onMsg(StationFeaturedSelectedMessage message) {
        closeOpenPanels();
        // Opens the station page on its featured tab; ViewStationMostPopularMsg below uses the
        // same call with the most-popular tab.
        contentNavigator.openStationAt(message.getStationId(), LinkFactory.createEmptyLink(), R.string.tab_title_featured);
    }

    @MessageSubscriber.Subscribe
    private void onMsg(OpenProgrammeMsg message) {
        // These handlers open pages without collapsing the player, each with an empty link from
        // LinkFactory.
        contentNavigator.openProgramme(message.getProgrammeId(), LinkFactory.createEmptyLink());
    }

    @MessageSubscriber.Subscribe
    private void onMsg(ClipMessage message) {
        contentNavigator.showProgramme(message.getProgrammeId());
    }

    @MessageSubscriber.Subscribe
    private void onMsg(ProgrammeIdMsg message) {
        contentNavigator.openProgrammeModal(message.getProgrammeId(), LinkFactory.createEmptyLink());
    }

    @MessageSubscriber.Subscribe
    private void onMsg(CollectionSelectedMsg msg) {
        closeOpenPanels();
        contentNavigator.openCollection(msg.getCollectionId(), LinkFactory.createEmptyLink());
    }

    @MessageSubscriber.Subscribe
    private void onMsg(StationScopedIdMsg message) {
        contentNavigator.openTlec(new TlecId(message.getId()), LinkFactory.createEmptyLink());
    }

    @MessageSubscriber.Subscribe
    private void onMsg(OpenAboutMessage message) {
        contentNavigator.showSearch();
    }

    @MessageSubscriber.Subscribe
    private void onMsg(SeeAllLocalRadioMessage message) {
        fullScreenModalContainer.showLocalStations();
    }

    @MessageSubscriber.Subscribe
    private void onMsg(LogoutMessage message) {
        contentNavigator.showSettingsModal();
    }

    @MessageSubscriber.Subscribe
    private void onMsg(PlayQueueButtonMessage message) {
        fullScreenModalContainer.showPlayQueue();
    }

    @MessageSubscriber.Subscribe
    private void onMsg(PlayQueueTrackMsg message) {
        preferences.toggleAutoplay();
    }

    @MessageSubscriber.Subscribe
    private void onMsg(HomeSelectedMsg message) {
        contentNavigator.applyHomeOptions(LinkFactory.createEmptyLink());
    }

    @MessageSubscriber.Subscribe
    private void onMsg(OpenModalMsg message) {
        contentNavigator.showDownloadSettingsModal();
    }

    @MessageSubscriber.Subscribe
    private void onMsg(OpenSettingsMessage message) {
        contentNavigator.showSchedule();
    }

    @MessageSubscriber.Subscribe
    private void onMsg(MyRadioSelectedMsg msg) {
        closeOpenPanels();
        contentNavigator.showMyRadio();
    }

    @MessageSubscriber.Subscribe
    private void onMsg(FavouritesSelectedMsg msg) {
        closeOpenPanels();
        contentNavigator.showMyRadioAt(R.string.tab_title_listen_list);
    }

    @MessageSubscriber.Subscribe
    private void onMsg(CategorySelectedMsg msg) {
        closeOpenPanels();
        contentNavigator.showCategories(msg.getCategoryId(), msg.getCategoryName());
    }

    @MessageSubscriber.Subscribe
    private void onMsg(SubcategorySelectedMsg msg) {
        closeOpenPanels();
        contentNavigator.showCategoriesFor(msg.getCategoryId(), msg.getCategoryName(), msg.getSubcategoryName());
    }

    /**
     * Collapses only through rootViewController, and only when it reports it can collapse.
     * clearPopups below also tries a dismiss and goes through the helper classes.
     */
    private void closeOpenPanels() {
        if (rootViewController.canCollapse()) {
            rootViewController.collapse();
        }
    }

    @MessageSubscriber.Subscribe
    private void onMsg(StationTitleMessage message) {
        // The podcast episode page's series link: text is the series id, title the series title.
        contentNavigator.showPodcastModal(message.getText(), message.getTitle(), message.getStation());
    }

    @MessageSubscriber.Subscribe
    private void onMsg(StationNameMessage message) {
        contentNavigator.playStationModal(message.getName(), message.getStation());
    }

    @MessageSubscriber.Subscribe
    private void onMsg(StationSearchMessage message) {
        contentNavigator.showPodcastEpisodeByIdModal(message.getName(), message.getStation());
    }

    @MessageSubscriber.Subscribe
    private void onMsg(PodcastSeriesSelectedMsg msg) {
        closeOpenPanels();
        if (msg.getEpisodeCount() == 1) {
            contentNavigator.showPodcastEpisodeModal(msg.getId(), msg.getStationId());
        } else {
            contentNavigator.showPodcastModal(msg.getId(), msg.getTitle(), msg.getStationId());
        }
    }

    @MessageSubscriber.Subscribe
    private void onMsg(uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying2.ProgrammeMessage message) {
        contentNavigator.showProgrammeModal(message.getProgrammeId());
    }

    @MessageSubscriber.Subscribe
    private void onMsg(StationInfoMessage message) {
        StationSelection screen = StationSelection.forStation(message.getStation().getId());
        setCurrentScreen(screen);
        contentNavigator.pushStation(message.getStation().getId());
    }

    @MessageSubscriber.Subscribe
    private void onMsg(StationMessage message) {
        selectStation(message.getStation());
    }

    @MessageSubscriber.Subscribe
    private void onMsg(ProgrammeResumeMsg message) {
        contentNavigator.showStationProgramme(message.getStationId(), message.getProgrammeId(), message.getResumePoint());
    }

    @MessageSubscriber.Subscribe
    private void onMsg(ViewStationMostPopularMsg msg) {
        closeOpenPanels();
        contentNavigator.openStationAt(msg.getStationId(), LinkFactory.createEmptyLink(), R.string.tab_title_most_popular);
    }

    @MessageSubscriber.Subscribe
    private void onMsg(ViewAllClipsMsg msg) {
        closeOpenPanels();
        contentNavigator.playTlec(msg.getTlecId());
    }

    @MessageSubscriber.Subscribe
    private void onMsg(ViewAllEpisodesMsg msg) {
        closeOpenPanels();
        contentNavigator.openTlec(msg.getTlecId(), LinkFactory.createEmptyLink());
    }

    @MessageSubscriber.Subscribe
    private void onMsg(ShowSettingsMsg message) {
        contentNavigator.showSettingsModal();
    }

    @MessageSubscriber.Subscribe
    private void onMsg(HighlightsMostPopularMessage message) {
        closeOpenPanels();
        contentNavigator.showHighlightsAt(R.string.tab_title_most_popular);
    }

    @MessageSubscriber.Subscribe
    private void onMsg(TlecIndexMessage message) {
        if (message.getIndex() == 1) {
            contentNavigator.showTlec(message.getTlecId());
        } else {
            TlecId tlecId = message.getTlecId();
            contentNavigator.openTlec(tlecId, LinkFactory.createEmptyLink());
        }
    }

    @MessageSubscriber.Subscribe
    private void onStationSelectedFromMenuPickerMsgReceived(StationDetailMessage message) {
        Station station = message.getStation();
        StationId stationId = station.getId();

        trackStationSelected(stationId);
        openStationPage(stationId);
        setCurrentScreen(StationSelection.forStation(station.getId()));
        rootViewController.setSelectedStation(stationId);
    }

    private void trackStationSelected(StationId id) {
        // Sends a single label, "event_master_brand", with the station id's string value; the
        // screen name is null and the action type is the literal "click".
        HashMap<String, String> labels = new HashMap<>();
        labels.put("event_master_brand", id.stringValue());

        analyticsTracker.trackAction(null, "click", getString(R.string.action_name_menu_station_selector), labels);
    }

    @MessageSubscriber.Subscribe
    private void onMsg(NetworkErrorMessage message) {
        HashMap<String, String> labels = new HashMap<>();
        labels.put(getString(R.string.label_error_trigger), message.getErrorTitle());
        labels.put(getString(R.string.label_error_code), String.valueOf(message.getErrorCode()));
        labels.put(getString(R.string.label_error_id), message.getErrorMessage());

        analyticsTracker.trackAction(null, getString(R.string.action_type_service_response), getString(R.string.action_name_display_retry), labels);
    }

    @MessageSubscriber.Subscribe
    private void onMsg(ErrorDetailMessage message) {
        HashMap<String, String> labels = new HashMap<>();
        labels.put(getString(R.string.label_error_trigger), message.getDetail());
        labels.put(getString(R.string.label_error_mssg), getString(R.string.value_time_out));

        analyticsTracker.trackAction(null, getString(R.string.action_type_client_action), getString(R.string.action_name_display_retry), labels);
    }

    @MessageSubscriber.Subscribe
    private void onMsg(uk.co.quarator.android.iplayerradiov2.ui.Messages.commands.StationMessage message) {
        sleepTimer.dismiss();
        playerFacade.getPlaybackService().playLiveStation(message.getStation());
        resumeIfNeeded();
    }

    @MessageSubscriber.Subscribe
    private void onMsg(StringMessage message) {
        sleepTimer.dismiss();
        playerFacade.getPlaybackService().playPodcast(message.getText());
        if (message.isDismissible()) {
            resumeContent();
        } else if (castManager.isCastConnected()) {
            resumeContent();
        }
    }

    @MessageSubscriber.Subscribe
    private void onMsg(uk.co.quarator.android.iplayerradiov2.ui.Messages.commands.ProgrammeMessage message) {
        sleepTimer.dismiss();
        if (shouldOpenPlayer(message)) {
            showTlecPlayDialog(message.getTlecId(), message.getProgrammeId(), message.getProgrammeVersionId());
        } else {
            playOnDemand(message.getTlecId(), message.getProgrammeVersionId(), message.getProgrammeId(), message.isImmediate());
        }
    }

    @MessageSubscriber.Subscribe
    private void onMsg(BooleanMessage message) {
        sleepTimer.dismiss();
        playerFacade.getPlaybackService().playCurrentQueue();
        if (message.getEnabled()) {
            resumeContent();
        } else if (castManager.isCastConnected()) {
            resumeContent();
        }
    }

    /**
     * The full player's Next button posts this (PacExpandedViewImpl: Next calls onPacPrevious).
     */
    @MessageSubscriber.Subscribe
    private void onMsg(PreviousQueueItemMessage message) {
        playerFacade.getPlaybackService().moveToNextItemInQueue();
    }

    @MessageSubscriber.Subscribe
    private void onMsg(BaseActionMessage message) {
        playerFacade.getPlaybackService().moveToPreviousItemInQueue();
    }

    @MessageSubscriber.Subscribe
    private void onMsg(IntMessage message) {
        playerFacade.getPlaybackService().setMusicStreamVolume(message.getPosition());
    }

    @MessageSubscriber.Subscribe
    private void onMsg(EmptyMessage message) {
        sleepTimer.dismiss();
        playerFacade.getPlaybackService().stopAndClearNotification();
    }

    @MessageSubscriber.Subscribe
    private void onMsg(PositionMessage message) {
        sleepTimer.dismiss();
        playerFacade.seekTo(message.getPositionMs());
    }

    @MessageSubscriber.Subscribe
    private void onAddTrackFromPac(SubtitledMessage message) {
        addTrack(message, true);
    }

    @MessageSubscriber.Subscribe
    private void onAddTrack(TitledMessage message) {
        addTrack(message, false);
    }

    @MessageSubscriber.Subscribe
    private void onNightModeClickedMsg(EmptyMsgAt message) {
        startActivity(new Intent(getActivity(), NightModeActivity.class));
    }

    @MessageSubscriber.Subscribe
    private void onDialogRemovedMsg(TaggedMessage message) {
        fullScreenModalContainer.onDismissed(message.getText());
    }

    @MessageSubscriber.Subscribe
    private void onDismissFullScreenOverlay(DismissFullScreenOverlayMsg message) {
        fullScreenModalContainer.dismiss(message.text);
    }

    @MessageSubscriber.Subscribe
    private void onClearOverlayFragments(ClosePlayQueueMessage message) {
        fullScreenModalContainer.dismissAll();
    }

    @MessageSubscriber.Subscribe
    private void onClearOverlayFragments(EmptyMessageO message) {
        fullScreenModalContainer.dismissAll();
    }

    /**
     * PlaylisterSignInAction.launch runs first in every case. With no signed-in user,
     * signInManager.isAvailable() is false: the sign-in action is launched and a prompt is shown.
     * Otherwise the track title and body are queued directly.
     */
    private void addTrack(TitledMessage message, boolean showSignInOverlay) {
        PlaylisterSignInAction.launch(getActivity(), mediaStore, message.getTitle(), showSignInOverlay);
        if (!signInManager.isAvailable()) {
            PlaylisterSignInAction.launchSignIn(getActivity(), message.getTitle(), showSignInOverlay);
            fullScreenModalContainer.showTitledPrompt(message.getTitle(), message.getBody());
        } else {
            signInManager.queueById(message.getTitle(), message.getBody());
        }
    }

    @MessageSubscriber.Subscribe
    private void onUnfollowMessageReceived(ProgrammeMessage message) {
        // Registers an unfollow listener with the message details, then switches the My Radio
        // selection to follows and cancels the tlec in signInManager.
        UnfollowListener.register(getActivity(), buildAppContext(),
                followStore,
                message.getTlecId(),
                message.getProgrammeId(),
                message.getTitle(),
                message.getStationId(),
                message.isBrand(),
                message.isSeries());

        // values()[FOLLOWS.ordinal()] is the same constant as FOLLOWS, so this sets the follows
        // list.
        preferences.setMyRadioSelection(FollowsListType.values()[FollowsListType.FOLLOWS.ordinal()]);
        signInManager.cancelTlec(message.getTlecId());
    }

    @MessageSubscriber.Subscribe
    private void onFollowMessageReceived(TlecProgrammeMsg message) {
        // Registers the follow listener whether or not a user is signed in. With no user, it shows
        // the sign-in prompt and tracks it. With a user, it switches My Radio to follows and
        // queues the tlec; the selection changes only in this branch.
        FollowListener.register(getActivity(), followStore, message.getTlecId(), message.getProgrammeId(),
                message.getDisplayTitle(), message.getStationId(), message.isBrand(),
                message.isSeries());

        TlecId tlecId = message.getTlecId();
        if (!signInManager.isAvailable()) {
            fullScreenModalContainer.showTlecPrompt(message.getTlecId());
            analyticsTracker.trackAction(NO_SCREEN_NAME, getString(R.string.action_type_sign_in), getString(R.string.action_name_following));
        } else {
            preferences.setMyRadioSelection(FollowsListType.values()[FollowsListType.FOLLOWS.ordinal()]);
            signInManager.queueTlec(tlecId);
        }
    }

    @MessageSubscriber.Subscribe
    private void onRemoveProgrammeFromFavouritesMessageReceived(ProgrammeStatusMessage message) {
        // Tracks the removal before changing the selection and cancelling the programme in
        // signInManager.
        trackRemoveFavourite(message, getContext());

        preferences.setMyRadioSelection(FollowsListType.FAVOURITES);
        signInManager.cancelProgramme(message.getProgrammeId());
    }

    /**
     * The map always starts with the availability label, as "true" or "false". The programme id is
     * added under the episode or clip label for those two types only; for any other type,
     * availability is the only entry.
     */
    private void trackRemoveFavourite(ProgrammeStatusMessage message, Context context) {
        StringMap params = new StringMap(context.getString(R.string.favourite_availability_label_name),
                String.valueOf(message.isProgrammeAvailable()));
        if (message.getProgrammeType() == Programme.Type.EPISODE) {
            params.put(context.getString(R.string.favourite_episode_id_label_name),
                    message.getProgrammeId().stringValue());
        } else if (message.getProgrammeType() == Programme.Type.CLIP) {
            params.put(context.getString(R.string.favourite_clip_id_label_name),
                    message.getProgrammeId().stringValue());
        }

        StatsReporter.getInstance(context).trackAction(null,
                context.getString(R.string.action_type_remove),
                context.getString(R.string.action_name_favourite),
                params);
    }

    @MessageSubscriber.Subscribe
    private void onRemoveProgrammeFromFavouritesCancelledMessageReceived(ProgrammeMsg message) {
        Context context = getContext();
        StringMap params = new StringMap();
        if (message.getProgrammeType() == Programme.Type.EPISODE) {
            params.put(context.getString(R.string.favourite_episode_id_label_name),
                    message.getProgrammeId().stringValue());
        } else if (message.getProgrammeType() == Programme.Type.CLIP) {
            params.put(context.getString(R.string.favourite_clip_id_label_name),
                    message.getProgrammeId().stringValue());
        }

        params.put("event_master_brand", message.getProgramme().getStationId().stringValue());

        StatsReporter.getInstance(context).trackAction(null,
                "cancel-remove",
                context.getString(R.string.action_name_favourite),
                params);
    }

    @MessageSubscriber.Subscribe
    private void onAddProgrammeToFavouritesMessageReceived(ProgrammeSelectedMsg message) {
        FavouriteAddListener.register(getActivity(), favouritesStore, message.getProgrammeId(), message.getDisplayTitle(),
                message.getStationId(), message.getType());

        ProgrammeId programmeId = message.getProgrammeId();
        preferences.setMyRadioSelection(FollowsListType.FAVOURITES);
        if (!signInManager.isAvailable()) {
            fullScreenModalContainer.showProgrammePrompt(message.getProgrammeId());
            analyticsTracker.trackAction(NO_SCREEN_NAME, getString(R.string.action_type_sign_in), getString(R.string.action_name_favourite));
        } else {
            signInManager.queueProgramme(programmeId);
        }
    }

    @MessageSubscriber.Subscribe
    private void onShowSigninForAddToMyRadioMessageReceived(ProgrammeOpenMessage message) {
        fullScreenModalContainer.showBrandPrompt(message.getProgrammeId());
    }

    /**
     * Expands the bottom drawer when the controller exists. Otherwise it sets pendingResume, and
     * onCreate expands the drawer once the controller is built.
     */
    public void resumeContent() {
        if (rootViewController != null) {
            rootViewController.expandBottomDrawer();
        } else {
            pendingResume = true;
        }
    }

    /**
     * Runs resumeContent after 800 ms. Each call posts another copy; onDestroy removes any still
     * pending.
     */
    public void scheduleResume() {
        handler.postDelayed(delayedResumeRunnable, 800L);
    }

    @MessageSubscriber.Subscribe
    private void onMenuButtonClicked(DrawerOpenedMsg message) {
        hideKeyboard();
        trackClick(getString(R.string.top_bar_menu_button_click_action_name));
    }

    @MessageSubscriber.Subscribe
    private void onMenuBarClicked(NavigationOpenedMsg message) {
        hideKeyboard();
        trackClick(getString(R.string.top_bar_click_action_name));
    }

    @MessageSubscriber.Subscribe
    private void onFeedbackClicked(FeedbackClickedMsg message) {
        fullScreenModalContainer.showFeedback();
    }

    @MessageSubscriber.Subscribe
    private void onTrackListReadMoreClicked(TrackMessage2 message) {
        fullScreenModalContainer.showTrackReadMore(message.getTrack(), message.getProgrammeId());
    }

    @MessageSubscriber.Subscribe
    private void onBBCiDCTAClicked(PauseMessage message) {
        signInManager.signInAndNotify();
    }

    @MessageSubscriber.Subscribe
    private void onBBCiDCTAClicked(DismissMessage message) {
        signInManager.registerAndNotify();
    }

    @MessageSubscriber.Subscribe
    private void onBBCiDCTAClicked(TlecOpenMessage message) {
        signInManager.signInToFollow(message.tlecId);
    }

    @MessageSubscriber.Subscribe
    private void onBBCiDCTAClicked(TlecSelectMessage message) {
        signInManager.registerToFollow(message.tlecId);
    }

    @MessageSubscriber.Subscribe
    private void onBBCiDCTAClicked(ProgrammeDismissMessage message) {
        signInManager.registerToFavourite(message.getProgrammeId());
    }

    @MessageSubscriber.Subscribe
    private void onBBCiDCTAClicked(ProgrammeIdMessage message) {
        signInManager.signInToFavourite(message.getProgrammeId());
    }

    @MessageSubscriber.Subscribe
    private void onBBCiDCTAClicked(SummaryPairMessage message) {
        signInManager.signInToSubmitTrack(message.heading, message.summary);
    }

    @MessageSubscriber.Subscribe
    private void onBBCiDCTAClicked(LabelledPairMessage message) {
        signInManager.registerToSubmitTrack(message.first, message.second);
    }

    @MessageSubscriber.Subscribe
    private void onBBCiDCTAClicked(ResumeMessage message) {
        signInManager.signInFollows();
    }

    @MessageSubscriber.Subscribe
    private void onBBCiDCTAClicked(ReloadMessage message) {
        signInManager.registerFollows();
    }

    @MessageSubscriber.Subscribe
    private void onSleepTimerClicked(PreviousMessage message) {
        contentNavigator.showSleepTimerModal();
    }

    @MessageSubscriber.Subscribe
    private void onSleepTimerOverlayClicked(SkipMessage message) {
        fullScreenModalContainer.showSleepTimer();
    }

    @MessageSubscriber.Subscribe
    private void onDismissSleepTimer(SleepTimerChosenMessage message) {
        contentNavigator.closeSleepTimerModal();
    }

    @MessageSubscriber.Subscribe
    private void onAlarmSettingsClicked(EmptyMessageE message) {
        contentNavigator.showAlarmSettingsModal();
    }

    @MessageSubscriber.Subscribe
    private void onAlarmSettingsOverlayClicked(EmptyMessageF message) {
        fullScreenModalContainer.showAlarmSettings();
    }

    @MessageSubscriber.Subscribe
    private void onClockInterstitialClicked(ClockInterstitialClickedMsg message) {
        contentNavigator.showClockInterstitialModal();
    }

    @MessageSubscriber.Subscribe
    private void onFullScreenPlayerClockClicked(ClockButtonMessage message) {
        fullScreenModalContainer.showClockInterstitial();
    }

    private void trackClick(String label) {
        // Uses the literal action type "click" and no screen name.
        analyticsTracker.trackAction(NO_SCREEN_NAME, "click", label);
    }

    @MessageSubscriber.Subscribe
    private void onWebLinkSelected(TextMessage2 message) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("text/html");
        intent.setData(Uri.parse(message.getText()));
        startActivity(intent);
    }

    @MessageSubscriber.Subscribe
    private void onContentRetryClicked(RetryMsg message) {
        rootViewController.refreshScreen();
    }

    @MessageSubscriber.Subscribe
    private void setSleepTimer(SleepTimerChooserFragment.SetSleepTimerMessage message) {
        playerFacade.setAutoStopAt(message.getTimeMillis());
    }

    @MessageSubscriber.Subscribe
    private void cancelSleepTimer(SleepTimerChooserFragment.CancelSleepTimerMessage message) {
        playerFacade.cancelAutoStop();
    }

    @MessageSubscriber.Subscribe
    public void onMessage(TrackStationMessage message) {
        shareText(new ShareTextBuilder().buildTrackShareText(message.getTrack(), message.getStation()));
    }

    @MessageSubscriber.Subscribe
    public void onMessage(ProgrammeStationMessage message) {
        shareText(new ShareTextBuilder().buildProgrammeShareText(message.getProgramme(), message.getStation()));
    }

    private void shareText(String message) {
        // Wraps the send intent in a chooser whose title is the share string, so the user picks
        // the receiving app.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));
    }

    @MessageSubscriber.Subscribe
    private void actOnVideoSelectedMsg(ProgrammeVersionMessage message) {
        if (message.isFlagged() && preferences.isParentalControlEnabled()) {
            showProgrammePlayDialog(message.getProgrammeId(), message.getProgrammeVersionId());
        } else {
            resumeIfNeeded();
            handleUnhandled(message);
        }
    }

    /**
     * Opens the player only while a cast session is connected; otherwise it does nothing.
     */
    private void resumeIfNeeded() {
        boolean shouldResume = castManager.isCastConnected();
        if (shouldResume) {
            resumeContent();
        }
    }

    @MessageSubscriber.Subscribe
    private void actOnGoToSettingsMsg(GoToSettingsMsg message) {
        contentNavigator.showSettingsModal();
    }

    @MessageSubscriber.Subscribe
    private void showAddToMyRadioDialog(ProgrammeFlagsMessage message) {
        fullScreenModalContainer.showAddToMyRadio(message.getProgrammeId(), message.isDownloaded(), message.isFavourite());
    }

    /**
     * True only when all three hold: the message is shuffled, parental control is on, and the
     * programme is not already playing. For example, a shuffled message for the programme already
     * playing on demand gives false, so it plays without the PIN dialog.
     */
    private boolean shouldOpenPlayer(uk.co.quarator.android.iplayerradiov2.ui.Messages.commands.ProgrammeMessage message) {
        return message.isShuffled() &&
                preferences.isParentalControlEnabled() &&
                !isPlayingProgramme(message.getProgrammeId());
    }

    /**
     * False when nothing is loaded or the loaded item is not on demand. Otherwise the playing
     * programme id is compared with equals.
     */
    private boolean isPlayingProgramme(ProgrammeId programmeId) {
        if (playerFacade.hasPlayable()) {
            Playable playable = playerFacade.getPlayingItem();
            return playable.isOnDemand() && playable.getProgrammeId().equals(programmeId);
        }
        return false;
    }

    /**
     * Both PIN dialogs use the same tag in the child fragment manager.
     */
    private void showTlecPlayDialog(TlecId tlecId, ProgrammeId programmeId, ProgrammeVersionId versionId) {
        TlecPinDialog.newInstance(tlecId, programmeId, versionId)
                .show(getChildFragmentManager(), "PG_FOR_PLAY_DIALOGUE");
    }

    private void showProgrammePlayDialog(ProgrammeId programmeId, ProgrammeVersionId versionId) {
        ProgrammePinDialog.newInstance(programmeId, versionId)
                .show(getChildFragmentManager(), "PG_FOR_PLAY_DIALOGUE");
    }

    /**
     * Takes the version id before the programme id, but the playback service wants the programme
     * id first, so the call below swaps them. Autoplay is read from the settings of a freshly
     * built Dependencies object.
     */
    private void playOnDemand(TlecId tlecId, ProgrammeVersionId versionId, ProgrammeId programmeId, boolean openPlayer) {
        boolean shouldResume = openPlayer || castManager.isCastConnected();
        if (shouldResume) {
            resumeContent();
        }
        playerFacade.getPlaybackService().playOnDemand(tlecId, programmeId, versionId, buildAppContext().getSettings().isAutoplayEnabled());
    }

    /**
     * Builds the controller with its own Dependencies object. Each playable change reloads its
     * views, and cast connection changes are forwarded to it through initVisibilityHandler.
     */
    private void initRootViewController() {
        rootViewController = new TopLevelController(buildAppContext(), this);
        rootViewController.setCloseListener(rootViewListener);

        playerFacade.addListener(new AlarmSoundController.NullPlayerSourceListener() {
            @Override
            public void onPlayableChanged(PlayableId playableId, PlaybackState playerState, Playable.PlayableType mediaType) {
                rootViewController.reloadViews();
            }
        });

        initVisibilityHandler();
    }

    private void initVisibilityHandler() {
        // Forwards cast connect and disconnect events straight to the root controller.
        visibilityHandler.setListener(new CastBinder.ConnectionListener() {
            @Override
            public void onConnected2() {
                rootViewController.onCastConnected();
            }

            @Override
            public void onDisconnected2() {
                rootViewController.onCastDisconnected();
            }
        });
    }

    private void initPlayerPresenter() {
        // Builds the promotion presenter with the application context, the config services from a
        // fresh Dependencies object and fullScreenModalContainer. onCreateView asks it to show
        // promotions.
        ConfigServices configServices = buildAppContext().getModelServices().getConfigServices();
        PromotionConfig viewHelper = new PromotionConfig(getActivity());
        playerPresenter = new PromotionPresenter(getActivity().getApplicationContext(), configServices,
            fullScreenModalContainer, viewHelper);
    }

    /**
     * Each call goes through ComponentProvider.createDependencies, then sets sleepTimer as the
     * alarm service and the current autoStopService. sleepTimer must be resolved before the first
     * call, which onCreate's order ensures.
     */
    private Dependencies buildAppContext() {
        MutableDependencies tlecParams = ComponentProvider.createDependencies(getActivity(), connectivityBridge.getTaskQueue());
        tlecParams.setAlarmService(sleepTimer);
        tlecParams.setAutoStopService(autoStopService);
        return tlecParams;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is cast to RootViewImpl, so the layout's top view must be that type.
        View content = inflater.inflate(R.layout.top_bar_and_pac_view, container, false);

        rootView = (RootViewImpl) content;

        // Each new view adds a PlayerSourceAdapter to playerFacade before the controller binds to
        // it. The home page is opened only on a fresh start, never after a restore.
        initPlayerSourceAdapter();
        rootViewController.bindViews(rootView);
        openHomeIfNew(savedInstanceState);

        playerPresenter.showPromotions();

        return content;
    }

    @Override
    public void onDestroyView() {
        // The controller outlives its views, so it is told they are gone and rootView is cleared;
        // getOverlayOffset and the PointMessage handler check for that null.
        super.onDestroyView();

        rootViewController.onViewDestroyed();
        rootView = null;
    }

    private void openHomeIfNew(Bundle savedInstanceState) {
        // With a saved state, the restored navigation stack is kept instead of opening home.
        if (savedInstanceState == null) {
            contentNavigator.showHome();
        }
    }

    private void initPlayerSourceAdapter() {
        PlayerSourceAdapter adapter = new PlayerSourceAdapter(playerFacade, rootViewController);
        playerFacade.addListener(adapter);
    }

    /**
     * Writes four entries, which restoreState reads back under the same keys. The root
     * controller's object goes in as a cache key from stateCache, not as its contents.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Object controllerState = rootViewController.getState();
        outState.putParcelable(ROOT_VC_KEY, stateCache.cacheKeyOf(controllerState));

        outState.putStringArrayList(MANAGER_KEY, fullScreenModalContainer.getQueuedTags());
        outState.putParcelable(STACK_KEY, contentNavigator.saveState());

        Parcelable parcelable = rootViewController.saveControllerState();
        outState.putParcelable(BOTTOM_VC_KEY, parcelable);
    }

    private Object getControllerState(Bundle savedState) {
        // Null-safe, and returns null whenever the Bundle or the cache lookup gives nothing.
        if (savedState != null) {
            ControllerStateCacheImpl.CacheKey cacheKey = getControllerCacheKey(savedState);
            return stateCache.lookupValue(cacheKey);
        }

        return null;
    }

    private ArrayList<String> getDialogState(Bundle savedState) {
        return savedState.getStringArrayList(MANAGER_KEY);
    }

    private ControllerStateCacheImpl.CacheKey getControllerCacheKey(Bundle savedState) {
        // Bundle.get returns an Object, so the value saved under ROOT_VC_KEY is cast back to the
        // cache key type.
        return (ControllerStateCacheImpl.CacheKey) savedState.get(ROOT_VC_KEY);
    }

    /**
     * The Collapsible and Dismissable methods all delegate to rootViewController, so the helper
     * classes act on the controller through this fragment.
     */
    @Override
    public boolean canCollapse() {
        return rootViewController.canCollapse();
    }

    @Override
    public boolean canDismiss() {
        return rootViewController.canDismiss();
    }

    @Override
    public void collapse() {
        rootViewController.collapse();
    }

    @Override
    public void dismiss() {
        rootViewController.dismiss();
    }

    /**
     * Tries each step in turn and stops at the first that handles the press. The order is the
     * current overlay, then a dismiss, then a collapse, then the navigator's own back stack. It
     * returns false only when none of them acted, leaving the press to the caller.
     */
    public boolean onBackPressed() {
        boolean handled = fullScreenModalContainer.dismissCurrent();
        if (!handled)
            handled = DismissHelper.dismissIfPossible(this);
        if (!handled)
            handled = CollapseHelper.collapseIfPossible(this);
        if (!handled)
            handled = contentNavigator.onBackPressed();
        return handled;
    }

    private void selectStation(Station station) {
        // Same steps as the station picker handler, without its analytics call.
        StationId id = station.getId();
        openStationPage(id);
        setCurrentScreen(StationSelection.forStation(station.getId()));

        rootViewController.setSelectedStation(id);
    }

    /**
     * Tries both a dismiss and a collapse, ignoring whether either happened; the package-level
     * openers below call it before navigating.
     */
    private void clearPopups() {
        DismissHelper.dismissIfPossible(this);
        CollapseHelper.collapseIfPossible(this);
    }

    /**
     * These package-level openers clear popups and then navigate with the caller's link instead of
     * an empty one. openProgramme uses the modal call and openProgrammeVersion the page call.
     */
    void openLink(LinkFactory.Link link) {
        clearPopups();
        contentNavigator.applyHomeOptions(link);
    }

    void openProgramme(ProgrammeId id, LinkFactory.Link link) {
        clearPopups();
        contentNavigator.openProgrammeModal(id, link);
    }

    void openProgrammeVersion(ProgrammeId id, LinkFactory.Link link) {
        clearPopups();
        contentNavigator.openProgramme(id, link);
    }

    void openTlec(TlecId id, LinkFactory.Link link) {
        clearPopups();
        contentNavigator.openTlec(id, link);
    }

    void openCollection(CollectionId id, LinkFactory.Link link) {
        clearPopups();
        contentNavigator.openCollection(id, link);
    }

    void openStation(StationId id, LinkFactory.Link link) {
        clearPopups();
        contentNavigator.openStation(id, link);
    }

    /**
     * Once the controller exists, it clears the pending flag, clears popups and runs the
     * navigator's downloads step. Before then it only sets pendingInit, which onCreate replays.
     */
    void showDownloadsWhenReady() {
        if (rootViewController != null) {
            pendingInit = false;
            clearPopups();
            contentNavigator.runWhenReady();
        } else {
            pendingInit = true;
        }
    }

    private void openStationPage(StationId id) {
        contentNavigator.openStation(id, LinkFactory.createEmptyLink());
    }

    private void setCurrentScreen(StationSelection station) {
        // The selection is stored in preferences; nothing else is changed here.
        preferences.saveStationSelection(station);
    }

    void updateVolumeLevel() {
        // Passes through to the root controller so its volume display updates.
        rootViewController.updateVolumeLevel();
    }

    /*
     *  Creation
     */
    public static MainFragment newInstance(boolean suppressPopups) {
        // Use this factory rather than the constructor, because onCreate reads the suppress-popups
        // flag from the arguments it sets.
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putBoolean(SUPPRESS_POPUPS_KEY, suppressPopups);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Points the navigator at RootViewImpl's content and modal containers.
     */
    private class ViewContainerIds implements ModalFragmentController.ContainerIds {
        @Override
        public int getStackContainerId() {
            return RootViewImpl.getContentViewContainerId();
        }

        @Override
        public int getModalContainerId() {
            return RootViewImpl.getModalViewContainerId();
        }
    }

    private class RootPageListener implements ListenerRegistry.TrackFeedListener {

        /**
         * Shows the track-added sign-post when settings allow it, then passes the query to the
         * root controller; the listener is bound in the constructor.
         */
        @Override
        public void onTrackFeedChanged(String searchQuery) {
            if (preferences.shouldShowPlaylisterSignPost()) {
                fullScreenModalContainer.showTrackAddedSignPost();
            }
            rootViewController.showSearchQuery(searchQuery);
        }
    }

    private class CastVisibilityListener implements CastController.ValueListener {

        /**
         * Forwards the cast value to setOverlayVisible, which enables or disables the bottom
         * drawer.
         */
        @Override
        public void onValueChanged(boolean value) {
            setOverlayVisible(value);
        }
    }

    /**
     * getActivity() is null when the fragment is detached, and getView() is null when it has no
     * view; either case throws NullPointerException, which is caught so the call simply does
     * nothing.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            inputMethodManager.hideSoftInputFromWindow(getView().getApplicationWindowToken(), 0);
        } catch (NullPointerException ignorable) {
        }
    }

    private static final String TAG = "MainFragment";

    /**
     * Key for the arguments Bundle from newInstance; the four keys below are used by
     * onSaveInstanceState and restoreState.
     */
    private static final String SUPPRESS_POPUPS_KEY = "suppress_popups";
    private static final String MANAGER_KEY = "dialog_manager_save_state";
    private static final String ROOT_VC_KEY = "root_vc_save_state";
    private static final String BOTTOM_VC_KEY = "root_view_controller_save_state";
    private static final String STACK_KEY = "fragment_stack_save_state";
}
