package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.alltracks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;

import static org.junit.Assert.assertTrue;

/**
 * Track list: "Show all" under an episode page's tracks opens all the tracks played in the
 * episode, from its tracklist.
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
        assertTrue(AppHost.requested("/radio/feeds/tracklist/e0001.json"));
    }
}
