/*
 * Builds a fresh PacViewImpl at 1080 by 200 before each test and drives it with setter calls. It
 * then reads the top line and the two lower text views. Every read first lets the main looper run
 * for 100 ms. The lower line is read as primary|secondary, so a bare | means both parts are empty.
 * The last test drags a finger around a ProgressIndicatorViewImpl and checks that the seek it
 * reports matches the circle's time at the angle where the finger is released.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.views.pac.PositionListener;
import uk.co.quarator.android.iplayerradiov2.ui.views.pac.ProgressCircle;
import uk.co.quarator.android.iplayerradiov2.ui.views.pac.ProgressIndicatorViewImpl;
import uk.co.quarator.android.media.PlaybackState;

/**
 * The minimised player bar: what its two lines say for live and on-demand playback, and which
 * state wins the lower line when several apply (error, then loading, then the cast device, then
 * the programme).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlayerBarViewTest {

    /**
     * Set anew by showBar before each test, so no text or state carries over between tests.
     */
    private PacViewImpl bar;

    @Before
    public void showBar() {
        AppCompatActivity activity = ViewTestActivity.create();
        bar = ViewTestActivity.show(activity, new PacViewImpl(activity, null), 1080, 200);
    }

    private String line(int id) {
        // The bar gathers changes and shows them together a moment later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((TextView) bar.findViewById(id)).getText().toString();
    }

    /**
     * The shared on-demand setup: the controls are hidden and the summary is set before the state
     * turns to PLAYING.
     */
    private void playEpisodeOneOnDemand() {
        bar.setStationTitle("Radio 4");
        bar.hideControls();
        bar.setSummary("The Archers", "Episode 1");
        bar.setPlayableState(PlaybackState.PLAYING);
    }

    private String top() {
        return line(R.id.top_line_text_view);
    }

    /**
     * Joins the two lower views with a bar, so each half can be empty independently.
     */
    private String bottom() {
        return line(R.id.bottom_line_primary_text_view) + "|" + line(R.id.bottom_line_secondary_text_view);
    }

    @Test
    public void liveShowsTheStationAndTheProgrammeBelowIt() {
        bar.setStationTitle("Radio 4");
        bar.showPlayButton();
        bar.setPlayableState(PlaybackState.PLAYING);
        // While live and PLAYING, the station has a Playing prefix; when the state turns IDLE
        // below, the prefix goes.
        assertEquals("Playing Radio 4", top());
        assertEquals("|", bottom());

        bar.setSummary("Today", "News and current affairs");
        assertEquals("Today|News and current affairs", bottom());

        bar.setPlayableState(PlaybackState.BUFFERING);
        // BUFFERING puts Loading in the primary slot and clears the secondary, hiding the
        // programme.
        assertEquals("Loading|", bottom());

        bar.setPlayableState(PlaybackState.IDLE);
        assertEquals("Radio 4", top());
        // The summary outlives the loading state, so it returns once buffering ends.
        assertEquals("Today|News and current affairs", bottom());
    }

    @Test
    public void castingAndExpiryTakeTheLowerLineInTurn() {
        playEpisodeOneOnDemand();
        // On demand, the programme leads and its subtitle goes below.
        assertEquals("The Archers", top());
        assertEquals("Episode 1|", bottom());

        bar.setProgrammeName("Kitchen speaker");
        // A programme name set during playback puts Casting to above the device name, replacing
        // the subtitle.
        assertEquals("Casting to|Kitchen speaker", bottom());

        bar.setProgrammeType(uk.co.quarator.android.iplayerradiov2.model.Programme.Type.EPISODE);
        bar.hideExpired();
        bar.showExpired();
        // With the type set to EPISODE, showExpired puts the expired_episode string in the primary
        // slot and leaves the secondary empty.
        assertEquals(bar.getResources().getString(R.string.expired_episode) + "|", bottom());

        bar.hideExpired();
        bar.showSharing();
        // Once expiry is hidden, the lower line goes back to the subtitle rather than the device
        // name.
        assertEquals("Episode 1|", bottom());

        // A new playable clears the texts and the live or on-demand choice until it is made again.
        bar.hideProgress();
        assertEquals("", top());
        assertEquals("|", bottom());
    }

    @Test
    public void onDemandShowsTheNewSubtitleWhenTheProgrammeChanges() {
        playEpisodeOneOnDemand();
        assertEquals("Episode 1|", bottom());

        bar.setSummary("The Archers", "Episode 2");
        assertEquals("Episode 2|", bottom());
    }

    @Test
    public void aLongScrubRoundTheRingSeeksToWhereItIsLetGo() {
        AppCompatActivity activity = ViewTestActivity.create();
        ProgressIndicatorViewImpl ring = ViewTestActivity.show(activity, new ProgressIndicatorViewImpl(activity, null), 600, 600);
        // Set as on demand with a 3600 s duration before any touch.
        ring.setLive(false);
        ring.setDurationInSeconds(3600);
        final List<Long> seeks = new ArrayList<>();
        ring.setScrubListener(new PositionListener() {
            @Override
            public void onPosition(long position) {
                seeks.add(position);
            }
        });

        // A drag a quarter of the way round, the finger held part way for a second and a half.
        touch(ring, MotionEvent.ACTION_DOWN, 0);
        touch(ring, MotionEvent.ACTION_MOVE, 45);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        touch(ring, MotionEvent.ACTION_MOVE, 45);
        touch(ring, MotionEvent.ACTION_MOVE, 90);
        // No seek is reported while the finger is still down, even after the pause.
        assertEquals(0, seeks.size());

        touch(ring, MotionEvent.ACTION_UP, 90);
        ProgressCircle circle = (ProgressCircle) ring.findViewById(R.id.progress_circle);
        assertEquals(1, seeks.size());
        // The reported position is the circle's time at the release angle times 1000; a time of
        // 900 would be sent as 900000.
        assertEquals(circle.getTimeAtProgressAngle() * 1000L, (long) seeks.get(0));
    }

    /** A touch on the ring at this angle, clockwise from the top, a moment after the last. */
    private static void touch(ProgressIndicatorViewImpl ring, int action, double degrees) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        ProgressCircle circle = (ProgressCircle) ring.findViewById(R.id.progress_circle);
        // Taking 80% of the radius keeps the point inside the circle.
        float radius = circle.getCircleRadius() * 0.8f;
        // x uses sin and y subtracts cos because screen y grows downward, so 0 degrees is straight
        // up and 90 degrees is to the right. At 90 degrees, x is the centre plus the radius and y
        // is the centre. Adding the circle's left and top turns its own coordinates into the
        // ring's.
        float x = circle.getLeft() + circle.getCircleCenterX() + radius * (float) Math.sin(Math.toRadians(degrees));
        float y = circle.getTop() + circle.getCircleCenterY() - radius * (float) Math.cos(Math.toRadians(degrees));
        // The down and event times are both 0 and no meta state is set; the event goes straight to
        // onTouchEvent without dispatch.
        ring.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
}
