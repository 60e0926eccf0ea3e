/*
 * Fills a station widget's RemoteViews with click actions, now/next programme text,
 * play/pause/loading state, images and the current track line. updateStationId wires every click
 * target and, when a station is set, fills now/next once from ScheduleController.
 * updateViewsPlayback later swaps the play/pause action so its "play_event" extra matches the
 * PlaybackState. No method here calls AppWidgetManager to push the views; each one only changes
 * the RemoteViews passed in. The constructor's context is used to build intents and pending
 * intents and to load strings.
 */
package uk.co.quarator.android.iplayerradio.widget.myradiostation;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.mediaplayer.PlaybackState;
import uk.co.quarator.android.iplayerradio.model.schedule.Schedule;
import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradio.widget.schedule.ScheduleController;

public class RemoteViewsUpdater {

	private static final String TAG = RemoteViewsUpdater.class.getName();
	/**
	 * Package-private. It is read by the intent, PendingIntent and string calls below.
	 */
	Context mContext;

	public RemoteViewsUpdater(Context context) {
		mContext = context;
	}

	// Updates the station ID of the remoteView
	public void updateStationId(RemoteViews views, int appWidgetId, String stationId) {
		// The reconfigure container always opens the configuration activity. With a null
		// stationId, that container is made visible and nothing else is wired.
		Intent configureIntent = new Intent(mContext, MyRadioStationConfigurationActivity.class);
		// Setting the data to the widget id makes each widget's intent distinct, for example "7"
		// for widget 7. PendingIntent matching compares data but not extras, so without this all
		// widgets would share one request-code-0 PendingIntent and overwrite each other's extras.
		configureIntent.setData(Uri.parse("" + appWidgetId));
		configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		PendingIntent pendingConfigureIntent = PendingIntent.getActivity(mContext, 0, configureIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_reconfigure_container, pendingConfigureIntent);
		if (stationId != null) {
			// Hide widget_reconfigure layout.
			views.setViewVisibility(R.id.widget_reconfigure_container, View.GONE);

			// widget_refresh event
			Intent refreshWidgetIntent = new Intent(mContext, MyRadioStationWidgetProvider.class);
			refreshWidgetIntent.setAction("uk.co.quarator.android.iplayerradio.widget.myradiostation.action.REFRESH");
			// Station id plus widget id keeps intents apart per station and per widget, for
			// example "abc" and 7 give "abc7". The play/pause intent in updateViewsPlayback uses
			// the same scheme.
			refreshWidgetIntent.setData(Uri.parse(stationId + appWidgetId));
			refreshWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			refreshWidgetIntent.putExtra("stationId", stationId);
			PendingIntent refreshIntent = 
					PendingIntent.getBroadcast(mContext, 0, refreshWidgetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.widget_refresh_container, refreshIntent);

			// go_to_station event
			Intent goToStationIntent = new Intent(mContext, MyRadioStationWidgetProvider.class);
			goToStationIntent.setAction("go_to_station");
			goToStationIntent.setData(Uri.parse(stationId + appWidgetId));
			goToStationIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			goToStationIntent.putExtra("stationId", stationId);
			// Flags 0 means that if a matching PendingIntent already exists, it is reused with the
			// extras it already has.
			PendingIntent switchToStationIntent = PendingIntent.getBroadcast(mContext, 0, goToStationIntent, 0);
			views.setOnClickPendingIntent(R.id.text_container, switchToStationIntent);

			// Play/Pause event
			Intent playEventIntent = new Intent(mContext, MyRadioStationWidgetProvider.class);
			playEventIntent.setAction("action_play_event");
			// The initial action always asks to "play". updateViewsPlayback replaces this
			// PendingIntent once the playback state is known.
			playEventIntent.putExtra("play_event", "play");
			playEventIntent.setData(Uri.parse(stationId + appWidgetId));
			playEventIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			playEventIntent.putExtra("stationId", stationId);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, playEventIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.play_pause_container, pendingIntent);
			
			// Initial update the now playing and next sections
			ScheduleController scheduleController = new ScheduleController(mContext);
			// Index 0 is read as the current programme and index 1 as the next one.
			Schedule.ScheduleEntry[] scheduleEntries = scheduleController.getNowNextEpisodes(stationId);
			updateNowNextViews(views, scheduleEntries);
		} else {
			// Show widget_reconfigure layout.
			views.setViewVisibility(R.id.widget_reconfigure_container, View.VISIBLE);
		}		
	}

	// Update the now/next sections, or request a refresh when there is no schedule data
	public void updateNowNext(RemoteViews views, String stationId, ScheduleController scheduleController) {
		// A null stationId leaves the views untouched.
		Log.d(TAG, "updateNowNext: " + stationId);

		if (stationId != null) {
			Schedule.ScheduleEntry[] scheduleEntries = scheduleController.getNowNextEpisodes(stationId);

			// Reads indexes 0 and 1, so the array must have at least two slots. Only when both are
			// null is a refresh requested, and the views keep their old text.
			if (scheduleEntries[0] == null && scheduleEntries[1] == null) {
				// No schedule data available, request a refresh
				scheduleController.sendRequireRefreshBroadcast(stationId);
			} else {
				updateNowNextViews(views, scheduleEntries);
			}
		}
	}

	// Update the playback section of the remoteviews (Play/Pause/Loading)
	public void updateViewsPlayback(RemoteViews views, String stationId, int appWidgetId, PlaybackState newPlaybackState) {
		Log.d(TAG, "updateViewsPlayback: " + stationId + ", " + newPlaybackState);

		// The intent is built before the switch so that each case can set the "play_event" extra.
		Intent playPauseIntent = new Intent(mContext, MyRadioStationWidgetProvider.class);
		playPauseIntent.setAction("action_play_event");

		// PLAYING and BUFFERING make a tap send "stop", and IDLE makes it send "play". A state
		// with no case here adds no "play_event" extra.
		switch (newPlaybackState) {
		case PLAYING:
			views.setViewVisibility(R.id.play, View.GONE);
			views.setViewVisibility(R.id.pause, View.VISIBLE);
			views.setViewVisibility(R.id.progress, View.GONE);
			// RemoteViews.setContentDescription needs API 15, so older devices keep whatever
			// description they had.
			if (Build.VERSION.SDK_INT >= 15) {
				views.setContentDescription(R.id.play_pause_container, mContext.getString(R.string.widget_pause_content_description));
			}
			playPauseIntent.putExtra("play_event", "stop");
			break;
		// Shows the spinner in place of both buttons. The content description is left unchanged.
		case BUFFERING:
			views.setViewVisibility(R.id.play, View.GONE);
			views.setViewVisibility(R.id.pause, View.GONE);
			views.setViewVisibility(R.id.progress, View.VISIBLE);
			playPauseIntent.putExtra("play_event", "stop");
			break;
		case IDLE:
			views.setViewVisibility(R.id.play, View.VISIBLE);
			views.setViewVisibility(R.id.pause, View.GONE);
			views.setViewVisibility(R.id.progress, View.GONE);
			// Idle also switches back from the now-playing track line that updateTrack shows to
			// the next-programme section.
			views.setViewVisibility(R.id.now_playing_section, View.GONE);
			views.setViewVisibility(R.id.next_section, View.VISIBLE);
			if (Build.VERSION.SDK_INT >= 15) {
				views.setContentDescription(R.id.play_pause_container, mContext.getString(R.string.widget_play_content_description));
			}
			playPauseIntent.putExtra("play_event", "play");
			break;
		}

		// Same component, action and data as the play intent from updateStationId. With
		// FLAG_UPDATE_CURRENT, that existing PendingIntent gets the new extras instead of a second
		// one being created.
		playPauseIntent.setData(Uri.parse(stationId + appWidgetId));
		playPauseIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		playPauseIntent.putExtra("stationId", stationId);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.play_pause_container, pendingIntent);
	}

	// Update the next/now views with episode title, start/end time and subtitle
	@SuppressLint("SimpleDateFormat")
	private void updateNowNextViews(RemoteViews views, Schedule.ScheduleEntry[] scheduleEntries) {
		// An entry counts only if both the entry and its episode are non-null. A missing side
		// keeps whatever text it showed before.
		boolean nowExists = scheduleEntries[0] != null && scheduleEntries[0].getEpisode() != null;
		boolean nextExists = scheduleEntries[1] != null && scheduleEntries[1].getEpisode() != null;

		if (nowExists) {
			// 24-hour times in the device's default locale and time zone, for example "14:05 -
			// 15:00".
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
			String nowTitle = scheduleEntries[0].getEpisode().getTitle();
			String nowSubtitle = scheduleEntries[0].getEpisode().getSubTitle();
			String nowStartTime = formatter.format(scheduleEntries[0].getStart());
			String nowEndTime = formatter.format(scheduleEntries[0].getEnd());

			views.setTextViewText(R.id.now_title, nowTitle);
			views.setTextViewText(R.id.now_times, nowStartTime + " - " + nowEndTime);
			views.setTextViewText(R.id.now_subtitle, nowSubtitle);
		}	

		// The next programme shows only its title and subtitle, with no times.
		if (nextExists) {
			String nextTitle = scheduleEntries[1].getEpisode().getTitle();
			String nextSubtitle = scheduleEntries[1].getEpisode().getSubTitle();

			views.setTextViewText(R.id.next_programme_title, nextTitle);
			views.setTextViewText(R.id.next_programme_subtitle, nextSubtitle);
		}	
	}

	// Update images in remoteviews
	public void updateImage(RemoteViews views, Bitmap image, String imageType) {
		// Null marks "no match", so an unrecognised imageType changes nothing.
		Integer drawableViewId = null;
		if ("image_logo".equals(imageType)) {
			drawableViewId = R.id.icon;
		} else if ("image_bg_left".equals(imageType)) {
			drawableViewId = R.id.widget_background_left;
		} else if ("image_bg_middle".equals(imageType)) {
			drawableViewId = R.id.widget_background_middle;
		} else if ("image_bg_right".equals(imageType)) {
			drawableViewId = R.id.widget_background_right;
		} else if ("image_play_button".equals(imageType)) {
			drawableViewId = R.id.play;
		} else if ("image_pause_button".equals(imageType)) {
			drawableViewId = R.id.pause;
		}

		if (drawableViewId != null) {
			views.setImageViewBitmap(drawableViewId, image);
		}
	}

	// Updates the track name section
	public void updateTrack(RemoteViews views, String name, String artist) {
		// Only a track with both name and artist switches to the now-playing section. Otherwise
		// the section visibility is left as it was.
		if (name != null && artist != null) {
			views.setViewVisibility(R.id.now_playing_section, View.VISIBLE);
			views.setViewVisibility(R.id.next_section, View.GONE);
		}

		if (name == null) {
			name = "";
		}
		// For example, "Song" and "Band" give "Song - Band". A null or empty artist gives "Song",
		// and a null name with artist "Band" gives " - Band".
		String stationName = artist != null && !artist.isEmpty() ? name + " - " + artist : name;
		views.setTextViewText(R.id.now_playing_track, stationName);
	}

	// Hide the refreshing container of the remoteviews
	public void hideRefreshingContainer(RemoteViews views) {
		Log.d(TAG, "hideRefreshingContainer");
		// Both the refreshing and the refresh containers are hidden.
		views.setViewVisibility(R.id.widget_refreshing_container, View.GONE);
		views.setViewVisibility(R.id.widget_refresh_container, View.GONE);
	}
}
