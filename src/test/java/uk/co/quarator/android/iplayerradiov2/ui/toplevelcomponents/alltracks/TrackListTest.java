/*
 * Robolectric tests of an episode's full track list, both opened through
 * AddTrackTest.showAllTracks, which returns once the list shows its first track. One test checks
 * that the second track is listed, that the episode's tracklist was fetched and that the button
 * text fits on one line. The other taps a track and waits for the details dialog to show its title
 * and artist.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.alltracks;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.ondemand.ReadMoreDialogFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Track list: "Show all" under an episode page's tracks opens all the tracks played in the
 * episode, from its tracklist; a track tapped shows its details.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class TrackListTest {

    @Test
    public void showAllListsTheTracksOfAnEpisode() throws Exception {
        MainActivity activity = AddTrackTest.showAllTracks();
        AppHost.screenshot(activity, "tracks");
        assertTrue(AppHost.hasText(AppHost.find(activity, AllTracksFragment.class).getView(), "Song Two"));
        // The list is built from the episode's tracklist feed, fetched by its episode id.
        assertTrue(AppHost.requested("/radio/feeds/tracklist/e0001.json"));
        // A track's column is wide enough for its texts on one line each.
        assertEquals(1, ((TextView) AppHost.withText(AppHost.find(activity, AllTracksFragment.class).getView(), "Add track")).getLineCount());
    }

    @Test
    public void aTrackTappedShowsItsDetails() throws Exception {
        MainActivity activity = AddTrackTest.showAllTracks();
        // Tapping a track's title opens its details in a ReadMoreDialogFragment.
        BrowseHost.tap(AppHost.find(activity, AllTracksFragment.class).getView(), "Song One");
        AppHost.idleUntil(() -> AppHost.find(activity, ReadMoreDialogFragment.class) != null);
        AppHost.settle(300);
        View details = AppHost.find(activity, ReadMoreDialogFragment.class).getView();
        AppHost.screenshot(activity, "track-details");
        // BrowseHost.texts supplies the assertion message, so a failure lists the texts the dialog
        // did hold.
        assertTrue(BrowseHost.texts(details), AppHost.hasText(details, "Song One") && AppHost.hasText(details, "Artist A"));
    }
}
