/*
 * Checks MediaPlayerWrapper's lifecycle guard and PositionTracker's position estimate against a
 * hand-written MediaPlayerApi fake. The fake keeps the error listener the wrapper gives it, so a
 * test can raise a player error itself. It reports whatever playerPosition holds, so a test moves
 * the player by assigning that field. Every wrapper made by wrapper() records each state change in
 * states, which the first test compares as a whole, while the second test advances Robolectric's
 * main looper clock to drive the tracker's ticks.
 */
package uk.co.quarator.android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules the player host rests on: the wrapper's state checks and the position estimate while
 * a seek lands.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaPlayerWrapperTest {
    private final List<String> states = new ArrayList<>();
    /**
     * Captured when the wrapper registers its error listener with the fake; the first test needs
     * that to have happened by the time it fires an error.
     */
    private MediaPlayerApi.ErrorListener errorListener;
    /**
     * Starts well away from the 60000 seek target, so an estimate can never be mistaken for the
     * player's own report.
     */
    private int playerPosition = 5000;

    private final MediaPlayerApi player = new MediaPlayerApi() {
        @Override public void seekTo(int ms) { }
        @Override public void setOnCompletionListener(CompletionListener completionListener) { }
        @Override public void setOnErrorListener(ErrorListener listener) { errorListener = listener; }
        @Override public void setOnInfoListener(InfoListener infoListener) { }
        @Override public void setOnPreparedListener(PreparedListener preparedListener) { }
        @Override public void setOnSeekCompleteListener(SeekCompleteListener seekCompleteListener) { }
        @Override public void setVolume(float left, float right) { }
        @Override public void prepareAsync() { }
        @Override public int getAudioSessionId() { return 7; }
        @Override public void setAudioStreamType(int streamType) { }
        @Override public void reset() { }
        @Override public void stop() { }
        // Always true, so the player never looks stopped to the code under test.
        @Override public boolean isPlaying() { return true; }
        @Override public void start() { }
        @Override public int getCurrentPosition() { return playerPosition; }
        // A fixed 600000 ms duration for every wrapper built on this fake.
        @Override public int getDuration() { return 600000; }
    };

    private MediaPlayerWrapper wrapper() {
        MediaPlayerWrapper wrapper = new MediaPlayerWrapper();
        wrapper.setMediaPlayer(player);
        // Records each transition as "old>new"; states is shared by every wrapper a test makes.
        wrapper.setStateListener((id, newState, oldState) -> states.add(oldState + ">" + newState));
        return wrapper;
    }

    @Test
    public void refusesCallsOutOfStateAndReportsPlayerErrors() {
        MediaPlayerWrapper wrapper = wrapper();
        try {
            wrapper.stop();
            fail();
        } catch (IllegalPlayerStateException e) {
            // The message names both the refused method and the state it was refused in.
            assertEquals("Attempt to call lifecycle method stop from state IDLE", e.getMessage());
        }
        wrapper.initialize("p1");
        wrapper.prepare();
        // Raises a player error through the captured listener while the wrapper is PREPARING.
        errorListener.onError(1, -1004);
        assertEquals(List.of("IDLE>INITIALIZED", "INITIALIZED>PREPARING", "PREPARING>ERROR"), states);
        // In ERROR the wrapper reports 0, although the fake would answer 5000.
        assertEquals(0, wrapper.getCurrentPosition());
        try {
            // Seeking is refused in ERROR too; reaching fail() means the guard let the call
            // through.
            wrapper.seekTo(1000);
            fail();
        } catch (IllegalPlayerStateException expected) {
        }
    }

    @Test
    public void estimatesThePositionUntilTheSeekLands() {
        MediaPlayerWrapper wrapper = wrapper();
        wrapper.initialize("p1");
        wrapper.prepare();
        wrapper.start();
        PositionTracker tracker = new PositionTracker(wrapper);
        List<String> positions = new ArrayList<>();
        tracker.setListener(new PositionTracker.PositionListener() {
            @Override
            public void onPosition(int position) {
                positions.add(String.valueOf(position));
            }

            @Override
            public void onSeekComplete() {
                positions.add("landed");
            }
        });
        // The seek is asked for before the tracker starts, so the first tick already has a target
        // to estimate from.
        tracker.seekTo(60000);
        tracker.start();
        // After 500 ms of looper time the fake still says 5000, so the expected report of 60500 is
        // the 60000 target plus the 500 ms that passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The player now reports past the target; the next tick is expected to announce the
        // landing and then pass on the player's own position.
        playerPosition = 60900;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        tracker.stop();
        // The list pins the order: the estimate, the landing, then 60900 taken from the fake.
        assertEquals(List.of("60500", "landed", "60900"), positions);
    }
}
