/*
 * Drives a home-screen radio widget in which each widget instance is bound, through Prefs, to one
 * station id. Framework callbacks and custom broadcasts all arrive through onReceive. It first
 * sets up the context, the widget manager wrapper and the views updater, then routes each action
 * to a handler. Each handler lists every widget of this provider, matches its stored station id
 * against the id in the intent, and pushes changed RemoteViews for the matches. onUpdate and
 * onRefresh start schedule and image requests for bound stations. Refresh, go-to-station and
 * play-event broadcasts carry a widget id and are only acted on if that widget has a stored
 * station.
 */
package uk.co.quarator.android.iplayerradio.widget.myradiostation;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import uk.co.quarator.android.iplayerradio.FullScreenMessageActivity;
import uk.co.quarator.android.iplayerradio.ProgrammePageTabPagerActivity;
import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.exception.AppKilledException;
import uk.co.quarator.android.iplayerradio.mediaplayer.PlaybackState;
import uk.co.quarator.android.iplayerradio.model.status.Status;
import uk.co.quarator.android.iplayerradio.nativeplayerhls.PlayerService;
import uk.co.quarator.android.iplayerradio.preferences.Prefs;
import uk.co.quarator.android.iplayerradio.stats.StatsManager;
import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradio.widget.images.ImageLoadingService;
import uk.co.quarator.android.iplayerradio.widget.player.WidgetPlayService;
import uk.co.quarator.android.iplayerradio.widget.schedule.ScheduleController;

@SuppressLint("NewApi")
public class MyRadioStationWidgetProvider extends AppWidgetProvider {

	/**
	 * Asks for a fresh schedule and images for the station in the "stationId" extra; handled only
	 * when the widget named by EXTRA_APPWIDGET_ID has a stored station.
	 */
	public static final String ACTION_REFRESH = "uk.co.quarator.android.iplayerradio.widget.myradiostation.action.REFRESH";

	/**
	 * Rebuilds the now/next programme text of every widget bound to the "stationId" extra and
	 * re-arms the programme-boundary alarm.
	 */
	public static final String ACTION_UPDATE_NOW_NEXT = "uk.co.quarator.android.iplayerradio.widget.myradiostation.action.UPDATE_NOW_NEXT";
	/**
	 * Carries one of IDLE, BUFFERING or PLAYING under INTENT_KEY_PLAYBACK_EVENT.
	 */
	public static final String ACTION_PLAYBACK_EVENT = "uk.co.quarator.android.iplayerradio.widget.myradiostation.action.PLAYBACK_EVENT";
	/**
	 * Carries one bitmap under INTENT_KEY_BITMAP plus its kind under INTENT_KEY_IMAGE_TYPE, one of
	 * the IMAGE_ values.
	 */
	public static final String ACTION_IMAGE_LOADED = "uk.co.quarator.android.iplayerradio.widget.myradiostation.action.IMAGE_LOADED";
	/**
	 * Carries three background slices under the INTENT_KEY_BITMAP_BG_ keys, which are applied
	 * together in one update.
	 */
	public static final String ACTION_BACKGROUND_IMAGES_LOADED = "uk.co.quarator.android.iplayerradio.widget.myradiostation.action.BACKGROUND_IMAGES_LOADED";
	public static final String ACTION_TRACK_PLAYING = "uk.co.quarator.android.iplayerradio.widget.myradiostation.action.TRACK_PLAYING";

	/**
	 * Swaps the refreshing indicator back for the refresh control and clears the refreshing flag.
	 */
	public static final String ACTION_SHOW_REFRESH_OVERLAY = "uk.co.quarator.android.iplayerradio.widget.myradiostation.action.SHOW_REFRESH_OVERLAY";
	/**
	 * Unlike the other actions this is a bare string, matched literally in onReceive.
	 */
	public static final String ACTION_GO_TO_STATION = "go_to_station";
	/**
	 * Matches a broadcast whose action is the canonical class name of AppKilledException; its
	 * "status" extra supplies the message shown on the dead-widget overlay.
	 */
	public static final String ACTION_KILLED = AppKilledException.class.getCanonicalName();

