/*
 * Starts a download with 50 MiB free (50L << 20 bytes), which is less than the 100 MB the engine
 * keeps free. It checks that the downloads screen shows full storage with the item queued. No
 * licence request means the download stopped before asking for a licence. The row still gives the
 * item's size.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.downloads;

import android.view.View;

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
 * A download that would leave less than the 100 MB the engine keeps free is stopped, and the
 * downloads screen says the storage is full; the download waits there, queued.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN, shadows = ShadowHssAgentWrapper.class)
public class FullStorageTest {
    private EpisodeDownloads page;

    @After
    public void stop() {
        page.stop();
    }

    @Test
    public void aDownloadThatWontFitShowsFullStorage() throws Exception {
        // Wi-Fi is on, so storage is the only thing that can hold the download back.
        page = new EpisodeDownloads(true, 50L << 20);

        page.button().performClick();
        // Any label other than the offer means the tap was taken; the next tap opens the downloads
        // screen.
        AppHost.idleUntil(() -> !page.label().startsWith("Download "));
        page.button().performClick();
        View screen = page.downloadsScreen();
        AppHost.idleUntil(() -> AppHost.hasText(screen, "Full storage") && AppHost.hasText(screen, "Queued"));
        AppHost.screenshot(page.activity, "downloads-full-storage");
        assertEquals(0, page.licences.requestCount());
        assertTrue(AppHost.hasText(screen, "62 used"));
    }
}
