/*
 * Launches the app with mandatory sign-in switched on in its served config, then checks the prompt
 * and signing in. The served config is read from AppHost's documents folder, its msi block is
 * replaced, and the result is served in its place before launch so the app reads it at start.
 * After the sign-in button is tapped, AccountHost.signIn completes the identity flow and the
 * stations screen must appear.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.msi;

import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.id.AccountHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.allstations.HomeFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;

import static org.junit.Assert.assertTrue;

/**
 * Mandatory sign-in: with the config's msi switched on (and not dismissable), the app starts on
 * the sign-in prompt instead of the stations; signing in there opens the stations.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class MsiTest {

    /**
     * Path of the served config document, relative to AppHost.documents().
     */
    private static final String CONFIG = "radio/android/2.15.7/config.json";

    @Test
    public void signingInOnTheMandatoryPromptOpensTheApp() throws Exception {
        JSONObject config = new JSONObject(new String(Files.readAllBytes(AppHost.documents().resolve(CONFIG)), StandardCharsets.UTF_8));
        // put replaces any existing msi object under config.
        config.getJSONObject("config").put("msi", new JSONObject("{\"msiEnabled\": true, \"dismissable\": false, \"maxDismissCount\": 3}"));
        AppHost.document(CONFIG, config.toString());
        MainActivity activity = AppHost.launch().get();
        AppHost.idleUntil(() -> AppHost.find(activity, MsiFragment.class) != null);
        AppHost.settle(300);
        View prompt = AppHost.find(activity, MsiFragment.class).getView();
        AppHost.screenshot(activity, "msi");
        // On failure, the message is the prompt's texts.
        assertTrue(BrowseHost.texts(prompt), prompt.findViewById(R.id.sign_in_btn).isShown() && prompt.findViewById(R.id.msi_title).isShown());

        prompt.findViewById(R.id.sign_in_btn).performClick();
        AccountHost.signIn(activity);
        AppHost.idleUntil(() -> AppHost.find(activity, HomeFragment.class) != null);
        AppHost.screenshot(activity, "msi-signed-in");
        // The sign-in request must have reached the identity service's signin path.
        assertTrue(AppHost.requested("GET /idv5/signin?"));
    }
}