	public static final String INTENT_KEY_PLAYBACK_EVENT = "playback_event";
	public static final String INTENT_KEY_IMAGE_TYPE = "image_type";
	public static final String INTENT_KEY_BITMAP = "bitmap";
	public static final String INTENT_KEY_TRACK_TITLE = "track_title";
	public static final String INTENT_KEY_TRACK_ARTIST = "track_artist";
	/**
	 * Boolean extra; when true the track broadcast is ignored and the views keep their last track
	 * text.
	 */
	public static final String INTENT_KEY_TRACK_STOPPED = "now_playing_track_stopped";

	public static final String INTENT_KEY_BITMAP_BG_LEFT = "bitmap_bg_left";
	public static final String INTENT_KEY_BITMAP_BG_MIDDLE = "bitmap_bg_middle";
	public static final String INTENT_KEY_BITMAP_BG_RIGHT = "bitmap_bg_right";

	/**
	 * Values of the INTENT_KEY_PLAYBACK_EVENT extra; onPlaybackStateUpdate maps them to
	 * PlaybackState, and any other value, or a missing one, counts as IDLE.
	 */
	public static final String IDLE = "playback_stopped";
	public static final String BUFFERING = "playback_buffering";
	public static final String PLAYING = "playback_playing";

	/**
	 * Values of INTENT_KEY_IMAGE_TYPE handed to RemoteViewsUpdater.updateImage to say which view a
	 * bitmap belongs to; the three BG_ slices are also used directly by onBackgroundImageUpdated.
	 */
	public static final String IMAGE_LOGO = "image_logo";
	public static final String IMAGE_BG = "image_bg";
	public static final String IMAGE_BG_LEFT = "image_bg_left";
	public static final String IMAGE_BG_MIDDLE = "image_bg_middle";
	public static final String IMAGE_BG_RIGHT = "image_bg_right";
	public static final String IMAGE_PLAY_BUTTON = "image_play_button";
	public static final String IMAGE_PAUSE_BUTTON = "image_pause_button";

	private static final String MIN_WIDTH_KEY = "appWidgetMinWidth";

	private static final String TAG = MyRadioStationWidgetProvider.class.getName();
	/**
	 * Every entry point reassigns these three fields before calling any helper. The framework
	 * builds the receiver with the no-argument constructor and then calls the callback, so nothing
	 * is set beforehand, and helpers such as getAppWidgetIds dereference them.
	 */
	private Context mContext;
	private RemoteViewsUpdater mRemoteViewsUpdater;
	private AppWidgetManagerCompat mAppWidgetManagerCompat;
	
	/**
	 * Used by the framework; leaves all fields null until a callback fills them.
	 */
	public MyRadioStationWidgetProvider() {}
	/**
	 * Builds a ready-to-use provider for callers outside a broadcast, for example to call
	 * updateAppWidget directly.
	 */
	public MyRadioStationWidgetProvider(Context context) {
		mContext = context;
		setAppWidgetManager(AppWidgetManager.getInstance(mContext));
		mRemoteViewsUpdater = new RemoteViewsUpdater(mContext);
	}

