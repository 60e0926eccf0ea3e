package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.allstations;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings.mylocalstations.MyLocalRadioStationsFragment;
import uk.co.quarator.android.iplayerradiov2.ui.views.stations.DialView;

import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's dial: a station tapped on the dial is brought to the carousel above it (one
 * with nothing on air shows so, with no line of the station before it); the dial's local radio,
 * tapped, lists the local stations, and one ticked there is on the dial once the list is closed; a
 * quick swipe on the carousel goes on to the next station.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class HomeDialTest {

    @Test
    public void aStationTappedOnTheDialMovesTheCarouselToIt() throws Exception {
        MainActivity activity = startWithTwoOffAir();
        View home = AppHost.find(activity, HomeFragment.class).getView();
        AppHost.screenshot(activity, "home-dial");

        // Two has nothing on air: its programme view shows no line of One's programme.
        tapTheDial(activity, 1);
        AppHost.idleUntil(() -> AppHost.hasText(home, "Two") && AppHost.hasText(home, "Station currently off air")
                && AppHost.withText(home, "Station currently off air").isShown() && !AppHost.withText(home, "Monday").isShown());
        AppHost.settle(500);
        AppHost.screenshot(activity, "home-dial-tapped");
    }

    @Test
    public void aQuickSwipeOnTheCarouselWhoseLastMoveIsUpOnlyGoesOnToTheNextStation() throws Exception {
        MainActivity activity = startWithTwoOffAir();
        View home = AppHost.find(activity, HomeFragment.class).getView();

        // A finger swipes a third of the carousel to the left in a tenth of a second, its last
        // move upward only, and lifts.
        View carousel = activity.findViewById(R.id.carousel_view);
        float x = carousel.getWidth() * 0.8f;
        float y = carousel.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        carousel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int move = 1; move <= 5; move++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            carousel.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x - 30 * Math.min(move, 4), move < 5 ? y : y - 8, 0));
        }
        carousel.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x - 120, y - 8, 0));

        // Frame by frame, as the screen draws, the carousel glides on to Two.
        for (int frame = 0; frame < 120 && !AppHost.hasText(home, "Station currently off air"); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnPreDraw();
        }
        AppHost.idleUntil(() -> AppHost.hasText(home, "Two") && AppHost.withText(home, "Station currently off air").isShown());
        AppHost.screenshot(activity, "home-carousel-swiped");
    }

    /** The home screen, One on the carousel, with Two having nothing on air. */
    private static MainActivity startWithTwoOffAir() throws Exception {
        BrowseHost.serve("../nitro/schedules", "nownext.json");
        AppHost.document("radio/nitro/schedules@sid=station_two_fm", "{\"nitro\": {\"results\": {\"items\": []}}}");
        MainActivity activity = BrowseHost.start();
        View home = AppHost.find(activity, HomeFragment.class).getView();
        AppHost.idleUntil(() -> AppHost.hasText(home, "One"));
        AppHost.settle(500);
        return activity;
    }

    @Test
    public void aLocalStationTickedInTheLocalRadioListIsOnTheDial() throws Exception {
        String stations = "radio/stations.json";
        String served = new String(Files.readAllBytes(AppHost.documents().resolve(stations)), StandardCharsets.UTF_8);
        AppHost.document(stations, served.replace("]}", ", {\"id\": \"station_town\", \"key\": \"town\", \"short_title\": \"Town\","
                + " \"title\": \"Radio Town\", \"sub_type\": \"local\", \"default_outlet\": \"station_town\"}]}"));
        try {
            BrowseHost.serve("../nitro/schedules", "nownext.json");
            MainActivity activity = BrowseHost.start();
            View home = AppHost.find(activity, HomeFragment.class).getView();
            AppHost.idleUntil(() -> AppHost.hasText(home, "One"));
            AppHost.settle(500);
            tapTheDial(activity, 1);
            AppHost.idleUntil(() -> AppHost.hasText(home, "Two"));
            AppHost.settle(500);

            // The dial's last entry, one step on from the last station, is the local radio.
            tapTheDial(activity, 1);
            AppHost.idleUntil(() -> AppHost.find(activity, MyLocalRadioStationsFragment.class) != null);
            AppHost.settle(500);
            View list = AppHost.find(activity, MyLocalRadioStationsFragment.class).getView();
            AppHost.screenshot(activity, "home-local-radio-list");
            ((View) AppHost.withText(list, "Town").getParent()).performClick();
            list.findViewById(R.id.close).performClick();
            AppHost.idleUntil(() -> AppHost.find(activity, MyLocalRadioStationsFragment.class) == null);
            AppHost.settle(1000);
            AppHost.screenshot(activity, "home-local-radio");

            // Back on the local radio, the station ticked is the entry before it.
            tapTheDial(activity, -1);
            AppHost.idleUntil(() -> AppHost.hasText(home, "Town"));
            AppHost.settle(500);
            AppHost.screenshot(activity, "home-dial-local-station");
        } finally {
            AppHost.document(stations, served);
        }
    }

    /**
     * The dial draws the station in the carousel at its top and the others a step apart clockwise,
     * on a circle round a centre below the dial, placing them as it draws: once drawn, a finger taps
     * the one STEPS steps on.
     */
    private static void tapTheDial(MainActivity activity, int steps) {
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888)));
        DialView dial = (DialView) activity.findViewById(R.id.dial_view);
        float radius = activity.getResources().getDimension(R.dimen.station_dial_radius);
        double angle = Math.toRadians(dial.getAngleSpacing() * steps);
        float centreX = dial.getWidth() / 2f;
        float centreY = dial.getHeight() + activity.getResources().getDimension(R.dimen.station_dial_y_origin_offset);
        float x = centreX + (float) Math.sin(angle) * radius;
        float y = centreY - (float) Math.cos(angle) * radius;
        long now = SystemClock.uptimeMillis();
        dial.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
