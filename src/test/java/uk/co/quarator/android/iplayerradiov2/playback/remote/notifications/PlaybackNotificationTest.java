/*
 * Checks NotificationStateWrapper wired to JellyBeanNotificationConstructor and a recording
 * displayer. Every show or dismiss call is logged in shown, and every built notification is kept
 * in notifications so the last one can be inspected. Nothing is displayed until onServiceStarted
 * gives a mode. After that, the text and state setters rebuild and reshow the notification, as
 * playing or paused according to PlaybackState. Live and on-demand modes differ in the title of
 * the second action and in whether onPlaybackComplete dismisses. Action buttons are checked
 * through the saved intent of each PendingIntent's shadow.
 */
package uk.co.quarator.android.iplayerradiov2.playback.remote.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.support.v4.app.NotificationCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.media.PlaybackState;

/**
 * The player's notification as PlayerService builds it: NotificationStateWrapper over the
 * JellyBean constructor, shown, paused and dismissed through the service's displayer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaybackNotificationTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final List<String> shown = new ArrayList<>();
    private final List<Notification> notifications = new ArrayList<>();
    /**
     * The third argument is the casting label, taken from the same resource the assertions use, so
     * the expected text follows the resource.
     */
    private final NotificationStateWrapper wrapper = new NotificationStateWrapper(
            new JellyBeanNotificationConstructor(context),
            new NotificationStateWrapper.NotificationDisplayer() {
                @Override
                public void showPausedNotification(Notification notification) {
                    shown.add("paused");
                    notifications.add(notification);
                }

                @Override
                public void showPlayingNotification(Notification notification) {
                    shown.add("playing");
                    notifications.add(notification);
                }

                @Override
                public void dismissNotification() {
                    shown.add("dismissed");
                }
            },
            context.getString(R.string.casting_to_notification));

    /**
     * Throws an index exception if nothing has been shown yet.
     */
    private Notification last() {
        return notifications.get(notifications.size() - 1);
    }

    /**
     * Reads a text extra of the last notification; a missing value stays null instead of becoming
     * the string "null".
     */
    private String text(String key) {
        CharSequence text = NotificationCompat.getExtras(last()).getCharSequence(key);
        return text == null ? null : text.toString();
    }

    /**
     * In these tests action 0 carries close_from_notification and action 1 carries play_pause.
     */
    private String actionService(Notification notification, int index) {
        return shadowOf(notification.actions[index].actionIntent).getSavedIntent().getAction();
    }

    @Test
    public void liveStationPlaysWithStopAndCloseThenPausesWithPlay() {
        wrapper.setLiveStationText("Radio 2", "Breakfast", null);
        // Setting text alone displays nothing.
        assertTrue("nothing shows before playback is asked for", shown.isEmpty());

        wrapper.onServiceStarted(NotificationMode.LIVE);
        Notification playing = last();
        assertEquals("playing", shown.get(shown.size() - 1));
        assertEquals("Radio 2", text(Notification.EXTRA_TITLE));
        assertEquals("close_from_notification", actionService(playing, 0));
        assertEquals("play_pause", actionService(playing, 1));
        // For a live station the play/pause button is titled stop.
        assertEquals(context.getString(R.string.notification_stop), playing.actions[1].title.toString());

        // IDLE shows the paused variant, whose second action is titled play.
        wrapper.setPlaybackState(PlaybackState.IDLE);
        Notification paused = last();
        assertEquals("paused", shown.get(shown.size() - 1));
        assertEquals(context.getString(R.string.notification_play_action), paused.actions[1].title.toString());

        // Cleared, so any display during onPlaybackComplete would show up.
        shown.clear();
        wrapper.onPlaybackComplete();
        assertTrue("a live stream's notification stays at its end", shown.isEmpty());
    }

    @Test
    public void onDemandShowsTheCastDeviceAndIsDismissedAtItsEnd() {
        wrapper.setOnDemandText("Radio 4", "The Archers", "Episode 1");
        wrapper.onServiceStarted(NotificationMode.ON_DEMAND);
        // On demand, the same button is titled pause instead of stop.
        assertEquals(context.getString(R.string.notification_pause), last().actions[1].title.toString());
        assertEquals("Episode 1", text(Notification.EXTRA_TEXT));

        wrapper.setCastingToCastDevice("Kitchen");
        // Casting replaces the episode text with the label, a colon, a space and the device name:
        // label + ": Kitchen".
        assertEquals(context.getString(R.string.casting_to_notification) + ": Kitchen", text(Notification.EXTRA_TEXT));

        wrapper.onPlaybackComplete();
        assertEquals("dismissed", shown.get(shown.size() - 1));
        // After the dismissal, setters must not display again: the number of display calls stays
        // the same.
        int count = shown.size();
        wrapper.setPreviousAndNextButtonState(true, true);
        assertEquals("after dismissal nothing shows until playback is asked for again", count, shown.size());
    }

    @Test
    public void trackTextGivesWayToTheStationWhenPlaybackStops() {
        // Started before any text is set, unlike the first test.
        wrapper.onServiceStarted(NotificationMode.LIVE);
        wrapper.setLiveStationText("Radio 1", "Live Lounge", null);
        wrapper.setNowPlayingTrackText("Radio 1", "Song", "Band");
        // The track may land in either the title or the text, so either one is accepted; the
        // message prints both for diagnosis.
        assertTrue(text(Notification.EXTRA_TITLE) + " / " + text(Notification.EXTRA_TEXT),
                "Song".equals(text(Notification.EXTRA_TEXT)) || "Song".equals(text(Notification.EXTRA_TITLE)));

        wrapper.setPlaybackState(PlaybackState.IDLE);
        // Once paused, the title falls back to the station name.
        assertEquals("Radio 1", text(Notification.EXTRA_TITLE));
        assertEquals("paused", shown.get(shown.size() - 1));
    }
}
