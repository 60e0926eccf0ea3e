package uk.co.quarator.android.iplayerradio;

/**
 * Tags and ids are paired when posting notifications, so an id only needs to be unique within its
 * tag.
 */
public class NotificationIds {
    public static final String ERROR_TAG = "error";
    public static final String REMINDERS_TAG = "reminders";
    public static final String DOWNLOADED_TAG = "downloaded";

    // Notification id for the playing radio stream
    public static final int PLAYING = 1;
    // Notification id for downloads on the go
    public static final int DOWNLOADING = 2;
    // Notification id for the reminder alarm sound playing
    public static final int ALARM_SOUND_PLAYING = 3;
    // Notification id for paused playing
    public static final int PAUSED = 4;
}
