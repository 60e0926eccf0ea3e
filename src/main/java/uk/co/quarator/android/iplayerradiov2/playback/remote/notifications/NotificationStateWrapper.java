/*
 * Keeps the latest notification state (mode, playback state, titles, images, skip flags, cast
 * device) and rebuilds the notification after each change. Every setter and play request calls
 * onDataChanged, which does nothing until both a playback state and a mode are known. Once both
 * are set, createNotification asks NotificationConstructor for the notification matching the mode,
 * and NotificationDisplayer shows it as paused for IDLE or as playing for PLAYING and BUFFERING.
 * Dismissing clears that state, so nothing is shown again until a mode and a playback state have
 * both been set once more.
 */
package uk.co.quarator.android.iplayerradiov2.playback.remote.notifications;

import android.app.Notification;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.media.PlaybackState;

public final class NotificationStateWrapper {
    private final String castingToDeviceString;
    /**
     * Both start null, and canCreateNotification needs both set before anything is built or shown.
     */
    private PlaybackState playbackState = null;
    private NotificationMode notificationMode = null;
    private BitmapHolder stationImage;
    private BitmapHolder programmeImage;
    private BitmapHolder podcastImage;
    private BitmapHolder trackImage;
    private boolean hasPrevious;
    private boolean hasNext;
    private String stationTitle;
    private String programmeDisplayTitle;
    private String programmeDisplaySubtitle;
    private String trackTitle;
    private String trackArtist;
    private final @NonNull NotificationDisplayer notificationDisplayer;
    private final @NonNull NotificationConstructor notificationConstructor;
    /**
     * Timestamp passed to every constructed notification. getWhen fills it lazily when it is -1,
     * and dismissNotification sets it back to -1 so the next notification gets a new time.
     */
    private long when;
    private boolean connectedToCastDevice;
    private String castDeviceName = "";

    /**
     * Receives built notifications; which show method is called depends only on the playback
     * state.
     */
    public interface NotificationDisplayer
    {
        void showPausedNotification(@NonNull Notification notification);

        void showPlayingNotification(@NonNull Notification notification);

        void dismissNotification();
    }

    public NotificationStateWrapper(@NonNull NotificationConstructor notificationConstructor,
                                    @NonNull NotificationDisplayer notificationDisplayer,
                                    @NonNull String castingToDeviceString) {
        this.notificationDisplayer = notificationDisplayer;
        this.notificationConstructor = notificationConstructor;
        this.castingToDeviceString = castingToDeviceString;
    }

    /**
     * Any mode other than ON_DEMAND and PODCAST, TRACK included, starts as live.
     */
    public void onServiceStarted(NotificationMode notificationMode)
    {
        switch(notificationMode)
        {
            case ON_DEMAND:
                onPlayOnDemandRequested();
                break;
            case PODCAST:
                onPlayPodcastRequested();
                break;
            default:
                onPlayLiveRequested();
                break;
        }
    }

    public void onPlayLiveRequested()
    {
        // Re-applies the stored titles, which sets the mode and may display once with the old
        // playback state. It then forces BUFFERING and displays again, so the notification shows
        // as playing at once.
        setLiveStationText(stationTitle, programmeDisplayTitle, programmeDisplaySubtitle);
        notificationMode = NotificationMode.LIVE;
        playbackState = PlaybackState.BUFFERING;
        onDataChanged();
    }

    public void onPlayOnDemandRequested()
    {
        // Same steps as onPlayLiveRequested, in on-demand mode.
        setOnDemandText(stationTitle, programmeDisplayTitle, programmeDisplaySubtitle);
        notificationMode = NotificationMode.ON_DEMAND;
        playbackState = PlaybackState.BUFFERING;
        onDataChanged();
    }

    public void onPlayPodcastRequested()
    {
        setPodcastText(stationTitle, programmeDisplayTitle, programmeDisplaySubtitle);
        notificationMode = NotificationMode.PODCAST;
        playbackState = PlaybackState.BUFFERING;
        onDataChanged();
    }

    public void setStationImage(@NonNull BitmapHolder image) {
        this.stationImage = image;
        onDataChanged();
    }

    public void setProgrammeImage(@NonNull BitmapHolder programmeImage) {
        this.programmeImage = programmeImage;
        onDataChanged();
    }

    public void setPodcastImage(@NonNull BitmapHolder podcastImage) {
        this.podcastImage = podcastImage;
        onDataChanged();
    }

    public void setTrackImage(@NonNull BitmapHolder trackImage) {
        this.trackImage = trackImage;
        onDataChanged();
    }

    /**
     * Clears only the track and station images; programme and podcast images stay.
     */
    public void setDefaultImage() {
        trackImage = null;
        stationImage = null;
        onDataChanged();
    }

    public void setPreviousAndNextButtonState(boolean hasPrevious, boolean hasNext) {
        this.hasPrevious = hasPrevious;
        this.hasNext = hasNext;
        onDataChanged();
    }

    /**
     * Live and track playback are ignored here; only finished on-demand or podcast content removes
     * the notification and clears its state.
     */
    public void onPlaybackComplete() {
        if (isOnDemand() || isPodcast()) {
            dismissNotification();
        }
    }

    /**
     * Track text is stored in its own fields, so the live programme titles are still there when
     * setPlaybackState falls back to LIVE.
     */
    public void setNowPlayingTrackText(String stationTitle, String trackTitle, String trackArtist)
    {
        notificationMode = NotificationMode.TRACK;
        this.stationTitle = stationTitle;
        this.trackTitle = trackTitle;
        this.trackArtist = trackArtist;
        onDataChanged();
    }

