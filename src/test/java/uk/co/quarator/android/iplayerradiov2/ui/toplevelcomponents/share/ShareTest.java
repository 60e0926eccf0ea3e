/*
 * Checks Share in two places, reaching the content through other tests' helpers:
 * SearchPickTest.openFromSearch gives a programme page and AddTrackTest.showAllTracks gives a
 * track list. After each tap, Robolectric's application shadow returns the next started activity
 * intent. It must be a chooser whose EXTRA_INTENT is a SEND intent, with text that names the
 * content.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.share;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.alltracks.AddTrackTest;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.alltracks.AllTracksFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.search.SearchPickTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Share on a programme page, and on a track of a track list: the system's chooser, offering the
 * programme's or the track's text to send.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class ShareTest {

    @Test
    public void shareOnAProgrammeSendsTheChooserWithItsText() throws Exception {
        MainActivity activity = BrowseHost.start();
        View page = SearchPickTest.openFromSearch(activity, "monday", "Monday");
        // Lets the page finish its loads so the Share control is in place.
        AppHost.settle(500);

        // withText finds the Share control by its visible label on the page.
        AppHost.withText(page, "Share").performClick();
        AppHost.screenshot(activity, "share");
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // activity started.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps the real SEND intent; its text is what a chosen app receives.
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share text itself is the failure message if it lacks the programme's text.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains("Breakfast"));
    }

    @Test
    public void shareOnATrackSendsTheChooserWithItsText() throws Exception {
        MainActivity activity = AddTrackTest.showAllTracks();
        View track = AppHost.withText(AppHost.find(activity, AllTracksFragment.class).getView(), "Song One");
        // Climbs from the track's title to the first ancestor that holds a Share control, which is
        // the track's row.
        while (AppHost.withText(track, "Share") == null) {
            track = (View) track.getParent();
        }

        AppHost.withText(track, "Share").performClick();
        AppHost.screenshot(activity, "share-track");
        // As with the programme, the intent started by the tap is read and consumed here.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The track's title must be in the text offered to send.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains("Song One"));
    }
}
