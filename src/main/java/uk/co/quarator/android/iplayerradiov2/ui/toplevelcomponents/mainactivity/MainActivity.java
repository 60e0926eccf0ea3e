/*
 * Hosts the app's top-level screens: it shows a full-screen spinner while config loads, then lets
 * the MainView presenter show the main app, the MSI screen or a killed-app screen according to the
 * MSI manager's status. Status changes are mapped to an AppState and stored at once, but applied
 * only between onResume and onPause; otherwise the next onResume applies the stored state. Static
 * helpers build intents whose actions and extras are later turned into navigation on the main
 * fragment. Messages from fragments arrive through handle() and are routed by a message bus set up
 * once config has loaded.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.libraries.cast.companionlibrary.utils.Utils;

import java.util.HashMap;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.application.ActionDispatcher;
import uk.co.quarator.android.iplayerradiov2.application.AppSettings;
import uk.co.quarator.android.iplayerradiov2.application.StatusListener;
import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.application.OpenIntentHandler;
import uk.co.quarator.android.iplayerradiov2.application.StatusInfoMapper;
import uk.co.quarator.android.iplayerradiov2.application.StoreDetector;
import uk.co.quarator.android.iplayerradiov2.application.startup.ConfigLoadingScreen;
import uk.co.quarator.android.iplayerradiov2.application.msi.MsiManager;
import uk.co.quarator.android.iplayerradiov2.application.msi.MsiStatus;
import uk.co.quarator.android.iplayerradiov2.application.msi.MsiStatusListener;
import uk.co.quarator.android.iplayerradiov2.application.location.LocationPermissions;
import uk.co.quarator.android.iplayerradiov2.lookup.ActiveAppLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.ConfigLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.ModelServicesLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.PlaybackLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.SettingsLookup;
import uk.co.quarator.android.iplayerradiov2.model.ids.CollectionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeVersionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.config.ConfigServices;
import uk.co.quarator.android.iplayerradiov2.playback.BBCMediaPlayerLauncher;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageBus;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.PlainMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeVersionMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.RefreshMessage2;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ReportMessage;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.VolumeReceiver;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.dialogs.ConfirmDialogFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ConfigChangeStore;
import uk.co.quarator.android.iplayerradiov2.util.DebugUtils;
import uk.co.quarator.android.iplayerradiov2.util.Logger;
import uk.co.quarator.android.iplayerradiov2.util.OrientationUtils;
import uk.co.quarator.android.iplayerradiov2.util.StringMap;

public final class MainActivity extends FragmentActivity implements MessageHandler {
	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Started in onCreate, paused in onStop and released in onDestroy; it is also passed to the
	 * config loading screen and supplies the app component to the media player launcher.
	 */
	private MainActivityDelegate lifecycleHelper = new MainActivityDelegate(this);
	private AppSettings startupHelper;
	private StatsReporter analyticsTracker;
	private MsiManager stateMonitor;
	private Uri redirectUri;
	private MessageBus messageHub;
	private ConfigServices configServices;
	private boolean activityDestroyed;
	/**
	 * Starts as EMPTY, is replaced by the presenter in onCreate and reset to EMPTY in onDestroy,
	 * so calls made after destroy reach the empty view rather than the old presenter.
	 */
	private MainView screenState = MainView.EMPTY;
	private MsiStatusListener stateListener = new MsiStatusListener() {
		@Override
		public void onStatusChanged(final MsiStatus status) {
			AppState appState = toAppState(status);
			screenState.setState(appState);
			// The flag is true only between onResume and onPause; when it is false the stored
			// state is left for onResume to apply.
			if (screenState.isStateSaved()) {
				applyScreenState(appState);
			}
		}
	};
	/**
	 * Statuses other than these three leave the result null.
	 */
	private AppState toAppState(final MsiStatus status) {
		AppState appState = null;
		switch (status) {
		case KILLED_BY_CONFIG:
			appState = AppState.KILLED;
			break;
		case MSI_REQUIRED:
			appState = AppState.MSI;
			break;
		case MSI_NOT_REQUIRED:
			appState = AppState.MAIN_APP;
			break;
		}
		return appState;
	}
	private VolumeReceiver volumeReceiver = new VolumeReceiver(new VolumeReceiver.Listener() {
		@Override
		public void onVolumeChanged() {
			// The volume level is only updated when the main fragment is attached.
			if (isPlayerShowing()) {
				screenState.getMainFragment().updateVolumeLevel();
			}
		}
	});
	/**
	 * Each start helper builds the shared base intent, sets an action naming the target screen and
	 * adds an id, the referrer and suppress_popups; processIntentAction later reads these back,
	 * and applyScreenState reads suppress_popups.
	 */
	public static void startStationView(Context context, StationId stationId, String referrer, boolean suppressPopups) {
		Intent intent = actionIntent(context, "view_station");
		intent.putExtra("station_id", stationId.stringValue());
		intent.putExtra("referrer", referrer);
		intent.putExtra("suppress_popups", suppressPopups);
		context.startActivity(intent);
	}
	public static void startBrandView(Context context, ProgrammeId brandId, String referrer, boolean suppressPopups) {
		Intent intent = actionIntent(context, "view_brand");
		intent.putExtra("programme_id", brandId.stringValue());
		intent.putExtra("referrer", referrer);
		intent.putExtra("suppress_popups", suppressPopups);
		context.startActivity(intent);
	}
	public static void startEpisodeView(Context context, ProgrammeId episodeId, String referrer, boolean suppressPopups) {
		Intent intent = actionIntent(context, "view_episode");
		intent.putExtra("programme_id", episodeId.stringValue());
		intent.putExtra("referrer", referrer);
		intent.putExtra("suppress_popups", suppressPopups);
		context.startActivity(intent);
	}
	public static void startClipView(Context context, ProgrammeId clipId, String referrer, boolean suppressPopups) {
		Intent intent = actionIntent(context, "view_clip");
		intent.putExtra("programme_id", clipId.stringValue());
		intent.putExtra("referrer", referrer);
		intent.putExtra("suppress_popups", suppressPopups);
		context.startActivity(intent);
	}
	/**
	 * Carries no id; the deep link URL and referrer become the link that the main fragment opens.
	 */
	public static void startHomeView(Context context, String referrer, String uri, boolean suppressPopups) {
		Intent intent = actionIntent(context, "view_home");
		intent.putExtra("referrer", referrer);
		intent.putExtra("deep_link_url", uri);
		intent.putExtra("suppress_popups", suppressPopups);
		context.startActivity(intent);
	}
	public static void startCollectionView(Context context, CollectionId collectionId, String referrer, boolean suppressPopups) {
		Intent intent = actionIntent(context, "view_collection");
		intent.putExtra("collection_id", collectionId.stringValue());
		intent.putExtra("referrer", referrer);
		intent.putExtra("suppress_popups", suppressPopups);
		context.startActivity(intent);
	}
	/**
	 * Sets no action, so processIntentAction ignores it; only handleDownloadsExtra acts on the
	 * flag, and only once the main fragment is added.
	 */
	public static Intent downloadsIntent(Context context) {
		Intent intent = baseIntent(context);
		intent.putExtra("show_downloads_page", true);
		return intent;
	}
	private static Intent actionIntent(final Context context, final String action) {
		Intent intent = baseIntent(context);
		intent.setAction(action);
		return intent;
	}
	private static Intent baseIntent(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		// NEW_TASK lets callers start the activity from a non-activity context, and SINGLE_TOP
		// with CLEAR_TOP reuses a running instance at the top of its task, delivering the intent
		// to onNewIntent instead of creating a new instance.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The presenter's loading view swaps the whole content view, so the spinner layout stays
		// up until hideLoading sets the main layout.
		screenState = new MainPresenter(getSupportFragmentManager(), new LoadingView() {
			@Override
			public void showLoading() {
				setContentView(R.layout.full_screen_loading_spinner);
			}
			@Override
			public void hideLoading() {
				setContentView(R.layout.activity_main);
			}
		});
		screenState.showLoading();
		ConfigChangeStore.obtainStore(this);
		OrientationUtils.lockPortraitOnPhones(this);
		lifecycleHelper.start();
		analyticsTracker = StatsReporter.getInstance(getApplicationContext());
		configServices = ((BBCiPlayerRadioApp) getApplication()).getModelServices()
				.getConfigServices();
		ConfigLoadingScreen configLoadingScreen = new ConfigLoadingScreen(configServices, this, lifecycleHelper);
		// initialise runs only after the config loading screen finishes, so until then
		// stateMonitor, messageHub, startupHelper and the volume receiver are not set up.
		new ActionDispatcher(configLoadingScreen, new ActionDispatcher.ActionCallback() {
			@Override
			public void onFinished() {
				initialise();
			}
		}).run();
	}
	private void initialise() {
		// The incoming intent is handed off first; the current state is then compared with the MSI
		// status and applied at once only when it differs, whether or not the activity is resumed.
		handleIncomingIntent();
		stateMonitor = ConfigLookup.resolveConfig(this);
		AppState appState = screenState.getState();
		AppState newState = toAppState(stateMonitor.getStatus());
		if (newState != appState) {
			screenState.setState(newState);
			applyScreenState(newState);
		}
		stateMonitor.addListener(stateListener);
		IntentFilter intentFilter = new IntentFilter(getString(R.string.android_media_volume_intent));
		registerReceiver(volumeReceiver, intentFilter);
		registerMessageHandlers();
		// The extras of the launch intent can only be acted on when the main fragment is already
		// added; onNewIntent handles them for later intents.
		if (isPlayerShowing()) {
			handleFullScreenExtra(getIntent());
			handleDownloadsExtra(getIntent());
		}
		// Resolved last; the cancel handler for the Play services dialog uses it.
		startupHelper = SettingsLookup.resolveSettings(this);
	}
	/**
	 * Each handler is keyed by message class; handle() forwards only these classes and logs a
	 * warning for any other.
	 */
	private void registerMessageHandlers() {
		messageHub = new MessageBus();
		messageHub.addHandler(ProgrammeVersionMessage.class, new MessageBus.Handler2<ProgrammeVersionMessage>() {
			@Override
			public void handle(final ProgrammeVersionMessage message) {
				playVideo(message.getProgrammeId(), message.getProgrammeVersionId());
			}
		});
		// Confirming opens the redirect URI stored by the KILLED case of applyScreenState and
		// closes the activity.
		messageHub.addHandler(ConfirmDialogFragment.ConfirmMessage.class, new MessageBus.Handler2<ConfirmDialogFragment.ConfirmMessage>() {
			@Override
			public void handle(ConfirmDialogFragment.ConfirmMessage message) {
				finishWithRedirect();
			}
		});
		messageHub.addHandler(RefreshMessage2.class, new MessageBus.Handler2<RefreshMessage2>() {
			@Override
			public void handle(final RefreshMessage2 message) {
				shareMyTracks();
			}
		});
		messageHub.addHandler(ReportMessage.class, new MessageBus.Handler2<ReportMessage>() {
			@Override
			public void handle(ReportMessage message) {
				Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		messageHub.addHandler(PlayServicesErrorDialog.ResolutionMessage.class, new MessageBus.Handler2<PlayServicesErrorDialog.ResolutionMessage>() {
			@Override
			public void handle(PlayServicesErrorDialog.ResolutionMessage resolutionMessage) {
				showPlayServicesError(resolutionMessage);
			}
		});
		messageHub.addHandler(PlayServicesErrorDialog.CancelMessage.class, new MessageBus.Handler2<PlayServicesErrorDialog.CancelMessage>() {
			@Override
			public void handle(PlayServicesErrorDialog.CancelMessage message) {
				startupHelper.ignoreGooglePlayServicesError();
			}
		});
		// Shows the main app with popups allowed, ignoring any suppress_popups extra.
		messageHub.addHandler(PlainMessage.class, new MessageBus.Handler2<PlainMessage>() {
			@Override
			public void handle(PlainMessage message) {
				screenState.showMainApp(false);
			}
		});
	}
	private void showPlayServicesError(PlayServicesErrorDialog.ResolutionMessage resolutionMessage) {
		try {
			GoogleApiAvailability api = GoogleApiAvailability.getInstance();
			// Uses request code 0; if the pending intent has been cancelled the exception is
			// swallowed and nothing is shown.
			api.getErrorResolutionPendingIntent(MainActivity.this, resolutionMessage.getCheckResult(), 0).send();
		} catch (PendingIntent.CanceledException e) {
		}
	}
	private void shareMyTracks() {
		ConfigServices configServices = ModelServicesLookup.resolveModelServices(this)
				.getConfigServices();
		// The click is reported with a null page name before the browser is opened.
		trackMyTracksLink(configServices.getMyTracksUrl());
		openUrlInBrowser(configServices.getMyTracksUrl());
	}
	private void trackMyTracksLink(String url) {
		String actionName = getString(R.string.action_name_link);
		String linkUrlLabel = getString(R.string.label_name_link_url);
		StringMap params = new StringMap(linkUrlLabel, url);
		analyticsTracker.trackAction(null, "click", actionName, params);
	}
	private void openUrlInBrowser(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setType("text/html");
		i.setData(Uri.parse(url));
		startActivity(i);
	}
	private void finishWithRedirect() {
		openUri(redirectUri);
		finish();
	}
	private void openUri(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(uri);
		startActivity(intent);
	}
	/**
	 * When streaming, the video is played remotely through the playback service; otherwise the
	 * local media player is launched.
	 */
	private void playVideo(ProgrammeId programmeId, ProgrammeVersionId progId) {
		if (PlaybackLookup.resolvePlayback(this)
				.isStreaming()) {
			BBCiPlayerRadioApp.playbackServiceFrom(this)
					.playVideoRemotely(programmeId, progId);
		} else {
			launchPlayer(programmeId);
		}
	}
	private void launchPlayer(ProgrammeId programmeId) {
		// Passed to the launcher; it reports false once the activity is destroyed.
		ServiceTask.Condition condition = new ServiceTask.Condition() {
			@Override
			public boolean isTrue() {
				return !isActivityDestroyed();
			}
		};
		BBCMediaPlayerLauncher.launchBBCMediaPlayer(programmeId, this, lifecycleHelper.getAppComponent(), condition);
	}
	@Override
	protected void onStart() {
		super.onStart();
		initCrashReporting();
		analyticsTracker.trackMetadata((HashMap) null);
		// Runs on every start; an action is cleared once handled, so a restart does not repeat the
		// same navigation.
		processIntentAction(getIntent());
	}
	@Override
	protected void onStop() {
		super.onStop();
		lifecycleHelper.pause();
		analyticsTracker.trackEvent(null);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the status listener from applying screen changes while the activity is not in
		// front.
		screenState.setStateSaved(false);
	}
	@Override
	protected void onResume() {
		super.onResume();
		screenState.setStateSaved(true);
		// Applies whatever state was stored while paused, including a change recorded by
		// onNewIntent.
		applyScreenState(screenState.getState());
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		screenState = MainView.EMPTY;
		// stateMonitor and the volume receiver exist only if initialise ran; unregistering a
		// receiver that was never registered throws IllegalArgumentException, which is ignored
		// here.
		if (stateMonitor != null) {
			stateMonitor.removeListener(stateListener);
		}
		try {
			unregisterReceiver(volumeReceiver);
		} catch (final IllegalArgumentException e) {
			// Receiver not registered
		}
		lifecycleHelper.release();
		// Set last; isActivityDestroyed reads it on platforms older than API 17.
		activityDestroyed = true;
	}
	/**
	 * MAIN_APP and MSI restore the presenter's state when their fragment is already added instead
	 * of showing it again, and MAIN_APP takes suppress_popups from the current intent. KILLED
	 * builds the status info from the config status and the detected store, and keeps its URI for
	 * finishWithRedirect.
	 */
	protected void applyScreenState(final AppState state) {
		switch (state) {
		case MAIN_APP:
			boolean suppressPopups = getIntent().getBooleanExtra("suppress_popups", false);
			if (!isPlayerShowing()) {
				screenState.showMainApp(suppressPopups);
			} else {
				screenState.restoreState();
			}
			break;
		case MSI:
			if (!isDownloadsShowing()) {
				screenState.showMsi();
			} else {
				screenState.restoreState();
			}
			break;
		case KILLED:
			StatusListener.StatusInfo statusInfo = StatusInfoMapper.buildStatusInfo(configServices.getConfig()
					.getStatus(), StoreDetector.detectStore());
			redirectUri = statusInfo.uri;
			screenState.showAppKilled(statusInfo);
			break;
		case LOADING:
			screenState.showLoading();
			break;
		}
	}
	/**
	 * True only when the presenter has a main fragment and it is added; most intent handling and
	 * the volume update depend on this.
	 */
	private boolean isPlayerShowing() {
		return screenState.getMainFragment() != null && screenState.getMainFragment()
				.isAdded();
	}
	private boolean isDownloadsShowing() {
		return screenState.getMsiFragment() != null && screenState.getMsiFragment()
				.isAdded();
	}
	private void initCrashReporting() {
		// Registration runs on every onStart, and only when the resource flag is true; reports
		// include the device identifier, use the Android ID as user ID and are uploaded
		// automatically.
		if (getResources().getBoolean(R.bool.hockey_active)) {
			CrashManager.register(this, getResources().getString(R.string.hockey_app_id), new CrashManagerListener() {
				@Override
				public boolean includeDeviceIdentifier() {
					return true;
				}
				@Override
				public String getUserID() {
					return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				}
				@Override
				public boolean shouldAutoUploadCrashes() {
					return true;
				}
			});
		}
	}
	private void handleIncomingIntent() {
		// Debuggable builds also pass the intent to the active app lookup; every build then passes
		// it to the open intent handler with the stats reporter.
		if (DebugUtils.isDebuggable(this)) {
			ActiveAppLookup.resolveActiveApp(this)
					.handleIntent(getIntent());
		}
		StatsReporter statsReporter = StatsReporter.getInstance(getApplicationContext());
		OpenIntentHandler intentHandler = new OpenIntentHandler(statsReporter, getApplicationContext());
		intentHandler.handleIntent(getIntent());
	}
	@Override
	public void onBackPressed() {
		// The main fragment gets the first chance to consume back; the default behaviour runs only
		// if that fragment is not showing or returns false.
		boolean fragmentConsumedIt = isPlayerShowing() && screenState.getMainFragment()
				.onBackPressed();
		if (!fragmentConsumedIt) {
			super.onBackPressed();
		}
	}
	@Override
	public void handle(final BaseMessage message) {
		if (messageHub.hasHandler(message)) {
			messageHub.handle(message);
		} else {
			Logger.warn(TAG, "Fragment message not handled: " + message.getClass()
					.toString());
		}
	}
	public boolean isActivityDestroyed() {
		// API 17 and later ask the platform; older versions use the flag set at the end of
		// onDestroy.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return this.isDestroyed();
		} else {
			return activityDestroyed;
		}
	}
	/**
	 * Unlike the other intents it adds no flags or action; handleFullScreenExtra reads the flag.
	 */
	public static Intent fullScreenPlayerIntent(Context context) {
		Intent result = new Intent(context, MainActivity.class);
		result.putExtra("show_full_screen_player", true);
		return result;
	}
	@Override
	protected void onNewIntent(final Intent intent) {
		// The new state is only stored here; the onResume that follows a new intent applies it.
		// stateMonitor is null until initialise has run.
		if (stateMonitor != null) {
			AppState appState = screenState.getState();
			AppState newState = toAppState(stateMonitor.getStatus());
			if (newState != appState) {
				screenState.setState(newState);
			}
		}
		super.onNewIntent(intent);
		handleFullScreenExtra(intent);
		handleDownloadsExtra(intent);
		// Replaces the activity's intent so onStart's processIntentAction and the suppress_popups
		// read in applyScreenState see the new one.
		setIntent(intent);
	}
	private void processIntentAction(final Intent intent) {
		// Intents without an action, such as the downloads and full-screen intents, are skipped.
		// If the main fragment is not added yet, the action is kept and tried again on a later
		// start.
		if (intent.getAction() != null) {
			final String referrer = intent.getStringExtra("referrer");
			final String uri = intent.getStringExtra("deep_link_url");
			LinkFactory.Link link = LinkFactory.createLinkWithTitle(referrer, uri);
			if (isPlayerShowing()) {
				MainFragment fragment = screenState.getMainFragment();
				switch (intent.getAction()) {
				case "view_station":
					String stationId = intent.getStringExtra("station_id");
					StationId sId = new StationId(stationId);
					fragment.openStation(sId, link);
					break;
				case "view_episode":
					String episodeId = intent.getStringExtra("programme_id");
					ProgrammeId eId = new ProgrammeId(episodeId);
					fragment.openProgramme(eId, link);
					break;
				case "view_clip":
					String clipId = intent.getStringExtra("programme_id");
					ProgrammeId pid = new ProgrammeId(clipId);
					fragment.openProgrammeVersion(pid, link);
					break;
				// Brand ids are wrapped as TlecId, while episode and clip ids are both
				// ProgrammeId; for example a view_clip intent opens a programme version, not the
				// programme.
				case "view_brand":
					String brandId = intent.getStringExtra("programme_id");
					TlecId tId = new TlecId(brandId);
					fragment.openTlec(tId, link);
					break;
				case "view_collection":
					String collectionId = intent.getStringExtra("collection_id");
					CollectionId cId = new CollectionId(collectionId);
					fragment.openCollection(cId, link);
					break;
				case "view_home":
					fragment.openLink(link);
					break;
				}
				// Clearing the action marks it handled, even for an action name not listed above.
				intent.setAction(null);
			}
		}
	}
	private void handleFullScreenExtra(final Intent intent) {
		if (isPlayerShowing()) {
			boolean fullScreenAsked = intent.getBooleanExtra("show_full_screen_player", false);
			// A media bundle that converts to media info also counts as a playback request.
			boolean playbackAsked = Utils.bundleToMediaInfo(intent.getBundleExtra("media")) != null;
			if (fullScreenAsked || playbackAsked) {
				screenState.getMainFragment()
						.scheduleResume();
			}
			// The flag is reset so the same intent does not schedule another resume when handled
			// again; the media bundle is left as is.
			intent.putExtra("show_full_screen_player", false);
		}
	}
	private void handleDownloadsExtra(final Intent intent) {
		if (isPlayerShowing()) {
			// Like the full-screen flag, the downloads flag is acted on only with the main
			// fragment added and is then cleared.
			if (intent.getBooleanExtra("show_downloads_page", false)) {
				screenState.getMainFragment()
						.showDownloadsWhenReady();
			}
			intent.putExtra("show_downloads_page", false);
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Every permission result goes to the location helper, whatever the request code.
		LocationPermissions.fromContext(this)
				.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
