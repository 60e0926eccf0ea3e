/*
 * Tests My radio end to end on AppHost's served documents. Each test starts the app through
 * BrowseHost, opens My radio from the drawer, signs in with AccountHost, and then checks what is
 * drawn and which requests the test server saw. Tests that alter a served document first copy its
 * text with served, edit it as JSON with reversed or without, and put the original back, mostly in
 * a finally block, so later tests see the usual documents. Waits use AppHost.idleUntil for loaded
 * data and BrowseHost.frames where a tab switch animates.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.myradio;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.View;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.id.AccountHost;
import uk.co.quarator.android.iplayerradiov2.lookup.UserIdLookup;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.LinkFactory;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.ondemand.OnDemandEntityFragment;
import uk.co.quarator.android.iplayerradiov2.ui.views.cell.GenericCellViewImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My radio: signed out, its prompt signs in (on the stand-in identity service) and the listen
 * list and follows of the signed-in user show; a sign-in that the identity service refuses (its
 * flagpole red) leaves the prompt; removing an item asks the favourites service to remove it; a
 * clip in the listen list opens its page; an order picked for each list is drawn and kept.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class MyRadioTest {

    @Test
    public void signingInFromThePromptShowsTheListenListAndFollows() throws Exception {
        MainActivity activity = BrowseHost.start();
        View myRadio = openMyRadio(activity);
        // Both buttons shown means the signed-out prompt is up.
        AppHost.idleUntil(() -> myRadio.findViewById(R.id.sign_in_btn).isShown() && myRadio.findViewById(R.id.register_btn).isShown());
        AppHost.screenshot(activity, "my-radio-signed-out");

        myRadio.findViewById(R.id.sign_in_btn).performClick();
        AccountHost.signIn(activity);
        // My radio opens on the follows (the stored choice's default), the listen list a tab away.
        AppHost.idleUntil(() -> onScreen(myRadio, "Breakfast"));
        AppHost.screenshot(activity, "my-radio-following");
        // Both requests are checked: the sign-in itself and the follows list that the signed-in
        // page then loads.
        assertTrue(AppHost.requested("GET /idv5/signin?") && AppHost.requested("GET /radio/myradio/follows.json?"));
        assertFalse(myRadio.findViewById(R.id.sign_in_btn).isShown());

        showListenList(activity, myRadio);
        AppHost.screenshot(activity, "my-radio-listen-list");
        assertTrue(AppHost.requested("GET /radio/myradio/favourites.json?"));
        // The Following label must still be visible on the tab strip after the switch.
        assertTrue(onScreen(myRadio.findViewById(R.id.view_pager_sliding_tabs), "Following"));
    }

    /** The Listen list tab tapped: the listen list on screen. */
    private static void showListenList(MainActivity activity, View myRadio) {
        // The tab label is clicked directly. The page slide is animated, so frames are turned
        // until Evening Show is drawn in view.
        AppHost.withText(myRadio.findViewById(R.id.view_pager_sliding_tabs), "Listen list").performClick();
        BrowseHost.frames(activity, () -> onScreen(myRadio, "Evening Show"));
    }

    /** Whether a view showing this text is drawn within the screen. */
    private static boolean onScreen(View root, String text) {
        // Looser than BrowseHost.onScreen: any visible part of the view is enough, not the whole
        // of it.
        View view = AppHost.withText(root, text);
        return view != null && view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    @Test
    public void aSignInTheIdentityServiceRefusesLeavesThePrompt() throws Exception {
        String config = "radio/android/2.15.7/config.json";
        String served = served(config);
        JSONObject document = new JSONObject(served);
        // The config's flagpole entry is pointed at a served document whose state is RED, which is
        // what makes the sign-in refused.
        document.getJSONObject("config").getJSONObject("idv5config").put("flagpoleUrl", "https://localhost:8766/radio/myradio/flagpole-red.json");
        AppHost.document(config, document.toString());
        AppHost.document("radio/myradio/flagpole-red.json", "{\"bbcid-v5\": \"RED\"}");
        try {
            MainActivity activity = BrowseHost.start();
            // The flagpole is waited for before My radio opens, so its state is known by the time
            // the button is tapped.
            AppHost.idleUntil(() -> AppHost.requested("/radio/myradio/flagpole-red.json"));
            View myRadio = openMyRadio(activity);

            myRadio.findViewById(R.id.sign_in_btn).performClick();
            AppHost.idleUntil(() -> "Sign in failed".equals(ShadowToast.getTextOfLatestToast()));
            AppHost.screenshot(activity, "my-radio-sign-in-refused");
            // The refusal is checked three ways: a toast, no activity started and no signin
            // request.
            assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
            assertFalse(AppHost.requested("/idv5/signin"));
            assertTrue(myRadio.findViewById(R.id.sign_in_btn).isShown());
        } finally {
            // The original config text is put back even when the test fails.
            AppHost.document(config, served);
        }
    }

    @Test
    public void removingAnItemFromTheListenList() throws Exception {
        BrowseHost.serve("programmes.json", "programmes.json");
        MainActivity activity = BrowseHost.start();
        View myRadio = openMyRadio(activity);
        myRadio.findViewById(R.id.sign_in_btn).performClick();
        AccountHost.signIn(activity);
        AppHost.idleUntil(() -> AppHost.hasText(myRadio, "Morning Show") && AppHost.hasText(myRadio, "Evening Show"));
        showListenList(activity, myRadio);

        View cell = AppHost.withText(myRadio, "Morning Show");
        // Climbs from the title's view to its enclosing cell, so the Remove button found is this
        // cell's and not another's.
        while (!(cell instanceof GenericCellViewImpl)) {
            cell = (View) cell.getParent();
        }
        View remove = AppHost.withText(cell, "Remove");
        assertTrue(BrowseHost.onScreen(remove));
        remove.performClick();
        // The removal only goes ahead once the dialog's positive button confirms it.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The favourites service answers the removal (radio/myradio/favourites/episodes/e0001!POST).
        AppHost.idleUntil(() -> AppHost.requested("POST /radio/myradio/favourites/episodes/e0001") && !AppHost.hasText(myRadio, "Morning Show"));
        AppHost.screenshot(activity, "my-radio-item-removed");
        assertTrue(onScreen(myRadio, "Evening Show"));
        // The signed-in user id can still be resolved after the removal.
        assertTrue(UserIdLookup.resolveUserId(activity).isAvailable());
    }

    @Test
    public void aClipInTheListenListOpensItsPage() throws Exception {
        String listenList = "radio/myradio/favourites.json";
        String served = served(listenList);
        JSONObject clip = new JSONObject(served);
        // Result 1 of the listen list is turned into a clip with pid c0001, and the programme
        // document for c0001 is served so its page can load. The test expects the Evening Show
        // cell to open it.
        clip.getJSONArray("results").getJSONObject(1).getJSONObject("metadata").put("programme_type", "clip");
        clip.getJSONArray("results").getJSONObject(1).getJSONObject("data").put("pid", "c0001");
        AppHost.document(listenList, clip.toString());
        AppHost.document("radio/feeds/programmes.json@pid=c0001", "{\"nitro\":{\"results\":{\"total\":1,\"items\":[{\"pid\":\"c0001\","
                + "\"title\":\"Live session\",\"item_type\":\"clip\",\"media_type\":\"audio\",\"master_brand\":{\"mid\":\"bbc_radio_one\"},"
                + "\"synopses\":{\"short\":\"A session in short\"},\"available_versions\":{\"available\":0}}]}}}");
        try {
            MainActivity activity = BrowseHost.start();
            View myRadio = openMyRadio(activity);
            myRadio.findViewById(R.id.sign_in_btn).performClick();
            AccountHost.signIn(activity);
            AppHost.idleUntil(() -> AppHost.hasText(myRadio, "Evening Show"));
            showListenList(activity, myRadio);

            BrowseHost.tapCell(myRadio, "Evening Show");
            // The clip's short synopsis confirms that the page loaded the clip's document.
            AppHost.idleUntil(() -> AppHost.find(activity, OnDemandEntityFragment.class) != null
                    && AppHost.hasText(AppHost.find(activity, OnDemandEntityFragment.class).getView(), "A session in short"));
            AppHost.settle(300);
            AppHost.screenshot(activity, "my-radio-clip-page");
        } finally {
            AppHost.document(listenList, served);
        }
    }

    @Test
    public void theListsSortOrderIsKept() throws Exception {
        // The services list A-Z (sort=programme_titles) in another order than by default.
        String listenList = "radio/myradio/favourites.json";
        String follows = "radio/myradio/follows.json";
        String followsServed = served(follows);
        // The documents are set so the orders differ. The A-Z listen list is the default one
        // reversed. For follows, the default is served reversed and A-Z gets the original order,
        // so follows start with Mornings above Breakfast and A-Z turns that round.
        AppHost.document(listenList + "@sort=programme_titles", reversed(served(listenList)));
        AppHost.document(follows + "@sort=programme_titles", followsServed);
        AppHost.document(follows, reversed(followsServed));
        try {
            MainActivity activity = BrowseHost.start();
            View myRadio = openMyRadio(activity);
            myRadio.findViewById(R.id.sign_in_btn).performClick();
            AccountHost.signIn(activity);
            AppHost.idleUntil(() -> above(myRadio, "Mornings", "Breakfast"));

            // A-Z picked for the follows, then, a tab away, for the listen list.
            String az = activity.getString(R.string.az);
            // The spinner is the parent of the view showing the current order ("Latest" for
            // follows, "Added" for the listen list); pick taps it and chooses A-Z.
            BrowseHost.pick((Spinner) AppHost.withText(myRadio, "Latest").getParent(), az);
            AppHost.idleUntil(() -> above(myRadio, "Breakfast", "Mornings"));
            showListenList(activity, myRadio);
            BrowseHost.pick((Spinner) AppHost.withText(myRadio, "Added").getParent(), az);
            AppHost.idleUntil(() -> above(myRadio, "Evening Show", "Morning Show"));

            // Kept: My radio opened afresh lists both in that order.
            activity.onBackPressed();
            // Back leaves My radio first, so openMyRadio returns a new screen's view rather than
            // the one already sorted.
            View again = openMyRadio(activity);
            AppHost.idleUntil(() -> above(again, "Evening Show", "Morning Show") && above(again, "Breakfast", "Mornings"));
            AppHost.screenshot(activity, "my-radio-sorted");
        } finally {
            // The finally block resets every document this test changed, whether or not the test
            // passed.
            AppHost.document(listenList + "@sort=programme_titles", null);
            AppHost.document(follows + "@sort=programme_titles", null);
            AppHost.document(follows, followsServed);
        }
    }

    /** Whether the first text is drawn above the second. */
    private static boolean above(View root, String first, String second) {
        // Compares the two texts' y positions on screen. A missing text answers false, so a poll
        // keeps waiting rather than failing.
        View one = AppHost.withText(root, first);
        View two = AppHost.withText(root, second);
        int[] at = new int[2];
        int[] below = new int[2];
        if (one == null || two == null) {
            return false;
        }
        one.getLocationOnScreen(at);
        two.getLocationOnScreen(below);
        return at[1] < below[1];
    }

    @Test
    public void addingAndFollowingFromAProgrammePageShowInMyRadio() throws Exception {
        BrowseHost.serve("programmes.json", "programmes.json");
        BrowseHost.serve("programmes.json@pid=b0001", "brand.json");
        // Before: Monday (e0001) is not in the listen list, nor its brand, Breakfast, in the follows.
        String listenList = "radio/myradio/favourites.json";
        String follows = "radio/myradio/follows.json";
        String listenListAfter = served(listenList);
        String followsAfter = served(follows);
        // Before start, both lists are served without result 0, and their full texts are kept for
        // later.
        AppHost.document(listenList, without(listenListAfter, 0));
        AppHost.document(follows, without(followsAfter, 0));
        MainActivity activity = BrowseHost.start();
        openMyRadio(activity).findViewById(R.id.sign_in_btn).performClick();
        AccountHost.signIn(activity);
        AppHost.idleUntil(() -> AppHost.hasText(AppHost.find(activity, MyRadioFragment.class).getView(), "Evening Show"));

        // The programme page is opened through the navigator directly, with an empty link, rather
        // than by taps.
        BrowseHost.navigator(activity).openProgramme(new ProgrammeId("e0001"), LinkFactory.createEmptyLink());
        AppHost.idleUntil(() -> AppHost.find(activity, OnDemandEntityFragment.class) != null
                && AppHost.withText(AppHost.find(activity, OnDemandEntityFragment.class).getView(), "Add to my radio") != null);
        // The label's parent is the button that gets clicked, and it is waited on until it is
        // wholly on screen.
        View add = (View) AppHost.withText(AppHost.find(activity, OnDemandEntityFragment.class).getView(), "Add to my radio").getParent();
        AppHost.idleUntil(() -> BrowseHost.onScreen(add));
        add.performClick();
        AppHost.idleUntil(() -> AppHost.find(activity, AddToMyRadioDialog.class) != null);
        AddToMyRadioDialog dialog = AppHost.find(activity, AddToMyRadioDialog.class);
        AppHost.idleUntil(() -> AppHost.hasText(dialog.getView(), "Breakfast"));
        // Each row adds its own, answered by the services (their !POST documents under radio/myradio).
        dialog.getView().findViewById(R.id.favourite_container).performClick();
        // Once the favourites POST is seen, the row must say the item was added, and the follow
        // row must still offer Follow.
        AppHost.idleUntil(() -> AppHost.requested("POST /radio/myradio/favourites/episodes/e0001"));
        assertTrue(AppHost.hasText(dialog.getView(), "Added to your listen list") && AppHost.hasText(dialog.getView(), "Follow"));
        dialog.getView().findViewById(R.id.follow_container).performClick();
        AppHost.idleUntil(() -> AppHost.requested("POST /radio/myradio/follows/brands/b0001"));
        AppHost.screenshot(dialog.getDialog().getWindow().getDecorView(), "add-to-my-radio");
        assertTrue(AppHost.hasText(dialog.getView(), "Following"));

        // The services now hold them; My radio shows them.
        AppHost.document(listenList, listenListAfter);
        AppHost.document(follows, followsAfter);
        dialog.dismiss();
        // Back closes the programme page and returns to My radio, whose view is then looked up
        // afresh.
        activity.onBackPressed();
        AppHost.idleUntil(() -> AppHost.find(activity, MyRadioFragment.class) != null);
        View myRadio = AppHost.find(activity, MyRadioFragment.class).getView();
        AppHost.idleUntil(() -> AppHost.hasText(myRadio, "Morning Show"));
        AppHost.screenshot(activity, "my-radio-added");
        AppHost.withText(myRadio.findViewById(R.id.view_pager_sliding_tabs), "Following").performClick();
        BrowseHost.frames(activity, () -> AppHost.hasText(myRadio, "Breakfast"));
    }

    private static String served(String path) throws Exception {
        // Reads the served document's current text from AppHost's documents folder.
        return new String(Files.readAllBytes(AppHost.documents().resolve(path)), StandardCharsets.UTF_8);
    }

    /** The list document with its results the other way round. */
    private static String reversed(String document) throws Exception {
        JSONObject list = new JSONObject(document);
        JSONArray results = new JSONArray();
        // Copies the results last to first into a new array and puts it in place of the old one,
        // keeping the other keys: [a, b, c] becomes [c, b, a].
        for (int i = list.getJSONArray("results").length() - 1; i >= 0; i--) {
            results.put(list.getJSONArray("results").get(i));
        }
        return list.put("results", results).toString();
    }

    /** The list document without its result at INDEX. */
    private static String without(String document, int index) throws Exception {
        JSONObject list = new JSONObject(document);
        list.getJSONArray("results").remove(index);
        // total is reset to the new length so it matches the results: three results become two,
        // with total 2.
        list.put("total", list.getJSONArray("results").length());
        return list.toString();
    }

    private static View openMyRadio(MainActivity activity) throws Exception {
        // R.id.menu_item_2 is the drawer control that opens My radio. The fragment is waited for
        // and the screen allowed to settle before its view is returned.
        BrowseHost.drawerControl(activity, R.id.menu_item_2);
        AppHost.idleUntil(() -> AppHost.find(activity, MyRadioFragment.class) != null);
        AppHost.settle(300);
        return AppHost.find(activity, MyRadioFragment.class).getView();
    }
}
