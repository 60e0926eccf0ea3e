/*
 * Robolectric test of the service status banner on the home screen. It serves a status document,
 * launches the app and waits for the message to appear. It then taps the banner, checks the view
 * intent that results and checks that the banner hides. The @After method takes the document away
 * so the status does not show in other tests.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.allstations;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The service status banner above the stations list: the config's status message shown, and a
 * tap on it opens the message's link outside the app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class ServiceStatusBannerTest {

    private static final String STATUS = "radio/android/2.15.7/status.json";

    @After
    public void removeTheStatus() throws Exception {
        // Passing null takes the served document away, as the retry test also relies on.
        AppHost.document(STATUS, null);
    }

    @Test
    public void theBannerShowsTheStatusAndATapOpensItsLink() throws Exception {
        AppHost.document(STATUS, "{\"serviceStatusMessage\": {\"active\": true, \"message\": \"Some stations are off air\","
                + " \"url\": \"http://localhost:8765/radio/status\"}}");
        MainActivity activity = AppHost.launch().get();
        // Both conditions must hold: the banner text is looked for across the whole window, and
        // only once the home fragment exists.
        AppHost.idleUntil(() -> AppHost.find(activity, HomeFragment.class) != null
                && AppHost.withText(activity.getWindow().getDecorView(), "Some stations are off air") != null);
        View banner = AppHost.withText(activity.getWindow().getDecorView(), "Some stations are off air");
        AppHost.screenshot(activity, "service-status");

        banner.performClick();
        // The link leaves the app as a started activity, which Robolectric's application shadow
        // records and hands back as the next started intent.
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://localhost:8765/radio/status", link.getDataString());
        // Once tapped, the banner hides itself.
        assertEquals(View.GONE, banner.getVisibility());
    }
}
