package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.allstations;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;
import uk.co.quarator.android.iplayerradiov2.ui.views.stations.DialView;

/**
 * The home screen's dial: a station tapped on the dial is brought to the carousel above it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class HomeDialTest {

    @Test
    public void aStationTappedOnTheDialMovesTheCarouselToIt() throws Exception {
        BrowseHost.serve("../nitro/schedules", "nownext.json");
        MainActivity activity = BrowseHost.start();
        View home = AppHost.find(activity, HomeFragment.class).getView();
        AppHost.idleUntil(() -> AppHost.hasText(home, "One"));
        AppHost.settle(500);
        AppHost.screenshot(activity, "home-dial");

        // The dial draws the first station at its top and the second one step clockwise, on a
        // circle round a centre below the dial: a finger taps the second one.
        DialView dial = (DialView) activity.findViewById(R.id.dial_view);
        float radius = activity.getResources().getDimension(R.dimen.station_dial_radius);
        double step = Math.toRadians(dial.getAngleSpacing());
        float centreX = dial.getWidth() / 2f;
        float centreY = dial.getHeight() + activity.getResources().getDimension(R.dimen.station_dial_y_origin_offset);
        tap(dial, centreX + (float) Math.sin(step) * radius, centreY - (float) Math.cos(step) * radius);

        AppHost.idleUntil(() -> AppHost.hasText(home, "Two"));
        AppHost.settle(500);
        AppHost.screenshot(activity, "home-dial-tapped");
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