	/**
	 * Wraps the platform manager so every update and id lookup goes through
	 * AppWidgetManagerCompat.
	 */
	private void setAppWidgetManager(AppWidgetManager appWidgetManager) {
		mAppWidgetManagerCompat = new AppWidgetManagerCompat(appWidgetManager);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		mContext = context;
		setAppWidgetManager(AppWidgetManager.getInstance(mContext));
		mRemoteViewsUpdater = new RemoteViewsUpdater(mContext);
		
		Log.d(TAG, "updating my radio station widget");
		Prefs prefs = new Prefs(mContext);
		// Each widget is redrawn for its stored station first and only then resized, so the size
		// tweak is applied on top of the freshly built views.
		int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			String stationId = prefs.getWidgetStationId(appWidgetId);
			updateAppWidget(appWidgetId, stationId);
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				// widget options are only available from Jelly Bean
				Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
				// Only the minimum width is used; a bundle without it leaves the text container as
				// it was.
				if (appWidgetOptions.containsKey(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)) {
					onResize(appWidgetId, appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH));
				}
				
			}
		}

		// Stations are gathered into a set after the loop, so two widgets on the same station
		// trigger one schedule and image request rather than two. Unbound widgets add null, which
		// requestStationScheduleAndImages ignores.
		Set<String> stationIds = getStationIds();
		for (String stationId : stationIds) {
			requestStationScheduleAndImages(stationId);
		}
	}

	/**
	 * Stops playback through PlayerService, then overlays every widget with the dead-widget
	 * container. Its text is the status title, and a tap on it opens FullScreenMessageActivity
	 * with the same status.
	 */
	private void onAppKilledBroadcast(Status status) {

		Intent stopPlaybackIntent = new Intent(mContext, PlayerService.class);
		stopPlaybackIntent.setAction("stop");
		mContext.startService(stopPlaybackIntent);

		Intent onClickIntent = new Intent(mContext, FullScreenMessageActivity.class);
		onClickIntent.putExtra("status", status);
		// Request code 0 with FLAG_UPDATE_CURRENT means one pending intent is reused and its
		// status extra is replaced each time this runs.
		PendingIntent onClickPendingIntent = PendingIntent.getActivity(mContext, 0, onClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		int[] appWidgetIds = getAppWidgetIds();

		for (int i = 0; i < appWidgetIds.length; i++) {
			int appWidgetId = appWidgetIds[i];
			RemoteViews views = RemoteViewsCompatFactory.getRemoteViews(mContext.getPackageName(),appWidgetId);
			views.setViewVisibility(R.id.dead_widget_container, View.VISIBLE);
			views.setOnClickPendingIntent(R.id.dead_widget_container, onClickPendingIntent);
			views.setTextViewText(R.id.warning_text, status.getTitle());
			mAppWidgetManagerCompat.updateAppWidget(appWidgetIds, views);
		}
	}
	
	/**
	 * The framework reports resizes here; only the minimum width is acted on, through the same
	 * onResize path used by onUpdate.
	 */
	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		mContext = context;
		setAppWidgetManager(appWidgetManager);
		mRemoteViewsUpdater = new RemoteViewsUpdater(mContext);
		Log.d(TAG, "onAppWidgetOptionsChanged");
		if(newOptions.containsKey(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH)) {
			onResize(appWidgetId, newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH));
		}
		
	}

	/**
	 * Builds the base views for one widget: it clears the refreshing flag, hides the refreshing
	 * container and lets RemoteViewsUpdater bind the station id. The views are pushed with a full
	 * update rather than the partial updates the other handlers use.
	 * checkForWidgetsWithoutStationId passes null here for widgets with no stored station.
	 */
	void updateAppWidget(int appWidgetId, String stationId) {
		Log.d(TAG, "widget received station id: " + stationId);
		
		RemoteViews views = RemoteViewsCompatFactory.getRemoteViews(mContext.getPackageName(),appWidgetId);
		
		Prefs prefs = new Prefs(mContext);
		prefs.edit().clearWidgetRefreshing(appWidgetId);
		mRemoteViewsUpdater.hideRefreshingContainer(views);
		
		mRemoteViewsUpdater.updateStationId(views, appWidgetId, stationId);

		mAppWidgetManagerCompat.updateAppWidget(appWidgetId, views);
	}

	/**
	 * Drops both stored keys for each removed widget and asks RemoteViewsCompatFactory to delete
	 * its views for that id, so the id no longer counts as bound in any handler.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Log.d(TAG, "onDeleted");
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			Prefs prefs = new Prefs(context);
			prefs.edit()
			.clearWidgetStationId(appWidgetIds[i])
			.commit();
			prefs.edit()
			.clearWidgetRefreshing(appWidgetIds[i])
			.commit();

			RemoteViewsCompatFactory.deleteRemoteViews(appWidgetIds[i]);
		}
	}

	/**
	 * super.onReceive dispatches the standard widget broadcasts to onUpdate, onDeleted and
	 * onAppWidgetOptionsChanged, so those run before the fields are set again below. Custom
	 * actions fall through to the chain that follows.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		mContext = context;
		setAppWidgetManager(AppWidgetManager.getInstance(mContext));
		mRemoteViewsUpdater = new RemoteViewsUpdater(mContext);
		
		String action = intent.getAction();
		Log.d(TAG, "" + action + ", " + intent);

		// Runs on every broadcast, so any widget that has no stored station yet is redrawn in its
		// unbound state before the action is handled.
		checkForWidgetsWithoutStationId();

		if (ACTION_UPDATE_NOW_NEXT.equals(action)){
			String stationId = intent.getStringExtra("stationId");
			onUpdateNowNext(stationId);
		} else if (ACTION_PLAYBACK_EVENT.equals(action)){
			String stationId = intent.getStringExtra("stationId");
			String playbackEvent = intent.getStringExtra(INTENT_KEY_PLAYBACK_EVENT);
			onPlaybackStateUpdate(stationId, playbackEvent);
		} else if (ACTION_IMAGE_LOADED.equals(action)){
			String stationId = intent.getStringExtra("stationId");
			String imageType = intent.getStringExtra(INTENT_KEY_IMAGE_TYPE);
			Bitmap image = intent.getParcelableExtra(INTENT_KEY_BITMAP);
			onImageUpdated(stationId, imageType, image);
		} else if (ACTION_BACKGROUND_IMAGES_LOADED.equals(action)){
			String stationId = intent.getStringExtra("stationId");
			Bitmap bitmapLeft = intent.getParcelableExtra(INTENT_KEY_BITMAP_BG_LEFT);
			Bitmap bitmapMiddle = intent.getParcelableExtra(INTENT_KEY_BITMAP_BG_MIDDLE);
			Bitmap bitmapRight = intent.getParcelableExtra(INTENT_KEY_BITMAP_BG_RIGHT);
			onBackgroundImageUpdated(stationId, bitmapLeft, bitmapMiddle, bitmapRight);
		} else if (ACTION_TRACK_PLAYING.equals(action)){
			String stationId = intent.getStringExtra("stationId");
			String trackTitle = intent.getStringExtra(INTENT_KEY_TRACK_TITLE);
			String trackArtist = intent.getStringExtra(INTENT_KEY_TRACK_ARTIST);
			boolean isTrackStopped = intent.getBooleanExtra(INTENT_KEY_TRACK_STOPPED, false);
			onNowPlayingTrackUpdated(stationId, trackTitle, trackArtist, isTrackStopped);
		} else if (ACTION_KILLED.equals(action)){
			Status status = intent.getParcelableExtra("status");
			onAppKilledBroadcast(status);
		} else if (ACTION_SHOW_REFRESH_OVERLAY.equals(action)){
			String stationId = intent.getStringExtra("stationId");
			onShowRefreshOverlay(stationId);
		} else if (ACTION_REFRESH.equals(action)) {
			String stationId = intent.getStringExtra("stationId");
			int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, Integer.MIN_VALUE);
			if (widgetHasStationId(appWidgetId)) {
				onRefresh(stationId);
			}
		} else if (ACTION_GO_TO_STATION.equals(action)){
			String stationId = intent.getStringExtra("stationId");
			int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, Integer.MIN_VALUE);
			if (widgetHasStationId(appWidgetId)) {
				Intent programmePageIntent = new Intent(mContext, ProgrammePageTabPagerActivity.class);
				programmePageIntent.putExtra("stationId", stationId);
				programmePageIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				programmePageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				programmePageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(programmePageIntent);
			}
		} else if ("action_play_event".equals(action)){
			String stationId = intent.getStringExtra("stationId");
			int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, Integer.MIN_VALUE);
			String playEvent = intent.getStringExtra("play_event");
			if (widgetHasStationId(appWidgetId)) {
				if("play".equals(playEvent)) {
					trackPlayClicked(stationId);
				}
				Intent playEventServiceIntent = new Intent(mContext, WidgetPlayService.class);
				playEventServiceIntent.setAction("action_play_event");
				playEventServiceIntent.putExtra("play_event", playEvent);
				playEventServiceIntent.putExtra("stationId", stationId);
				context.startService(playEventServiceIntent);
			}
		}
	}
	
	/**
	 * Sends one click event to StatsManager. The page name and action text come from string
	 * resources formatted with the station id, and the name is also the only label.
	 */
	private void trackPlayClicked(String stationId) {
		StatsManager statsManger = StatsManager.getInstance(mContext);
		String name = mContext.getString(R.string.radio_simulcast_page, stationId);
		String type = mContext.getString(R.string.action_click);
		String action = mContext.getString(R.string.widget_play_action, stationId);
		HashMap<String,String> labels = new HashMap<String,String>();
		labels.put("name", name);
		statsManger.trackUserAction(name, type, action, labels);
	}

	/**
	 * stationId must not be null, as equals is called on it. Each matching widget drops a pending
	 * refreshing state, gets new now/next text from the ScheduleController and is partially
	 * updated. The next boundary alarm is only set when at least one widget shows this station, so
	 * a station with no widget gets no further alarm from here.
	 */
	private void onUpdateNowNext(String stationId) {
		Log.d(TAG, "onUpdateNowNext: " + stationId);
		int[] appWidgetIds = getAppWidgetIds();
		
		Prefs prefs = new Prefs(mContext);
		ScheduleController scheduleController = new ScheduleController(mContext);
		boolean isAtLeastOneWidgetForStationId = false;
		
		for (int i = 0; i < appWidgetIds.length; i++) {
			int appWidgetId = appWidgetIds[i];
			String boundStationId = prefs.getWidgetStationId(appWidgetId);

			if (stationId.equals(boundStationId)) {
				RemoteViews views = RemoteViewsCompatFactory.getRemoteViews(mContext.getPackageName(), appWidgetId);
				isAtLeastOneWidgetForStationId = true;
				if(prefs.isWidgetRefreshing(appWidgetId)) {
					prefs.edit().clearWidgetRefreshing(appWidgetId);
					mRemoteViewsUpdater.hideRefreshingContainer(views);
				}
				mRemoteViewsUpdater.updateNowNext(views, stationId, scheduleController);
				mAppWidgetManagerCompat.partiallyUpdateAppWidget(appWidgetId, views);
			}
		}

		if(isAtLeastOneWidgetForStationId) {
			scheduleController.setAlarmForNextProgrammeBoundary(stationId);
		}
	}

	/**
	 * The raw event string is saved first through setWidgetLastPlaybackState and committed. Then
	 * every bound widget is redrawn: widgets on the reporting station get the mapped state and all
	 * others get IDLE, so only one station shows as playing. For example, PLAYING for station A
	 * with widgets on A and B leaves A playing and B idle, and a null stationId sets every widget
	 * to IDLE.
	 */
	private void onPlaybackStateUpdate(String stationId, String playbackEvent) {
		Log.d(TAG, "onPlaybackStateUpdate: " + stationId + ", " + playbackEvent);
		Prefs prefs = new Prefs(mContext);
		prefs.edit()
		.setWidgetLastPlaybackState(playbackEvent, stationId)
		.commit();

		PlaybackState state;
		if (IDLE.equals(playbackEvent)) {
			state = PlaybackState.IDLE;
		} else if(BUFFERING.equals(playbackEvent)) {
			state = PlaybackState.BUFFERING;
		} else if(PLAYING.equals(playbackEvent)) {
			state = PlaybackState.PLAYING;
		} else {
			state = PlaybackState.IDLE;
		}

		int[] appWidgetIds = getAppWidgetIds();
		for (int i = 0; i < appWidgetIds.length; i++) {
			int appWidgetId = appWidgetIds[i];
			String boundStationId = prefs.getWidgetStationId(appWidgetId);
			if (boundStationId != null) {

				RemoteViews views = RemoteViewsCompatFactory.getRemoteViews(mContext.getPackageName(), appWidgetId);

				if (stationId != null && stationId.equals(boundStationId)) {
					mRemoteViewsUpdater.updateViewsPlayback(views, boundStationId, appWidgetId, state);
				} else {
					mRemoteViewsUpdater.updateViewsPlayback(views, boundStationId, appWidgetId, PlaybackState.IDLE);
				}
				mAppWidgetManagerCompat.partiallyUpdateAppWidget(appWidgetId, views);
			}
		}
	}

	/**
	 * width is the widget's minimum width from the options bundle, in dp per AppWidgetManager. At
	 * 110 or more the text container is shown, and below that it is gone; for example, 109 leaves
	 * only the non-text views. Only the visibility change is pushed, as a partial update.
	 */
	private void onResize(int appWidgetId, int width) {
		Log.d(TAG, "onResize: " + width);
		
		RemoteViews views = RemoteViewsCompatFactory.getRemoteViews(mContext.getPackageName(), appWidgetId);

		if (width >= 110) {
			views.setViewVisibility(R.id.text_container, View.VISIBLE);
		} else {
			views.setViewVisibility(R.id.text_container, View.GONE);
		}

		mAppWidgetManagerCompat.partiallyUpdateAppWidget(appWidgetId, views);
	}
	
	/**
	 * Applies one bitmap to every widget on the station and leaves widgets on other stations
	 * untouched; stationId must not be null.
	 */
	private void onImageUpdated(String stationId, String imageType, Bitmap image) {
		Log.d(TAG, "onImageUpdated: " + stationId + ", " + imageType);
		int[] appWidgetIds = getAppWidgetIds();
		Prefs prefs = new Prefs(mContext);

		for (int i = 0; i < appWidgetIds.length; i++) {
			int appWidgetId = appWidgetIds[i];
			String boundStationId = prefs.getWidgetStationId(appWidgetId);

			if (stationId.equals(boundStationId)) {
				RemoteViews views = RemoteViewsCompatFactory.getRemoteViews(mContext.getPackageName(), appWidgetId);
				mRemoteViewsUpdater.updateImage(views, image, imageType);
				mAppWidgetManagerCompat.partiallyUpdateAppWidget(appWidgetId, views);
			}
		}
	}
	
	/**
	 * All three slices go into the same views object, so they are pushed to each matching widget
	 * in a single partial update.
	 */
	private void onBackgroundImageUpdated(String stationId, Bitmap bitmapLeft,  Bitmap bitmapMiddle, Bitmap bitmapRight) {
		Log.d(TAG, "onBackgroundImageUpdated: " + stationId);
		int[] appWidgetIds = getAppWidgetIds();
		Prefs prefs = new Prefs(mContext);

		for (int i = 0; i < appWidgetIds.length; i++) {
			int appWidgetId = appWidgetIds[i];
			String boundStationId = prefs.getWidgetStationId(appWidgetId);

			if (stationId.equals(boundStationId)) {
				RemoteViews views = RemoteViewsCompatFactory.getRemoteViews(mContext.getPackageName(), appWidgetId);
				mRemoteViewsUpdater.updateImage(views, bitmapLeft, IMAGE_BG_LEFT);
				mRemoteViewsUpdater.updateImage(views, bitmapMiddle, IMAGE_BG_MIDDLE);
				mRemoteViewsUpdater.updateImage(views, bitmapRight, IMAGE_BG_RIGHT);
				mAppWidgetManagerCompat.partiallyUpdateAppWidget(appWidgetId, views);
			}
		}
	}

	/**
	 * As with playback updates, widgets on the reporting station get the title and artist, while
	 * all other bound widgets have their track text cleared with nulls. A stopped track returns
	 * before anything is touched.
	 */
	private void onNowPlayingTrackUpdated(String stationId, String title, String artist, boolean isTrackStopped) {
		Log.d(TAG, "onNowPlayingTrackUpdated: " + stationId + ", " + title + ", " + artist + ", " + isTrackStopped);
		if(isTrackStopped) {
			return;
		}
		int[] appWidgetIds = getAppWidgetIds();
		Prefs prefs = new Prefs(mContext);

		for (int i = 0; i < appWidgetIds.length; i++) {
			int appWidgetId = appWidgetIds[i];
			String boundStationId = prefs.getWidgetStationId(appWidgetId);
			if (boundStationId != null) {

				RemoteViews views = RemoteViewsCompatFactory.getRemoteViews(mContext.getPackageName(), appWidgetId);

				if (stationId != null && stationId.equals(boundStationId)) {
					mRemoteViewsUpdater.updateTrack(views, title, artist);
				} else {
					mRemoteViewsUpdater.updateTrack(views, null, null);
				}
				mAppWidgetManagerCompat.partiallyUpdateAppWidget(appWidgetId, views);
			}
		}
	}

	/**
	 * For each widget on the station, makes the refresh control visible and the refreshing
	 * indicator gone, then commits a cleared refreshing flag.
	 */
	private void onShowRefreshOverlay(String stationId) {
		Log.d(TAG, "onShowRefreshOverlay " + mContext + ", " + stationId);
		int[] appWidgetIds = getAppWidgetIds();
		Prefs prefs = new Prefs(mContext);

		for (int i = 0; i < appWidgetIds.length; i++) {
			int appWidgetId = appWidgetIds[i];
			String boundStationId = prefs.getWidgetStationId(appWidgetId);
			if (boundStationId != null && stationId != null && stationId.equals(boundStationId)) {
				showRefreshContainer(appWidgetId);
				prefs.edit().clearWidgetRefreshing(appWidgetId).commit();
			}
		}
	}

	/**
	 * Marks each matching widget as refreshing before asking for data.
	 * requestStationScheduleAndImages runs once per matching widget, so two widgets on one station
	 * send the requests twice.
	 */
	private void onRefresh(String stationId) {
		Log.d(TAG, "onRefresh " + mContext + ", " + stationId);
		int[] appWidgetIds = getAppWidgetIds();
		Prefs prefs = new Prefs(mContext);

		for (int i = 0; i < appWidgetIds.length; i++) {
			int appWidgetId = appWidgetIds[i];
			String boundStationId = prefs.getWidgetStationId(appWidgetId);
			if (boundStationId != null && stationId != null && stationId.equals(boundStationId)) {
				showRefreshingContainer(appWidgetId);
				prefs.edit().setWidgetRefreshing(appWidgetId).commit();
				requestStationScheduleAndImages(stationId);
			}
		}
	}

	/**
	 * The two containers are toggled together so only one of refresh and refreshing is visible;
	 * showRefreshingContainer is the mirror image.
	 */
	private void showRefreshContainer(int appWidgetId) {
		Log.d(TAG, "showRefreshContainer: " + appWidgetId);

		RemoteViews views = RemoteViewsCompatFactory.getRemoteViews(mContext.getPackageName(), appWidgetId);

		views.setViewVisibility(R.id.widget_refresh_container, View.VISIBLE);
		views.setViewVisibility(R.id.widget_refreshing_container, View.GONE);

		mAppWidgetManagerCompat.partiallyUpdateAppWidget(appWidgetId, views);
	}

	private void showRefreshingContainer(int appWidgetId) {
		Log.d(TAG, "showRefreshingContainer: " + appWidgetId);

		RemoteViews views = RemoteViewsCompatFactory.getRemoteViews(mContext.getPackageName(), appWidgetId);

		views.setViewVisibility(R.id.widget_refresh_container, View.GONE);
		views.setViewVisibility(R.id.widget_refreshing_container, View.VISIBLE);

		mAppWidgetManagerCompat.partiallyUpdateAppWidget(appWidgetId, views);
	}

	/**
	 * Lists every widget instance of this provider class, bound or not.
	 */
	private int[] getAppWidgetIds() {
		ComponentName component = new ComponentName(mContext, MyRadioStationWidgetProvider.class);
		return mAppWidgetManagerCompat.getAppWidgetIds(component);
	}
	
	private Set<String> getStationIds() {
		int[] appWidgetIds = getAppWidgetIds();
		Set<String> stationIds = new HashSet<String>();
		Prefs prefs = new Prefs(mContext);

		for (int i = 0; i < appWidgetIds.length; i++) {
			final int appWidgetId = appWidgetIds[i];

			final String boundStationId = prefs.getWidgetStationId(appWidgetId);
			stationIds.add(boundStationId);
		}
		return stationIds;
	}

	
	/**
	 * Unbound widgets are passed to updateAppWidget with a null station id.
	 */
	private void checkForWidgetsWithoutStationId() {
		int[] appWidgetIds = getAppWidgetIds();
		Prefs prefs = new Prefs(mContext);

		for (int i = 0; i < appWidgetIds.length; i++) {
			int appWidgetId = appWidgetIds[i];

			if (!widgetHasStationId(appWidgetId, prefs)) {
				Log.d(TAG, "found widget without station id, appWidgetId: " + appWidgetId);
				updateAppWidget(appWidgetId, null);
			}
		}
	}

	private boolean widgetHasStationId(int appWidgetId) {
		Prefs prefs = new Prefs(mContext);
		return widgetHasStationId(appWidgetId, prefs);
	}

	/**
	 * A widget counts as bound exactly when Prefs returns a non-null station id for it.
	 */
	private boolean widgetHasStationId(int appWidgetId, Prefs prefs) {
		String stationId = prefs.getWidgetStationId(appWidgetId); 
		return (stationId != null);
	}

	/**
	 * Does nothing for a null id. Otherwise it asks ScheduleController for the day's schedule and
	 * starts ImageLoadingService four times, with one action each for the background, logo, play
	 * button and pause button, all tagged with the station id.
	 */
	private void requestStationScheduleAndImages(String stationId) {
		if(stationId != null) {

			ScheduleController scheduleController = new ScheduleController(mContext);
			scheduleController.getDailySchedule(stationId);

			Intent bg_intent = new Intent(mContext, ImageLoadingService.class);
			bg_intent.setAction("get_bg_image");
			bg_intent.putExtra("stationId", stationId);
			mContext.startService(bg_intent);

			Intent logo_intent = new Intent(mContext, ImageLoadingService.class);
			logo_intent.setAction("get_station_logo");
			logo_intent.putExtra("stationId", stationId);
			mContext.startService(logo_intent);

			Intent play_button_intent = new Intent(mContext, ImageLoadingService.class);
			play_button_intent.setAction("get_play_button_image");
			play_button_intent.putExtra("stationId", stationId);
			mContext.startService(play_button_intent);

			Intent pause_button_intent = new Intent(mContext, ImageLoadingService.class);
			pause_button_intent.setAction("get_pause_button_image");
			pause_button_intent.putExtra("stationId", stationId);
			mContext.startService(pause_button_intent);

		}
	}


}
