/*
 * Builds the RemoteViews for the playback notification from text, images, playback state and
 * broadcast mode that callers store through the setters first. buildContracted and buildExpanded
 * both start from buildInitialContractedArea, which inflates a layout and fills line1, line2, the
 * top-left image and the close button. They then show, hide and wire the play/pause, seek and
 * programme or podcast image views to suit the mode. Each button gets a PendingIntent for
 * PlayerService whose data URI joins an "expanded" or "unexpanded" base with an action name.
 * setPlaybackState must be called before either build method, because play/pause setup switches on
 * that state.
 */
package uk.co.quarator.android.iplayerradiov2.playback.remote.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.playback.remote.RemoteViewsUtil;
import uk.co.quarator.android.iplayerradiov2.playback.service.PlayerService;
import uk.co.quarator.android.media.PlaybackState;

public final class NotificationRemoteViewsBuilder {
    /**
     * Base URIs for intent data. Intent equality compares data, and every PendingIntent here uses
     * request code 0. Separate bases for contracted and expanded views, plus one path segment per
     * action, stop these PendingIntents from matching and replacing one another.
     */
    private static final Uri UNEXPANDED = Uri.parse("unexpanded");
    private static final Uri EXPANDED = Uri.parse("expanded");
    /**
     * From Lollipop on, the contracted view is inflated from the expanded layout.
     * hideExpandedParts then hides the bottom play/pause and the programme and podcast images, so
     * only the top row shows.
     */
    private static final int CONTRACTED_LAYOUT_ID = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
            R.layout.notification_playback_expanded : R.layout.notification_playback;
    private Context context;
    private String line1;
    private String line2;
    /**
     * Flags stored by setNextAndPreviousState. setPreviousAndNextButtonVisibilities decides how
     * the pair maps to shown, hidden and dimmed buttons.
     */
    private boolean previousButton;
    private boolean nextButton;
    private BitmapHolder programmeImage;
    /**
     * Top-left bitmap shared by station and track images. imageMode says which view it goes into,
     * and setDefaultImage sets it to null.
     */
    private BitmapHolder image;
    private BitmapHolder podcastImage;
    private PlaybackState playbackState;
    /**
     * Decides between the stop and pause icons, whether seek back/forward are shown, and whether
     * line2 is hidden when idle. Stays LIVE until a set method changes it.
     */
    private BroadcastMode broadcastMode = BroadcastMode.LIVE;
    private ImageMode imageMode = ImageMode.DEFAULT;

    /**
     * Tells addTopLeftBitmap which of station_image and track_image to show and what to put in it.
     */
    private enum ImageMode {
        DEFAULT,
        STATION,
        PODCAST,
        TRACK
    }

    public NotificationRemoteViewsBuilder(Context context) {
        this.context = context;
    }

    public NotificationRemoteViewsBuilder setPlaybackState(PlaybackState playbackState) {
        this.playbackState = playbackState;
        return this;
    }

    /**
     * Joins title and subtitle for line2, so "News" and "Evening" become "News: Evening". With no
     * programme title, line2 is null and setupLine2 hides it.
     */
    public void setLive(String stationTitle, String programmeTitle, String programmeSubtitle) {
        String line2 = (programmeTitle != null ? programmeTitle + ": " + programmeSubtitle : null);
        this.broadcastMode = BroadcastMode.LIVE;
        this.line1 = stationTitle;
        this.line2 = line2;
    }

    public void setOnDemand(String stationTitle, String assetTitle) {
        this.broadcastMode = BroadcastMode.ON_DEMAND;
        this.line1 = stationTitle;
        this.line2 = assetTitle;
    }

    public void setPodcast(String stationTitle, String podcastTitle) {
        this.broadcastMode = BroadcastMode.PODCAST;
        this.line1 = stationTitle;
        this.line2 = podcastTitle;
    }

    /**
     * Keeps LIVE mode, so live icons and buttons apply, but puts the station on line1 and the
     * artist and track text on line2.
     */
    public void setTrackNowPlaying(String artistAndTrackTitle, String nowPlayingStation) {
        this.broadcastMode = BroadcastMode.LIVE;
        this.line1 = nowPlayingStation;
        this.line2 = artistAndTrackTitle;
    }

    public void setNextAndPreviousState(boolean previousButton, boolean nextButton) {
        this.previousButton = previousButton;
        this.nextButton = nextButton;
    }

    /**
     * A podcast with a podcast image gets the podcast image layout. Otherwise, with no programme
     * image, it falls back to contracted-style views under the expanded URI base; with one, it
     * gets the programme image layout. So podcast mode with only a programme image shows the
     * programme image.
     */
    public RemoteViews buildExpanded() {
        return (broadcastMode == BroadcastMode.PODCAST && podcastImage != null) ? buildPodcastExpandedViews() :
                (programmeImage == null) ? buildContractedViews() : buildLiveOrOnDemandExpandedViews();
    }

