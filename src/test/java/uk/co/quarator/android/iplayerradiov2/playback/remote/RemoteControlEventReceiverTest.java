/*
 * Checks RemoteControlEventReceiver by calling onReceive directly with a broadcast that carries a
 * KeyEvent, then asking Robolectric's application shadow for the next started service. The release
 * of play, pause, headset hook or play/pause must start PlayerService with the play_pause action
 * and check_msi set. A key press, a non-media key, or a broadcast with another action must start
 * nothing.
 */
package uk.co.quarator.android.iplayerradiov2.playback.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import uk.co.quarator.android.iplayerradiov2.playback.service.PlayerService;

/**
 * Headset and media buttons: the key's release asks PlayerService to toggle play/pause (behind
 * the mandatory sign-in check); a press, another key or another broadcast asks nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteControlEventReceiverTest {
    private final Application application = RuntimeEnvironment.getApplication();

    /**
     * Returns null when onReceive started no service, which the ignore test relies on. Each call
     * takes at most one started intent off the shadow's queue.
     */
    private Intent started(String action, int keyAction, int keyCode) {
        Intent broadcast = new Intent(action);
        broadcast.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(keyAction, keyCode));
        new RemoteControlEventReceiver().onReceive(application, broadcast);
        return shadowOf(application).getNextStartedService();
    }

    @Test
    public void releasedPlayPauseKeysToggleThePlayer() {
        int[] keys = {KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PAUSE,
                KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE};
        // Each key gets its own broadcast; since each started intent is taken off the queue, a
        // leftover from an earlier key cannot satisfy a later check.
        for (int key : keys) {
            Intent intent = started(Intent.ACTION_MEDIA_BUTTON, KeyEvent.ACTION_UP, key);
            assertEquals(PlayerService.class.getName(), intent.getComponent().getClassName());
            assertEquals("play_pause", intent.getAction());
            // The default is false, so the extra must be present and true.
            assertTrue(intent.getBooleanExtra("check_msi", false));
        }
    }

    @Test
    public void pressesOtherKeysAndOtherBroadcastsAreIgnored() {
        assertNull(started(Intent.ACTION_MEDIA_BUTTON, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        assertNull(started(Intent.ACTION_MEDIA_BUTTON, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        // Same key and key action as a toggling case, but a different broadcast action, so the
        // filter is on the intent action as well as the key.
        assertNull(started(Intent.ACTION_SCREEN_ON, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
    }
}
