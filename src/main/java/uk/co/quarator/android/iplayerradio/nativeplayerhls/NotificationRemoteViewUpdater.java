/*
 * Builds the RemoteViews for the playback notification in a compact or expanded layout.
 * setupRemoteViews creates a new RemoteViews on each call and fills it in four steps: text lines
 * from the playable, episode and track; the thumbnail; the play/pause/progress state; and click
 * PendingIntents that send actions to PlayerService. On-demand and live content differ in which
 * text is shown and whether the playing button offers pause or stop. The playable's metadata must
 * not be null, because both the text step and the action step read it without a check.
 */
package uk.co.quarator.android.iplayerradio.nativeplayerhls;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.mediaplayer.PlaybackState;
import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradio.model.Track;

public class NotificationRemoteViewUpdater {

    private static final String EXPANDED = "expanded";
    private static final String UNEXPANDED = "unexpanded";

    Context mContext;

    public NotificationRemoteViewUpdater(Context context) {
        this.mContext = context;
    }

    /**
     * episode, track and both bitmaps may be null; each step falls back at its own branch.
     */
    public RemoteViews setupRemoteViews(boolean expanded, Playable dataSource, Episode episode, Track track, PlaybackState playbackState, Bitmap defaultNotificationIcon, Bitmap nowTrackBitmap) {
        RemoteViews remoteViews;
        if (expanded) {
            remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.notification_playback_expanded);
        } else {
            remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.notification_playback);
        }

        setupRemoteViewsText(remoteViews, expanded, dataSource, episode, track);

        setupRemoteViewsBitmap(remoteViews, track, defaultNotificationIcon, nowTrackBitmap);

        setupRemoteViewsActions(remoteViews, dataSource, playbackState);

        setupRemoteViewsPendingIntents(remoteViews, expanded);

        return remoteViews;
    }

    private void setupRemoteViewsText(RemoteViews remoteViews, boolean expanded, Playable dataSource, Episode episode, Track track) {
        String title = dataSource.getTitle();
        remoteViews.setTextViewText(R.id.title, title);

        if (dataSource.getMetaData().isOnDemand()) {
            String subTitle = dataSource.getSubTitle();

            if (expanded) {
                // Visibility is set in both the on-demand and live branches because the expanded
                // layout holds line1, line2 and double_line together, and each content type must
                // hide the views the other one uses.
                remoteViews.setViewVisibility(R.id.line1, View.GONE);
                remoteViews.setViewVisibility(R.id.line2, View.GONE);
                remoteViews.setViewVisibility(R.id.double_line, View.VISIBLE);
                remoteViews.setTextViewText(R.id.double_line, subTitle);
            } else {
                remoteViews.setTextViewText(R.id.line1, subTitle);
            }
        } else {
            // Live lines start empty and take the episode title and subtitle when a title exists.
            // A playing track with info then replaces them with its title and artist, so the track
            // wins over the episode.
            String line1 = "";
            String line2 = "";

            if (episode != null && episode.getTitle() != null) {
                line1 = episode.getTitle();
                line2 = episode.getSubTitle();
            }
            if (track != null && track.isPlaying() && track.hasTrackInfo()) {
                line1 = track.getTitle();
                line2 = track.getArtist();
            }

            if (expanded) {
                remoteViews.setViewVisibility(R.id.line1, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.line2, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.double_line, View.GONE);
                remoteViews.setTextViewText(R.id.line1, line1);
                remoteViews.setTextViewText(R.id.line2, line2);
            } else {
                // In the compact layout only line1 is filled.
                remoteViews.setTextViewText(R.id.line1, line1);
            }
        }
    }

    private void setupRemoteViewsBitmap(RemoteViews remoteViews, Track track, Bitmap defaultNotificationIcon, Bitmap nowTrackBitmap) {
        // Order of choice: the now-playing track image, but only while that track is playing; then
        // the default icon; then the bundled placeholder drawable.
        if (track != null && track.isPlaying() && nowTrackBitmap != null) {
            remoteViews.setImageViewBitmap(R.id.thumbnail, nowTrackBitmap);
        } else if (defaultNotificationIcon != null) {
            remoteViews.setImageViewBitmap(R.id.thumbnail, defaultNotificationIcon);
        } else {
            remoteViews.setImageViewResource(R.id.thumbnail, R.drawable.img_placeholder);
        }
    }

    private void setupRemoteViewsActions(RemoteViews remoteViews, Playable dataSource, PlaybackState playbackState) {
        // Any state other than PLAYING or BUFFERING shows the play icon, and buffering replaces
        // the button with the progress view.
        if (playbackState == PlaybackState.PLAYING) {
            if (dataSource.getMetaData().isOnDemand()) {
                remoteViews.setImageViewResource(R.id.play_pause, R.drawable.ic_pause);
            } else {
                remoteViews.setImageViewResource(R.id.play_pause, R.drawable.ic_stop);
            }
            remoteViews.setViewVisibility(R.id.play_pause, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.progress, View.GONE);
        } else if (playbackState == PlaybackState.BUFFERING) {
            remoteViews.setViewVisibility(R.id.play_pause, View.GONE);
            remoteViews.setViewVisibility(R.id.progress, View.VISIBLE);
        } else {
            remoteViews.setImageViewResource(R.id.play_pause, R.drawable.ic_play);
            remoteViews.setViewVisibility(R.id.play_pause, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.progress, View.GONE);
        }
    }

    private void setupRemoteViewsPendingIntents(RemoteViews remoteViews, boolean expanded) {
        Uri expandedUri;
        if (expanded) {
            // The data URI differs between layouts, and PendingIntent matching compares intent
            // data. So expanded and compact views get separate PendingIntents even though both use
            // request code 0, and FLAG_CANCEL_CURRENT replaces only the earlier one for the same
            // layout and action.
            expandedUri = Uri.parse(EXPANDED);
        } else {
            expandedUri = Uri.parse(UNEXPANDED);
        }

        Intent stopPlaybackAndForegroundedServiceIntent = new Intent(mContext, PlayerService.class);
        stopPlaybackAndForegroundedServiceIntent.setAction("stop_playback_and_foregrounded_service");
        stopPlaybackAndForegroundedServiceIntent.setData(expandedUri);
        PendingIntent stopPlaybackAndForegroundedServicePendingIntent = PendingIntent
          .getService(mContext, 0, stopPlaybackAndForegroundedServiceIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent playPauseIntent = new Intent(mContext, PlayerService.class);
        playPauseIntent.setAction("play_pause");
        playPauseIntent.setData(expandedUri);
        PendingIntent playPausePendingIntent = PendingIntent.getService(mContext, 0, playPauseIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        remoteViews.setOnClickPendingIntent(R.id.end, stopPlaybackAndForegroundedServicePendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.play_pause_container, playPausePendingIntent);
    }

}