    /**
     * Unlike buildContracted, this wires no top seek buttons. Its intents use the expanded base,
     * so they stay distinct from the contracted view's intents.
     */
    private RemoteViews buildContractedViews() {
        RemoteViews remoteViews = buildInitialContractedArea(EXPANDED, CONTRACTED_LAYOUT_ID);
        hideExpandedParts(remoteViews);
        setupPlayPauseStopButtonView(remoteViews, R.id.play_pause_top, EXPANDED);
        return remoteViews;
    }

    private RemoteViews buildLiveOrOnDemandExpandedViews() {
        RemoteViews remoteViews = buildCommonExpandedViews();
        setViewVisible(remoteViews, R.id.programme_image);
        setViewVisible(remoteViews, R.id.programme_image_gradient);
        setViewGone(remoteViews, R.id.podcast_image);
        setViewGone(remoteViews, R.id.podcast_image_gradient);
        // buildExpanded reaches this method only when programmeImage is set, so the holder is
        // non-null here.
        remoteViews.setImageViewBitmap(R.id.programme_image, programmeImage.getBitmap());
        return remoteViews;
    }

    private RemoteViews buildPodcastExpandedViews() {
        RemoteViews remoteViews = buildCommonExpandedViews();
        setViewVisible(remoteViews, R.id.podcast_image);
        setViewVisible(remoteViews, R.id.podcast_image_gradient);
        setViewGone(remoteViews, R.id.programme_image);
        setViewGone(remoteViews, R.id.programme_image_gradient);
        remoteViews.setImageViewBitmap(R.id.podcast_image, podcastImage.getBitmap());
        return remoteViews;
    }

    /**
     * Starts from the full expanded layout and moves play/pause to the bottom row by hiding the
     * top play/pause and top seek buttons. It then sets the item-skip and seek buttons for the
     * mode.
     */
    private RemoteViews buildCommonExpandedViews() {
        RemoteViews remoteViews = buildInitialContractedArea(EXPANDED, R.layout.notification_playback_expanded);
        setPreviousAndNextButtonVisibilities(remoteViews, R.id.seek_previous_item, R.id.seek_next_item);
        setViewGone(remoteViews, R.id.play_pause_top);
        setViewGone(remoteViews, R.id.seek_previous_top);
        setViewGone(remoteViews, R.id.seek_next_top);
        setupPlayPauseStopButtonView(remoteViews, R.id.play_pause_bottom, EXPANDED);
        setupSeekButtonViews(remoteViews);
        return remoteViews;
    }

    /**
     * If either flag is set, both buttons show: previous at full opacity, and next at full only
     * when nextButton is true, otherwise dimmed. For example, (true, false) gives previous 255 and
     * next 128, while (false, false) hides both.
     */
    private void setPreviousAndNextButtonVisibilities(RemoteViews remoteViews, int previousButtonId, int nextButtonId) {
        if (previousButton || nextButton) {
            setViewVisible(remoteViews, previousButtonId);
            setViewAlpha100(remoteViews, previousButtonId);
            setViewVisible(remoteViews, nextButtonId);
            if (nextButton) {
                setViewAlpha100(remoteViews, nextButtonId);
            } else {
                setViewAlpha50(remoteViews, nextButtonId);
            }
        } else {
            setViewGone(remoteViews, previousButtonId);
            setViewGone(remoteViews, nextButtonId);
        }
    }

    /**
     * Used only by buildContracted. Click intents are attached first, even when the visibility
     * step then hides both buttons.
     */
    private void setupTopSeekButtonViews(RemoteViews remoteViews, Uri UriForTheIntent) {
        remoteViews.setOnClickPendingIntent(R.id.seek_previous_top, createSeekPreviousPendingIntent(UriForTheIntent));
        remoteViews.setOnClickPendingIntent(R.id.seek_next_top, createSeekNextPendingIntent(UriForTheIntent));
        setPreviousAndNextButtonVisibilities(remoteViews, R.id.seek_previous_top, R.id.seek_next_top);
    }

