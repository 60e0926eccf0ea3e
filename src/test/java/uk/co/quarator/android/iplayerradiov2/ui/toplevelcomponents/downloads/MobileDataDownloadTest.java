/*
 * Starts a download on mobile data while downloads over it are not allowed, and checks that it
 * waits until the download settings allow it. The downloads screen shows the no-Wi-Fi notice, and
 * no media selector request is made. Tapping the notice opens DownloadSettingsFragment. Flipping
 * its mobile-data switch stores the setting and lets the queued download go on to the media and
 * the licence without another tap on the episode.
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
import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.lookup.SettingsLookup;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings.download.DownloadSettingsFragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The mobile-data setting: on mobile data, with downloads over it not allowed (as at first
 * start), a download waits and the downloads screen says there is no Wi-Fi; the notice opens the
 * download settings, and allowed there, it runs.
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
        AppHost.idleUntil(() -> page.label().startsWith("Downloading"));
        page.button().performClick();
        View screen = page.downloadsScreen();
        // "Monday" is the row's episode text, so the notice and the queued row are both on screen.
        AppHost.idleUntil(() -> AppHost.hasText(screen, "No wifi") && AppHost.hasText(screen, "Monday"));
        AppHost.screenshot(page.activity, "downloads-waiting-for-wifi");
        assertFalse(AppHost.requested(EpisodeDownloads.MEDIA_SELECTOR));

        // The notice, tapped, opens the download settings, whose mobile-data switch allows it.
        AppHost.withText(screen, "No wifi").performClick();
        AppHost.idleUntil(() -> AppHost.find(page.activity, DownloadSettingsFragment.class) != null);
        // Gives the settings page time to lay out before its screenshot.
        AppHost.settle(300);
        AppHost.screenshot(page.activity, "downloads-no-wifi-settings");
        AppHost.find(page.activity, DownloadSettingsFragment.class).getView().findViewById(R.id.download_over_mobile).performClick();
        // The switch's click stores the setting at once, read back here through SettingsLookup.
        assertTrue(SettingsLookup.resolveSettings(page.activity).isDownloadOnMobileAllowed());
        // Both the media request and a licence request follow from the setting alone.
        AppHost.idleUntil(() -> AppHost.requested(EpisodeDownloads.MEDIA) && page.licences.requestCount() > 0);
    }
}
