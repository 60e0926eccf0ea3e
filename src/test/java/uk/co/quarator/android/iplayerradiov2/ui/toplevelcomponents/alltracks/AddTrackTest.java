/*
 * Robolectric tests of "Add track" on an episode's full track list, where sign-in state decides
 * what a tap does. Both tests reach the list through showAllTracks, which TrackListTest reuses,
 * and tap a track's button through addTrack. The signed-out test checks the sign-in prompt's text,
 * buttons and height, and that no tracks request went out. The other test signs in from that
 * prompt, waits for the pending track's PUT and the confirmation dialog, then adds a second track
 * while signed in.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.alltracks;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.id.AccountHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.NotLoggedInDialog;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.TrackAddedDialog;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.ondemand.OnDemandEntityFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a track from an episode's track list: signed out, "Add track" brings the sign-in prompt
 * and sends nothing; signing in there adds the track, and signed in, "Add track" sends the PUT to
 * the config's rmsAddTrack with the tapped track's record id.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class AddTrackTest {

    @Test
    public void signedOutAddingATrackAsksToSignIn() throws Exception {
        MainActivity activity = showAllTracks();
        addTrack(activity, "Song One");
        AppHost.idleUntil(() -> AppHost.find(activity, NotLoggedInDialog.class) != null);
        AppHost.settle(300);
        NotLoggedInDialog dialog = AppHost.find(activity, NotLoggedInDialog.class);
        // The screenshot is taken of the dialog's own window, not the activity's.
        AppHost.screenshot(dialog.getDialog().getWindow().getDecorView(), "add-track-signed-out");
        View prompt = dialog.getView();
        assertTrue(BrowseHost.texts(prompt), AppHost.hasText(prompt, activity.getString(R.string.bbc_id_sign_in_or_register_tracks)));
        // It offers Sign in, Register and Close (no "Later" that does nothing), and is as tall as
        // what it shows: it ends below Close by the layout's 16dp padding, not at the screen's foot.
        String offered = "";
        // Each button adds its text and a "|" only when it is shown, in this fixed order. The
        // expected string therefore fixes both which buttons are visible and their order: three of
        // the four.
        for (int button : new int[] {R.id.custom_dialog_button_negative, R.id.custom_dialog_button_neutral, R.id.custom_dialog_button_positive, R.id.close}) {
            offered += prompt.findViewById(button).isShown() ? ((TextView) prompt.findViewById(button)).getText() + "|" : "";
        }
        assertEquals("Sign in|Register|Close|", offered);
        // The close button's bottom plus 16 must equal the prompt's whole height, in the view's
        // own units.
        assertEquals(prompt.findViewById(R.id.close).getBottom() + 16, prompt.getHeight());
        // Matching on the path prefix proves no track request of any id was sent.
        assertFalse(AppHost.requested("/radio/feeds/tracks/"));
    }

    @Test
    public void signedInAddingATrackSendsItsRecordId() throws Exception {
        // Responses for the PUTs to rt1 and rt3 are served in advance, keyed by path and method.
        AppHost.document("radio/feeds/tracks/rt1!PUT", "{}");
        AppHost.document("radio/feeds/tracks/rt3!PUT", "{}");
        MainActivity activity = showAllTracks();
        addTrack(activity, "Song One");
        AppHost.idleUntil(() -> AppHost.find(activity, NotLoggedInDialog.class) != null);
        // In the button order checked by the signed-out test, the negative button is the one
        // labelled Sign in.
        AppHost.find(activity, NotLoggedInDialog.class).getView().findViewById(R.id.custom_dialog_button_negative).performClick();
        AccountHost.signIn(activity);
        // The track asked for before signing in is added once signed in, and the app says so.
        AppHost.idleUntil(() -> AppHost.requested("PUT /radio/feeds/tracks/rt1") && AppHost.find(activity, TrackAddedDialog.class) != null);
        AppHost.settle(300);
        TrackAddedDialog added = AppHost.find(activity, TrackAddedDialog.class);
        AppHost.screenshot(added.getDialog().getWindow().getDecorView(), "add-track-added");
        assertTrue(BrowseHost.texts(added.getView()), AppHost.hasText(added.getView(), activity.getString(R.string.added)));
        // "Not now" puts the sign post off; it opens nothing.
        added.getView().findViewById(R.id.custom_dialog_button_negative).performClick();
        AppHost.idleUntil(() -> AppHost.find(activity, TrackAddedDialog.class) == null);
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

        // Song Two goes out as rt3, not rt2, so the id sent is the track's own record id, not its
        // place in the list.
        addTrack(activity, "Song Two");
        AppHost.idleUntil(() -> AppHost.requested("PUT /radio/feeds/tracks/rt3"));
        assertFalse(AppHost.requested("/radio/feeds/tracks/rt2"));
    }

    /** From the start, the track list of the episode Monday ("Show all" under its tracks). */
    public static MainActivity showAllTracks() throws Exception {
        MainActivity activity = BrowseHost.startOnEpisodePage();
        BrowseHost.waitForText(() -> AppHost.find(activity, OnDemandEntityFragment.class), "Song One");
        BrowseHost.tap(AppHost.find(activity, OnDemandEntityFragment.class).getView(), "Show all");
        BrowseHost.waitForText(() -> AppHost.find(activity, AllTracksFragment.class), "Song One");
        return activity;
    }

    /** Taps "Add track" on the track list's item of this title. */
    static void addTrack(MainActivity activity, String title) {
        View item = AppHost.withText(AppHost.find(activity, AllTracksFragment.class).getView(), title);
        // Climbs from the title's view, starting with the view itself, to the first view that
        // holds the add_track_icon, which is the track's item.
        while (item.findViewById(R.id.add_track_icon) == null) {
            item = (View) item.getParent();
        }
        item.findViewById(R.id.add_track_icon).performClick();
    }
}