    /**
     * Seek back/forward appear only for on-demand and podcast content, and live hides them. The
     * item previous/next click intents are also attached only in those two modes.
     */
    private void setupSeekButtonViews(RemoteViews remoteViews) {
        if (broadcastMode == BroadcastMode.ON_DEMAND || broadcastMode == BroadcastMode.PODCAST) {
            setViewVisible(remoteViews, R.id.seek_back_bottom);
            setViewVisible(remoteViews, R.id.seek_forward_bottom);
            remoteViews.setOnClickPendingIntent(R.id.seek_back_bottom, createSeekBackPendingIntent(EXPANDED));
            remoteViews.setOnClickPendingIntent(R.id.seek_forward_bottom, createSeekForwardPendingIntent(EXPANDED));
            remoteViews.setOnClickPendingIntent(R.id.seek_previous_item, createSeekPreviousPendingIntent(EXPANDED));
            remoteViews.setOnClickPendingIntent(R.id.seek_next_item, createSeekNextPendingIntent(EXPANDED));
        } else {
            setViewGone(remoteViews, R.id.seek_back_bottom);
            setViewGone(remoteViews, R.id.seek_forward_bottom);
        }
    }

    private void setViewGone(RemoteViews remoteViews, int viewId) {
        remoteViews.setViewVisibility(viewId, View.GONE);
    }

    private void setViewVisible(RemoteViews remoteViews, int viewId) {
        remoteViews.setViewVisibility(viewId, View.VISIBLE);
    }

    /**
     * RemoteViews calls the view's setAlpha(int) by name; 128 out of 255 is about half opacity.
     */
    private void setViewAlpha50(RemoteViews remoteViews, int viewId) {
        remoteViews.setInt(viewId, "setAlpha", 128);
    }

    private void setViewAlpha100(RemoteViews remoteViews, int viewId) {
        remoteViews.setInt(viewId, "setAlpha", 255);
    }

    /**
     * Collapsed notification view: top play/pause and top seek buttons, each with intents under
     * the unexpanded base, and the expanded-only parts hidden.
     */
    public RemoteViews buildContracted() {
        RemoteViews remoteViews = buildInitialContractedArea(UNEXPANDED, CONTRACTED_LAYOUT_ID);
        setupPlayPauseStopButtonView(remoteViews, R.id.play_pause_top, UNEXPANDED);
        setupTopSeekButtonViews(remoteViews, UNEXPANDED);
        hideExpandedParts(remoteViews);
        return remoteViews;
    }

    private void hideExpandedParts(RemoteViews remoteViews) {
        setViewGone(remoteViews, R.id.play_pause_bottom);
        setViewGone(remoteViews, R.id.programme_image);
        setViewGone(remoteViews, R.id.programme_image_gradient);
        setViewGone(remoteViews, R.id.podcast_image);
        setViewGone(remoteViews, R.id.podcast_image_gradient);
    }

    private RemoteViews buildInitialContractedArea(Uri UriForBase, int layoutResId) {
        // The layout is inflated in this app's own package, so layoutResId must be one of this
        // app's layouts.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutResId);
        if (line1 == null) {
            // line1 comes from com.cytavex.hss.R, not the app's R, so the id has to match the id
            // used in the app layouts.
            setViewGone(remoteViews, com.cytavex.hss.R.id.line1);
        } else {
            setViewVisible(remoteViews, com.cytavex.hss.R.id.line1);
            remoteViews.setTextViewText(com.cytavex.hss.R.id.line1, line1);
        }
        setupLine2(remoteViews);
        addTopLeftBitmap(remoteViews);
        setupCloseIntent(remoteViews, UriForBase);
        return remoteViews;
    }

    private void setupLine2(RemoteViews remoteViews) {
        // line2 is hidden when it has no text, and also for live playback while IDLE, so a stopped
        // live station shows only line1.
        if (line2 == null || isLiveIdle()) {
            setViewGone(remoteViews, R.id.line2);
        } else {
            setViewVisible(remoteViews, R.id.line2);
            remoteViews.setTextViewText(R.id.line2, line2);
        }
    }

    private boolean isLiveIdle() {
        return (playbackState == PlaybackState.IDLE) && broadcastMode == BroadcastMode.LIVE;
    }

    /**
     * DEFAULT shows the built-in drawable. STATION and TRACK draw the stored image into
     * station_image or track_image and hide the other view, so setStationImage or setTrackImage
     * must have stored a holder before building.
     */
    private void addTopLeftBitmap(RemoteViews remoteViews) {
        switch (imageMode) {
            case DEFAULT:
                remoteViews.setImageViewResource(R.id.station_image, R.drawable.bbc_iplayer_radio);
                setViewVisible(remoteViews, R.id.station_image);
                setViewGone(remoteViews, R.id.track_image);
                break;
            case STATION:
                remoteViews.setImageViewBitmap(R.id.station_image, image.getBitmap());
                setViewVisible(remoteViews, R.id.station_image);
                setViewGone(remoteViews, R.id.track_image);
                break;
            case TRACK:
                remoteViews.setImageViewBitmap(R.id.track_image, image.getBitmap());
                setViewVisible(remoteViews, R.id.track_image);
                setViewGone(remoteViews, R.id.station_image);
                break;
            default:
                break;
        }
    }

