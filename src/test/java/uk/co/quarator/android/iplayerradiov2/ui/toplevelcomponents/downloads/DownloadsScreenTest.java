/*
 * Queues a download on mobile data, where downloading over mobile data is off, then checks the
 * downloads screen's row and its removal. EpisodeDownloads sets up the device and opens the
 * episode page. The first tap starts the download and the second opens the downloads screen. After
 * the row is removed, reopening the episode page waits until its button offers the download again.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.downloads;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import bbc.co.uk.mobiledrm.v3.hss.ShadowHssAgentWrapper;
import uk.co.quarator.android.iplayerradiov2.application.AppHost;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The downloads screen lists a download (one waiting for Wi-Fi), its Remove button clear of its
 * title and episode, and deletes it once confirmed; on its page again, the episode can be
 * downloaded again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN, shadows = ShadowHssAgentWrapper.class)
public class DownloadsScreenTest {
    private EpisodeDownloads page;

    @After
    public void stop() {
        page.stop();
    }

    @Test
    public void theDownloadsScreenListsADownloadAndDeletesIt() throws Exception {
        // No Wi-Fi and 2 GiB free (2L << 30 bytes), so the download is held back for Wi-Fi rather
        // than for space.
        page = new EpisodeDownloads(false, 2L << 30);
        page.button().performClick();
        AppHost.idleUntil(() -> page.label().startsWith("Downloading"));
        page.button().performClick();
        View screen = page.downloadsScreen();
        AppHost.idleUntil(() -> AppHost.hasText(screen, "Monday") && AppHost.hasText(screen, "Breakfast"));
        AppHost.screenshot(page.activity, "downloads-list");
        // waiting for Wi-Fi: queued, with its size (not a finished row's days left)
        assertTrue(AppHost.hasText(screen, "Queued") && AppHost.hasText(screen, "62 used"));
        TextView remove = EpisodeDownloads.shown(screen, "Remove");
        assertFalse(EpisodeDownloads.overlap(remove, EpisodeDownloads.shown(screen, "Breakfast"))
                || EpisodeDownloads.overlap(remove, EpisodeDownloads.shown(screen, "Monday")));

        remove.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Lets the dialog lay out before its window is drawn to a screenshot.
        AppHost.settle(300);
        AppHost.screenshot(confirm.getWindow().getDecorView(), "downloads-delete-confirm");
        // The positive button confirms the delete; the row disappearing after it shows the
        // download was removed.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> !AppHost.hasText(screen, "Monday"));
        AppHost.screenshot(page.activity, "downloads-deleted");

        // open waits until the button's label starts with "Download " again, so the test ends only
        // once the deleted episode is offered for download again.
        page.open();
    }
}
