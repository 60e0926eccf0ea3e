package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.myradio;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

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
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My radio: signed out, its prompt signs in (on the stand-in identity service) and the listen
 * list and follows of the signed-in user show; a sign-in that the identity service refuses (its
 * flagpole red) leaves the prompt; removing an item asks the favourites service to remove it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class MyRadioTest {

    @Test
    public void signingInFromThePromptShowsTheListenListAndFollows() throws Exception {
        MainActivity activity = BrowseHost.start();
        View myRadio = openMyRadio(activity);
        AppHost.screenshot(activity, "my-radio-signed-out");
        assertTrue(myRadio.findViewById(R.id.sign_in_btn).isShown() && myRadio.findViewById(R.id.register_btn).isShown());

        myRadio.findViewById(R.id.sign_in_btn).performClick();
        AccountHost.signIn(activity);
        AppHost.idleUntil(() -> AppHost.hasText(myRadio, "Morning Show"));
        AppHost.settle(300);
        AppHost.screenshot(activity, "my-radio-listen-list");
        assertTrue(AppHost.requested("GET /idv5/signin?") && AppHost.requested("GET /radio/myradio/favourites.json?"));
        assertFalse(myRadio.findViewById(R.id.sign_in_btn).isShown());

        View following = AccountHost.withText(myRadio.findViewById(R.id.view_pager_sliding_tabs), "Following");
        assertTrue(following.isShown() && following.getLeft() < 360);
        following.performClick();
        AccountHost.frames(activity, () -> AppHost.hasText(myRadio, "Breakfast") && AccountHost.withText(myRadio, "Breakfast").isShown());
        AppHost.screenshot(activity, "my-radio-following");
        assertTrue(AppHost.requested("GET /radio/myradio/follows.json?"));
    }

    @Test
    public void aSignInTheIdentityServiceRefusesLeavesThePrompt() throws Exception {
        String config = "radio/android/2.15.7/config.json";
        String served = new String(Files.readAllBytes(AppHost.documents().resolve(config)), StandardCharsets.UTF_8);
        JSONObject document = new JSONObject(served);
        document.getJSONObject("config").getJSONObject("idv5config").put("flagpoleUrl", "https://localhost:8766/radio/myradio/flagpole-red.json");
        AppHost.document(config, document.toString());
        AppHost.document("radio/myradio/flagpole-red.json", "{\"bbcid-v5\": \"RED\"}");
        try {
            MainActivity activity = BrowseHost.start();
            AppHost.idleUntil(() -> AppHost.requested("/radio/myradio/flagpole-red.json"));
            View myRadio = openMyRadio(activity);

            myRadio.findViewById(R.id.sign_in_btn).performClick();
            AppHost.idleUntil(() -> "Sign in failed".equals(ShadowToast.getTextOfLatestToast()));
            AppHost.screenshot(activity, "my-radio-sign-in-refused");
            assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
            assertFalse(AppHost.requested("/idv5/signin"));
            assertTrue(myRadio.findViewById(R.id.sign_in_btn).isShown());
        } finally {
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
        AppHost.settle(300);

        View cell = (View) AccountHost.withText(myRadio, "Morning Show").getParent();
        AccountHost.withText(cell, "Remove").performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> AppHost.requested("POST /radio/myradio/favourites/episodes/e0001"));
        AppHost.settle(300);
        AppHost.screenshot(activity, "my-radio-item-removed");
        assertFalse(AppHost.hasText(myRadio, "Morning Show"));
        assertTrue(AppHost.hasText(myRadio, "Evening Show"));
        assertTrue(UserIdLookup.resolveUserId(activity).isAvailable());
    }

    private static View openMyRadio(MainActivity activity) throws Exception {
        AccountHost.drawer(activity, R.id.menu_item_2);
        AppHost.idleUntil(() -> AppHost.find(activity, MyRadioFragment.class) != null);
        AppHost.settle(300);
        return AppHost.find(activity, MyRadioFragment.class).getView();
    }
}
