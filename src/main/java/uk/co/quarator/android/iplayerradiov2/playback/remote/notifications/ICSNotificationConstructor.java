/*
 * Builds playback notifications with NotificationCompat for live, on-demand, podcast and
 * now-playing track content. Each get*Builder method starts from createBaseBuilder, which sets the
 * channel, close action, accent colour, tap intent, icon and timestamp. It then adds one
 * play/pause action chosen from the playback state and mode, and fills in the title, text and
 * ticker. The construct* methods build those builders and pass on only text, state and time.
 * JellyBeanNotificationConstructor calls the public get*Builder methods and adds custom views on
 * top.
 */
package uk.co.quarator.android.iplayerradiov2.playback.remote.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationCompat.Builder;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.playback.service.PlayerService;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;
import uk.co.quarator.android.media.PlaybackState;

public final class ICSNotificationConstructor implements NotificationConstructor {

	/**
	 * Source of resources, strings and PendingIntents for every builder this class creates.
	 */
	Context context;
	private int accentColour;

	public ICSNotificationConstructor(Context context) {
		this.context = context;
		// Read once here and applied by setColor to every base builder.
		this.accentColour = this.context.getResources().getColor(R.color.pink);
	}

	@Override
	public Notification constructLiveNotification(BitmapHolder stationImage, BitmapHolder programmeImage, String station, String programme, String artist, PlaybackState state, long nowPlayingUpdateTime) {
		return getLiveNotificationBuilder(station, programme, artist, state, nowPlayingUpdateTime).build();
	}

	/**
	 * Title is the station, and the text joins programme and artist, so "P" and "A" give "P - A".
	 * The ticker joins station and programme. Ongoing keeps the notification from being swiped
	 * away while it is shown.
	 */
	public Builder getLiveNotificationBuilder(String station, String programme, String artist, PlaybackState state, long nowPlayingUpdateTime) {
		Builder liveBuilder = createBaseBuilder(nowPlayingUpdateTime);
		addPlayPauseAction(state, liveBuilder, BroadcastMode.LIVE);
		liveBuilder.setContentTitle(station);
		liveBuilder.setContentText(hyphenConcat(programme, artist));
		liveBuilder.setTicker(hyphenConcat(station, programme));
		liveBuilder.setOngoing(true);
		return liveBuilder;
	}

	@Override
	public Notification constructOnDemandNotification(BitmapHolder stationImage, BitmapHolder programmeBrandImage, String episode, String programme, boolean hasNext, boolean hasPrev, PlaybackState state, long nowPlayingUpdateTime) {
		return getOnDemandNotificationBuilder(episode, programme, state, nowPlayingUpdateTime).build();
	}

	public Builder getOnDemandNotificationBuilder(String episode, String programme, PlaybackState state, long nowPlayingUpdateTime) {
		Builder onDemandBuilder = createBaseBuilder(nowPlayingUpdateTime);
		addPlayPauseAction(state, onDemandBuilder, BroadcastMode.ON_DEMAND);
		onDemandBuilder.setContentTitle(episode);
		onDemandBuilder.setContentText(programme);
		onDemandBuilder.setTicker(hyphenConcat(episode, programme));
		onDemandBuilder.setOngoing(true);
		return onDemandBuilder;
	}

	@Override
	public Notification constructPodcastNotification(BitmapHolder stationImage, BitmapHolder programmeBrandImage, String episode, String programme, boolean hasNext, boolean hasPrev, PlaybackState state, long nowPlayingUpdateTime) {
		return getPodcastNotificationBuilder(episode, programme, state, nowPlayingUpdateTime).build();
	}

	public Builder getPodcastNotificationBuilder(String episode, String programme, PlaybackState state, long nowPlayingUpdateTime) {
		Builder podcastBuilder = createBaseBuilder(nowPlayingUpdateTime);
		addPlayPauseAction(state, podcastBuilder, BroadcastMode.PODCAST);
		podcastBuilder.setContentTitle(episode);
		podcastBuilder.setContentText(programme);
		podcastBuilder.setTicker(hyphenConcat(episode, programme));
		podcastBuilder.setOngoing(true);
		return podcastBuilder;
	}
	
	@Override
	public Notification constructTrackNowPlayingNotification(BitmapHolder stationImage, BitmapHolder programmeImage, String station, String track, PlaybackState state, long nowPlayingUpdateTime) {
		return getTrackNowPlayingNotificationBuilder(station, track, state, nowPlayingUpdateTime).build();
	}
	
