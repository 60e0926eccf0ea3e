/*
 * Runs a download on Wi-Fi against a licence server that refuses, and checks that the refusal
 * shows on the button and on the downloads screen. The media selector and media requests show that
 * the download got as far as the licence. Exactly one licence request shows that the refusal is
 * not retried on its own. Tapped again, the button opens the downloads screen, where the failed
 * row must show its size and keep Retry and Remove each on one line.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.downloads;

import android.view.View;
import android.widget.TextView;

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
 * the licence asked of the licence server, which refuses; the button shows the error, and the
 * downloads screen the failed row.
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
        // Wi-Fi and 2 GiB free, so neither the network nor storage holds the download back before
        // the licence.
        page = new EpisodeDownloads(true, 2L << 30);

        page.button().performClick();
        // Waits for both conditions: the licence server was asked, and the button has moved to its
        // error state.
        AppHost.idleUntil(() -> page.licences.requestCount() > 0 && page.label().equals("Error"));
        AppHost.screenshot(page.activity, "download-licence-refused");
        page.screenshotButton("download-licence-refused-button");
        assertTrue(AppHost.requested(EpisodeDownloads.MEDIA_SELECTOR) && AppHost.requested(EpisodeDownloads.MEDIA));
        assertEquals(1, page.licences.requestCount());

        // The refused item's row on the downloads screen, which the button opens: failed, its size, Retry and Remove whole.
        page.button().performClick();
        View screen = page.downloadsScreen();
        AppHost.idleUntil(() -> AppHost.hasText(screen, "Failed") && EpisodeDownloads.shown(screen, "Retry") != null);
        AppHost.screenshot(page.activity, "downloads-failed");
        assertTrue(AppHost.hasText(screen, "62 used"));
        TextView remove = EpisodeDownloads.shown(screen, "Remove");
        // A line count of one means that neither label wraps at this screen size.
        assertTrue(EpisodeDownloads.shown(screen, "Retry").getLineCount() == 1 && remove != null && remove.getLineCount() == 1);
    }
}