    public void setOnDemandText(String stationTitle, String programmeDisplayTitle, String programmeDisplaySubtitle)
    {
        notificationMode = NotificationMode.ON_DEMAND;
        this.stationTitle = stationTitle;
        this.programmeDisplayTitle = programmeDisplayTitle;
        this.programmeDisplaySubtitle = programmeDisplaySubtitle;
        onDataChanged();
    }

    public void setPodcastText(String stationTitle, String programmeDisplayTitle, String programmeDisplaySubtitle)
    {
        notificationMode = NotificationMode.PODCAST;
        this.stationTitle = stationTitle;
        this.programmeDisplayTitle = programmeDisplayTitle;
        this.programmeDisplaySubtitle = programmeDisplaySubtitle;
        onDataChanged();
    }

    public void setLiveStationText(String stationTitle, String programmeDisplayTitle, String programmeDisplaySubtitle)
    {
        notificationMode = NotificationMode.LIVE;
        this.stationTitle = stationTitle;
        this.programmeDisplayTitle = programmeDisplayTitle;
        this.programmeDisplaySubtitle = programmeDisplaySubtitle;
        onDataChanged();
    }

    public void setPlaybackState(PlaybackState playbackState) {
        this.playbackState = playbackState;
        // IDLE while in TRACK mode switches to LIVE, so a stopped stream shows the station and
        // programme titles rather than the last track.
        if (notificationMode == NotificationMode.TRACK && this.playbackState == PlaybackState.IDLE)
        {
            notificationMode = NotificationMode.LIVE;
        }
        onDataChanged();
    }

    private void onDataChanged() {
        if (canCreateNotification()) {
            createAndDisplayNotification();
        }
    }

    public void clearNotification() {
        dismissNotification();
    }

    private boolean isOnDemand() {
        return notificationMode == NotificationMode.ON_DEMAND;
    }

    private boolean isPodcast() {
        return notificationMode == NotificationMode.PODCAST;
    }

    @Nullable
    private Notification createNotification() {
        Notification notification;
        switch(notificationMode)
        {
            case ON_DEMAND:
                notification = constructOnDemandNotification();
                break;
            case PODCAST:
                notification = constructPodcastNotification();
                break;
            case LIVE:
                notification = constructLiveNotification();
                break;
            case TRACK:
                notification = constructTrackNotification();
                break;
            default:
                notification = null;
                break;
        }
        return notification;
    }

    private Notification constructTrackNotification()
    {
        return notificationConstructor.constructTrackNowPlayingNotification(trackImage, programmeImage,
                trackTitle, trackArtist, playbackState, getWhen());
    }

    private Notification constructOnDemandNotification()
    {
        String line2 = programmeDisplayTitle;
        // While casting, line3 becomes the casting label and device name joined with ": ", so
        // "Casting to" and "Kitchen" give "Casting to: Kitchen"; the title stays on line2.
        String line3 = connectedToCastDevice ? castingToDeviceString + ": " + castDeviceName : programmeDisplaySubtitle;
        return notificationConstructor.constructOnDemandNotification(stationImage, programmeImage, line2, line3,
                hasPrevious, hasNext, playbackState, getWhen());
    }

    private Notification constructPodcastNotification()
    {
        String line2 = programmeDisplayTitle;
        String line3 = connectedToCastDevice ? castingToDeviceString + ": " + castDeviceName : programmeDisplaySubtitle;
        return notificationConstructor.constructPodcastNotification(stationImage, podcastImage, line2, line3,
                hasPrevious, hasNext, playbackState, getWhen());
    }

    private Notification constructLiveNotification()
    {
        // Live casting puts the label and the device name on separate lines, replacing both title
        // and subtitle.
        String line2 = connectedToCastDevice ? castingToDeviceString : programmeDisplayTitle;
        String line3 = connectedToCastDevice ? castDeviceName : programmeDisplaySubtitle;
        return notificationConstructor.constructLiveNotification(stationImage, programmeImage, stationTitle,
                line2, line3, playbackState, getWhen());
    }

    private boolean canCreateNotification() {
        return playbackState != null && notificationMode != null;
    }

    private void createAndDisplayNotification() {
        Notification notification = createNotification();
        // canCreateNotification has already checked that playbackState is non-null. Any state
        // other than IDLE, PLAYING or BUFFERING leaves the current notification as it is.
        switch (playbackState) {
            case IDLE:
                notificationDisplayer.showPausedNotification(notification);
                break;
            case PLAYING:
            case BUFFERING:
                notificationDisplayer.showPlayingNotification(notification);
                break;
            default:
                break;
        }
    }

    private void dismissNotification() {
        // Clears the state and the timestamp, then removes the notification. Later updates stay
        // silent until a mode and a playback state are set again.
        reset();
        resetWhenTime();
        notificationDisplayer.dismissNotification();
    }

    private void resetWhenTime()
    {
        when = -1;
    }

    private long getWhen()
    {
        if (when == -1)
        {
            when = System.currentTimeMillis();
        }
        return when;
    }

    /**
     * Unlike dismissNotification, this leaves the shown notification and the when timestamp alone;
     * titles, skip flags and podcastImage keep their values.
     */
    public void reset() {
        this.playbackState = null;
        this.notificationMode = null;
        this.trackImage = null;
        this.stationImage = null;
        this.programmeImage = null;
        connectedToCastDevice = false;
        castDeviceName = "";
    }

    /**
     * Casting changes only line text; the notification is rebuilt at once if one can be shown.
     */
    public void setCastingToCastDevice(@NonNull String castDeviceName) {
        this.connectedToCastDevice = true;
        this.castDeviceName = castDeviceName;
        onDataChanged();
    }

    public void clearCastingToDevice() {
        this.connectedToCastDevice = false;
        this.castDeviceName = "";
        onDataChanged();
    }
}