	/**
	 * Uses BroadcastMode.LIVE, so a playing track shows stop rather than pause. Title and text are
	 * the reverse of the live layout: the track is the title and the station is the text.
	 */
	public Builder getTrackNowPlayingNotificationBuilder(String station, String track, PlaybackState state, long nowPlayingUpdateTime) {
		NotificationCompat.Builder trackBuilder = createBaseBuilder(nowPlayingUpdateTime);
		addPlayPauseAction(state, trackBuilder, BroadcastMode.LIVE);
		trackBuilder.setContentTitle(track);
		trackBuilder.setContentText(station);
		trackBuilder.setTicker(hyphenConcat(station, track));
		trackBuilder.setOngoing(true);
		
		return trackBuilder;
	}

	/**
	 * Runs channel creation through NotificationBuilderCompat on every call, always with the id
	 * "playbackChannel". Keeping that id fixed means each new notification goes to the same
	 * channel.
	 */
	private Builder createBaseBuilder(long nowPlayingUpdateTime) {
		final String name = context.getResources().getString(R.string.playback_notifications);
		Builder builder = new NotificationBuilderCompat().createCompatBuilder(context, "playbackChannel", name);
		// Added before addPlayPauseAction runs, so Close is always the first action and play/pause
		// the second.
		builder.addAction(R.drawable.ic_notification_close, "Close", getClosePendingIntent());
		// Public visibility shows the full notification content on the lock screen.
		builder.setVisibility(Notification.VISIBILITY_PUBLIC);
		builder.setColor(accentColour);
		builder.setContentIntent(createMainActivityPendingIntent());
		builder.setSmallIcon(R.drawable.ic_stat_notify_iplayer_radio);
		// The notification shows the time the now-playing data was updated instead of the time it
		// was posted.
		builder.setWhen(nowPlayingUpdateTime);

		return builder;
	}

	private PendingIntent createMainActivityPendingIntent() {
		Intent i = MainActivity.fullScreenPlayerIntent(context);
		// FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent and replaces its extras
		// with those of the new intent.
		return PendingIntent.getActivity(context.getApplicationContext(), 101, i, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private void addPlayPauseAction(PlaybackState state, Builder builder, BroadcastMode mode) {
		PendingIntent playPauseButtonIntent = getPlayPausePendingIntent();
		// PLAYING and BUFFERING both count as active and get the pause or stop action. Any other
		// state, null included, gets the play action. Both actions fire the same play/pause
		// intent.
		if (state == PlaybackState.PLAYING || state == PlaybackState.BUFFERING) {
			builder.addAction(getPauseIcon(mode), getPauseTitle(mode), playPauseButtonIntent);
		} else {
			builder.addAction(R.drawable.ic_notification_play, getPlayActionString(), playPauseButtonIntent);
		}
	}

	private PendingIntent getPlayPausePendingIntent() {
		Intent playPauseIntent = PlayerService.createPlayPauseIntentWithMsiCheck(context);
		// FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent before it creates a new
		// one.
		return PendingIntent.getService(context, 101, playPauseIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	private PendingIntent getClosePendingIntent() {
		Intent closeIntent = PlayerService.createCloseNotificationIntent(context);
		return PendingIntent.getService(context, 101, closeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	private int getPauseIcon(BroadcastMode mode) {
		// LIVE maps to the stop icon; ON_DEMAND and PODCAST map to pause.
		return mode == BroadcastMode.LIVE ? R.drawable.ic_notification_stop : R.drawable.ic_notification_pause;
	}

	private String getPauseTitle(BroadcastMode mode) {
		return mode == BroadcastMode.LIVE ? context.getString(R.string.notification_stop) : context.getString(R.string.notification_pause);
	}
	
	private String getPlayActionString() {
		return context.getString(R.string.notification_play_action);
	}

	/**
	 * Joins two optional strings with " - ", for example ("X", "Y") gives "X - Y". If one is null
	 * the other is returned alone, and if both are null the result is null. It is also used for
	 * station/programme and episode/programme pairs, whatever the parameter names say.
	 */
	private String hyphenConcat(String programme, String artist) {
		if (programme == null && artist == null) {
			return null;
		} else if (programme == null) {
			return artist;
		} else if (artist == null) {
			return programme;
		} else {
			return programme + " - " + artist;
		}
	}
}
