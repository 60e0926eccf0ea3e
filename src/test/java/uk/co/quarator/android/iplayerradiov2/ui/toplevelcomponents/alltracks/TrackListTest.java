package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.alltracks;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.ondemand.ReadMoreDialogFragment;
import uk.co.quarator.android.iplayerradiov2.util.PlayMode;

import static org.junit.Assert.assertTrue;

/**
 * Track list: the tracks played in an episode, from its tracklist; a track tapped shows its
 * details.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class TrackListTest {

    @Test
    public void listsTheTracksOfAnEpisode() throws Exception {
        MainActivity activity = openTracks();
        AppHost.screenshot(activity, "tracks");
        assertTrue(BrowseHost.texts(AppHost.find(activity, AllTracksFragment.class).getView()),
                AppHost.hasText(AppHost.find(activity, AllTracksFragment.class).getView(), "Song One"));
    }

    @Test
    public void aTrackTappedShowsItsDetails() throws Exception {
        MainActivity activity = openTracks();
        View track = AppHost.withText(AppHost.find(activity, AllTracksFragment.class).getView(), "Song One");
        while (!track.hasOnClickListeners()) {
            track = (View) track.getParent();
        }
        track.performClick();
        AppHost.idleUntil(() -> AppHost.find(activity, ReadMoreDialogFragment.class) != null);
        AppHost.settle(300);
        View details = AppHost.find(activity, ReadMoreDialogFragment.class).getView();
        AppHost.screenshot(activity, "track-details");
        assertTrue(BrowseHost.texts(details), AppHost.hasText(details, "Song One") && AppHost.hasText(details, "Artist A"));
    }

    /** Opens the track list of an episode, as the other tests of tracks do. */
    public static MainActivity openTracks() throws Exception {
        BrowseHost.serve("programmes.json", "programmes.json");
        BrowseHost.serve("tracklist/e0001.json", "tracklist.json");
        MainActivity activity = BrowseHost.start();
        BrowseHost.navigator(activity).showStationProgramme(new StationId("station_one"), new ProgrammeId("e0001"), PlayMode.ONDEMAND);
        AppHost.idleUntil(() -> AppHost.find(activity, AllTracksFragment.class) != null && AppHost.requested("/radio/feeds/tracklist/e0001.json"));
        AppHost.settle(500);
        return activity;
    }
}
