/*
 * Follows a shared station link from the activity that receives it to the station page. The
 * receiver is started with a VIEW intent and must finish, leaving behind the MainActivity intent
 * it started. Robolectric records that intent without launching it, so the test builds
 * MainActivity from it. It then waits for the station's on-air programme to be drawn.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.deeplink;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.OnAirFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.stationactivity.StationFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A shared station link (http://localhost:8765/two) opens that station's page in the app, showing
 * what is on air there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class DeepLinkTest {

    @Test
    public void stationLinkOpensTheStationPage() throws Exception {
        AppHost.install();
        // What the station page reads: station two's programme on air now, and the programme.
        BrowseHost.serve("../nitro/schedules@sid=station_two_fm", "nownext.json");
        BrowseHost.serve("programmes.json", "programmes.json");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost:8765/two?bbc_referrer=test"));
        DeepLinkReceiverActivity receiver = Robolectric.buildActivity(DeepLinkReceiverActivity.class, link).setup().get();
        // The receiver finishing marks the hand-off, and the started intent is read only after it.
        AppHost.idleUntil(receiver::isFinishing);

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The station id is derived from the link's path "two", and the referrer comes from its
        // bbc_referrer query parameter.
        assertEquals("station_two", next.getStringExtra("station_id"));
        assertEquals("test", next.getStringExtra("referrer"));

        // Built from the recorded intent, so the station id and referrer reach MainActivity
        // through its extras.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        BrowseHost.waitForText(() -> AppHost.find(main, OnAirFragment.class), "Monday in short");
        // The station page's fragment received the same id as an argument.
        assertEquals("station_two", AppHost.find(main, StationFragment.class).getArguments().getString("station_id"));
        AppHost.screenshot(main, "deep-link-station");
        // Beyond being present in the fragment's views, the on-air text must also pass
        // BrowseHost.onScreen.
        assertTrue(BrowseHost.onScreen(AppHost.withText(AppHost.find(main, OnAirFragment.class).getView(), "Monday in short")));
    }
}