    /**
     * PLAYING or BUFFERING shows the stop or pause icon with a "pause" content description, and
     * every other state shows play. playbackState must be non-null, since a Java switch on null
     * throws NullPointerException.
     */
    private void setupPlayPauseStopButtonView(RemoteViews remoteViews, int playPauseButtonId, Uri UriForExtension) {
        setViewVisible(remoteViews, playPauseButtonId);
        remoteViews.setOnClickPendingIntent(playPauseButtonId, createPlayPausePendingIntent(UriForExtension));
        switch (playbackState) {
            case PLAYING:
            case BUFFERING:
                remoteViews.setImageViewResource(playPauseButtonId, getStopPauseIcon());
                RemoteViewsUtil.setContentDescription(remoteViews, playPauseButtonId, context.getString(R.string.pause));
                break;
            default:
                remoteViews.setImageViewResource(playPauseButtonId, R.drawable.ic_play);
                RemoteViewsUtil.setContentDescription(remoteViews, playPauseButtonId, context.getString(R.string.play));
                break;
        }
    }

    private int getStopPauseIcon() {
        // Live streams get a stop icon; on-demand and podcast content, which can be seeked, gets a
        // pause icon.
        return (broadcastMode == BroadcastMode.ON_DEMAND || broadcastMode == BroadcastMode.PODCAST) ? R.drawable.ic_pause : R.drawable.ic_stop;
    }

    private PendingIntent createSeekPreviousPendingIntent(Uri UriForTheIntent) {
        // With the expanded base the data is "expanded/seekPrevious", which keeps this
        // PendingIntent apart from the others. FLAG_CANCEL_CURRENT cancels any existing
        // PendingIntent with an equal intent, so the new one takes its place.
        Intent seekPreviousIntent = PlayerService.createSeekPreviousIntent(context);
        seekPreviousIntent.setData(Uri.withAppendedPath(UriForTheIntent, "seekPrevious"));
        return PendingIntent.getService(context, 0, seekPreviousIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private PendingIntent createSeekNextPendingIntent(Uri UriForTheIntent) {
        // The seek-next intent comes from createSeekNextIntent.
        Intent seekNextIntent = PlayerService.createSeekNextIntent(context);
        seekNextIntent.setData(Uri.withAppendedPath(UriForTheIntent, "seekNext"));
        return PendingIntent.getService(context, 0, seekNextIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private PendingIntent createSeekBackPendingIntent(Uri UriForTheIntent) {
        Intent seekBackIntent = PlayerService.createSeekBackIntent(context);
        seekBackIntent.setData(Uri.withAppendedPath(UriForTheIntent, "seekBack"));
        return PendingIntent.getService(context, 0, seekBackIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private PendingIntent createSeekForwardPendingIntent(Uri UriForTheIntent) {
        Intent seekForwardIntent = PlayerService.createSeekForwardIntent(context);
        seekForwardIntent.setData(Uri.withAppendedPath(UriForTheIntent, "seekForward"));
        return PendingIntent.getService(context, 0, seekForwardIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private PendingIntent createPlayPausePendingIntent(Uri UriForTheIntent) {
        // Data ends in "playPause" under the given base, matching the pattern of the seek intents.
        Intent intent = PlayerService.createPlayPauseIntentWithMsiCheck(context);
        intent.setData(Uri.withAppendedPath(UriForTheIntent, "playPause"));
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Called from buildInitialContractedArea, so close_button is wired in every view this builder
     * returns.
     */
    private void setupCloseIntent(RemoteViews remoteViews, Uri UriForTheIntent) {
        Intent closeIntent = PlayerService.createCloseNotificationIntent(context);
        closeIntent.setData(Uri.withAppendedPath(UriForTheIntent, "closeNotification"));
        remoteViews.setOnClickPendingIntent(R.id.close_button, PendingIntent.getService(context, 0, closeIntent, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    /**
     * Station and track images share one field, so whichever of setStationImage, setTrackImage or
     * setDefaultImage runs last decides the top-left image.
     */
    public void setStationImage(BitmapHolder image) {
        this.image = image;
        this.imageMode = ImageMode.STATION;
    }

    /**
     * Leaves imageMode alone. The podcast image appears only in the large expanded area, which
     * buildExpanded chooses in podcast mode.
     */
    public void setPodcastImage(BitmapHolder image) {
        this.podcastImage = image;
    }

    public void setTrackImage(BitmapHolder image) {
        this.image = image;
        this.imageMode = ImageMode.TRACK;
    }

    public void setDefaultImage() {
        this.image = null;
        this.imageMode = ImageMode.DEFAULT;
    }

    public void setProgrammeImage(BitmapHolder programmeImage) {
        this.programmeImage = programmeImage;
    }
}
