/*
 * Builds a real player and loads an autoplaying on-demand session whose identifier resolves at
 * once to a local clip. It then wraps the player in a full-screen playout whose view only records
 * the calls made on it. The recorded list and a paused listener show what creating the playout and
 * pressing back did. The second test gives no player at all.
 */
package uk.co.quarator.smpan.ui.fullscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.http.useragent.UserAgent;
import uk.co.quarator.smpan.SmpFactory;
import uk.co.quarator.smpan.SmpPlayer;
import uk.co.quarator.smpan.analytics2.ActionTracker;
import uk.co.quarator.smpan.player.PlaybackSession;
import uk.co.quarator.smpan.player.media.MediaSelection;
import uk.co.quarator.smpan.player.media.PlaybackModeChange;
import uk.co.quarator.smpan.player.media.VideoMediaItem;
import uk.co.quarator.smpan.player.model.MediaContentIdentifier;
import uk.co.quarator.smpan.ui.chrome.PlayoutWindowComponent;

/**
 * Full-screen-only playout locks the orientation and pauses video when the user leaves it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FullScreenPlayoutTest {
    /**
     * JUnit makes a new test instance for each test, so each test starts with an empty list that
     * records view calls in the order they are made.
     */
    private final List<String> view = new ArrayList<>();
    private final FullScreenView screen = new FullScreenView() {
        @Override
        public void finish() {
            view.add("finish");
        }

        @Override
        public void lockOrientation() {
            view.add("lock");
        }
    };

    @Test
    public void leavingFullScreenOnlyPausesTheVideo() {
        SmpPlayer player = SmpFactory.builder(RuntimeEnvironment.getApplication(), new UserAgent("test", "1"), ActionTracker.NO_OP).build();
        // This resolve answers synchronously, passing the identifier itself as the selection's
        // third argument.
        player.load(PlaybackSession.builder(new MediaContentIdentifier("p0001") {
            @Override
            public void resolve(ResolutionCallback callback) {
                callback.onResolved(new MediaSelection(new VideoMediaItem("http://localhost/clip.mp4", null), null, this, null, null));
            }
        }, PlaybackModeChange.Mode.ON_DEMAND, null, null).withAutoplay(true).build());
        // Runs the work queued on Robolectric's main looper, so loading and autoplay are done
        // before the paused listener is added and only the pause caused by leaving is counted.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> paused = new ArrayList<>();
        player.addPausedListener(() -> paused.add("paused"));
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        FullScreenPlayout playout = new FullScreenPlayout(ModeBehaviour.Mode.FullScreenOnly, player, screen, container, new PlayoutWindowComponent());
        assertEquals(1, container.getChildCount());
        assertEquals(List.of("lock"), view);

        playout.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("paused"), paused);
        // Only the last entry is checked because the "lock" recorded when the playout was created
        // is still in the list.
        assertEquals("finish", view.get(view.size() - 1));
        assertFalse(player.getFullScreenController().isActive());
    }

    @Test
    public void closesAtOnceWithoutAPlayer() {
        // The four-argument constructor takes no window component; with a null player the test
        // expects an immediate finish and no orientation lock.
        new FullScreenPlayout(ModeBehaviour.Mode.FullScreen, null, screen, new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals(List.of("finish"), view);
    }
}
