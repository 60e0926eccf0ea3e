package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.downloads;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import bbc.co.uk.mobiledrm.v3.hss.ShadowHssAgentWrapper;
import uk.co.quarator.android.iplayerradiov2.application.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * An episode downloaded from its page on Wi-Fi: the media selector's answer, the media fetched,
 * the licence asked of the licence server, which refuses; the button shows the error.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN, shadows = ShadowHssAgentWrapper.class)
public class EpisodeDownloadTest {
    private EpisodeDownloads page;

    @After
    public void stop() {
        page.stop();
    }

    @Test
    public void anEpisodeDownloadIsRefusedItsLicence() throws Exception {
        page = new EpisodeDownloads(true, 2L << 30);

        page.button().performClick();
        AppHost.idleUntil(() -> page.licences.requestCount() > 0 && page.label().equals("Error"));
        AppHost.screenshot(page.activity, "download-licence-refused");
        page.screenshotButton("download-licence-refused-button");
        assertTrue(AppHost.requested(EpisodeDownloads.MEDIA_SELECTOR) && AppHost.requested(EpisodeDownloads.MEDIA));
        assertEquals(1, page.licences.requestCount());
    }
}
