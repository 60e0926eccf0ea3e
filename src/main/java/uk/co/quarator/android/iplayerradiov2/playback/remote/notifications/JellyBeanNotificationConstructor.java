/*
 * Builds Jelly Bean and later notifications by adding custom RemoteViews to the ICS builders. Each
 * construct method first sets up a new NotificationRemoteViewsBuilder with the playback state,
 * text and images. It then takes the matching builder from the wrapped ICSNotificationConstructor
 * for channel, actions and text, and sets the contracted view as the content. After build() it
 * assigns the expanded view to bigContentView, a field of the built Notification that can only be
 * set at that point. If the station image is null, a default image is used instead.
 */
package uk.co.quarator.android.iplayerradiov2.playback.remote.notifications;

import static android.os.Build.VERSION_CODES.JELLY_BEAN;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat.Builder;
import android.widget.RemoteViews;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.media.PlaybackState;

@TargetApi(JELLY_BEAN)
public final class JellyBeanNotificationConstructor implements NotificationConstructor {

	private final Context context;
	/**
	 * Supplies the base builder with actions, text and channel, so both classes produce the same
	 * actions and metadata.
	 */
	private final ICSNotificationConstructor icsNotificationConstructor;

	public JellyBeanNotificationConstructor(Context context) {
		this.context = context;
		this.icsNotificationConstructor = new ICSNotificationConstructor(this.context);
	}

	@Override
	public Notification constructLiveNotification(BitmapHolder stationImage, BitmapHolder programmeBrandImage, String station, String programme, String artist, PlaybackState state, long nowPlayingUpdateTime) {
		NotificationRemoteViewsBuilder liveNotification = createRemoteViewsBuilder(state);
		liveNotification.setLive(station, programme, artist);
		// The station image falls back to the default when null. The programme image is passed on
		// as given, null included.
		if (stationImage != null) {
			liveNotification.setStationImage(stationImage);
		} else {
			liveNotification.setDefaultImage();
		}
		liveNotification.setProgrammeImage(programmeBrandImage);

		Builder liveBuilder = icsNotificationConstructor.getLiveNotificationBuilder(station, programme, artist, state, nowPlayingUpdateTime);
		RemoteViews remoteViews = liveNotification.buildContracted();
		liveBuilder.setContent(remoteViews);
		Notification notification = liveBuilder.build();
		// Only the live notification does this: when IDLE, the contracted view is reused as the
		// big view, so expanding shows nothing extra.
		if (state != PlaybackState.IDLE) {
			notification.bigContentView = liveNotification.buildExpanded();
		} else {
			notification.bigContentView = remoteViews; // Collapse on idle
		}
		return notification;
	}

	@Override
	public Notification constructOnDemandNotification(BitmapHolder stationImage, BitmapHolder programmeBrandImage, String episode, String programme, boolean hasNext, boolean hasPrev, PlaybackState state, long nowPlayingUpdateTime) {
		NotificationRemoteViewsBuilder onDemandNotification = createRemoteViewsBuilder(state);
		onDemandNotification.setOnDemand(episode, programme);
		if (stationImage != null) {
			onDemandNotification.setStationImage(stationImage);
		} else {
			onDemandNotification.setDefaultImage();
		}
		onDemandNotification.setProgrammeImage(programmeBrandImage);
		// Only on-demand and podcast notifications carry the next/previous availability.
		onDemandNotification.setNextAndPreviousState(hasNext, hasPrev);

		Builder onDemandBuilder = icsNotificationConstructor.getOnDemandNotificationBuilder(episode, programme, state, nowPlayingUpdateTime);
		onDemandBuilder.setContent(onDemandNotification.buildContracted());
		Notification notification = onDemandBuilder.build();
		notification.bigContentView = onDemandNotification.buildExpanded();
		return notification;
	}

	@Override
	public Notification constructPodcastNotification(BitmapHolder stationImage, BitmapHolder programmeBrandImage, String episode, String programme, boolean hasNext, boolean hasPrev, PlaybackState state, long nowPlayingUpdateTime) {
		NotificationRemoteViewsBuilder podcastNotification = createRemoteViewsBuilder(state);
		podcastNotification.setPodcast(episode, programme);
		if (stationImage != null) {
			podcastNotification.setStationImage(stationImage);
		} else {
			podcastNotification.setDefaultImage();
		}
		// Podcasts put the brand image in the podcast slot instead of the programme slot.
		podcastNotification.setPodcastImage(programmeBrandImage);
		podcastNotification.setNextAndPreviousState(hasNext, hasPrev);

		Builder podcastBuilder = icsNotificationConstructor.getPodcastNotificationBuilder(episode, programme, state, nowPlayingUpdateTime);
		podcastBuilder.setContent(podcastNotification.buildContracted());
		Notification notification = podcastBuilder.build();
		notification.bigContentView = podcastNotification.buildExpanded();
		return notification;
	}
	
	@Override
	public Notification constructTrackNowPlayingNotification(BitmapHolder stationImage, BitmapHolder programmeImage, String station, String track, PlaybackState state, long nowPlayingUpdateTime) {
		NotificationRemoteViewsBuilder trackNowPlayingNotification = createRemoteViewsBuilder(state);
		trackNowPlayingNotification.setTrackNowPlaying(station, track);
		
		if (stationImage != null) {
			// For tracks, the station image goes into the track image slot.
			trackNowPlayingNotification.setTrackImage(stationImage);
		} else {
			trackNowPlayingNotification.setDefaultImage();
		}
		trackNowPlayingNotification.setProgrammeImage(programmeImage);
		
		Builder trackBuilder = icsNotificationConstructor.getTrackNowPlayingNotificationBuilder(station, track, state, nowPlayingUpdateTime);
		trackBuilder.setContent(trackNowPlayingNotification.buildContracted());
		Notification notification = trackBuilder.build();
		notification.bigContentView = trackNowPlayingNotification.buildExpanded();
		
		return notification;
	}

	private NotificationRemoteViewsBuilder createRemoteViewsBuilder(PlaybackState playbackState) {
		// A fresh builder is made for each notification, so no state carries over, and the
		// playback state is set before any content.
		final NotificationRemoteViewsBuilder notificationBuilder = new NotificationRemoteViewsBuilder(context);
		notificationBuilder.setPlaybackState(playbackState);
		return notificationBuilder;
	}
}
