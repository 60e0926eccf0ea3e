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
import uk.co.quarator.android.iplayerradiov2.lookup.SettingsLookup;

import static org.junit.Assert.assertFalse;

/**
 * The mobile-data setting: on mobile data, with downloads over it not allowed (as at first
 * start), a download waits and the downloads screen says there is no Wi-Fi; allowed, it runs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN, shadows = ShadowHssAgentWrapper.class)
public class MobileDataDownloadTest {
    private EpisodeDownloads page;

    @After
    public void stop() {
        page.stop();
    }

    @Test
    public void onMobileDataADownloadWaitsUntilAllowed() throws Exception {
        page = new EpisodeDownloads(false, 2L << 30);

        page.button().performClick();
        AppHost.idleUntil(() -> page.label().startsWith("Queued"));
        page.button().performClick();
        View screen = page.downloadsScreen();
        AppHost.idleUntil(() -> AppHost.hasText(screen, "No wifi") && AppHost.hasText(screen, "Monday"));
        AppHost.screenshot(page.activity, "downloads-waiting-for-wifi");
        assertFalse(AppHost.requested(EpisodeDownloads.MEDIA_SELECTOR));

        // what the download settings' mobile-data switch does
        SettingsLookup.resolveSettings(page.activity).setDownloadOnMobileAllowed(true);
        AppHost.idleUntil(() -> AppHost.requested(EpisodeDownloads.MEDIA) && page.licences.requestCount() > 0);
    }
}
