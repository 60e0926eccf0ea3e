/*
 * Exercises the app's debug broadcasts. One names a file whose content replaces the config
 * response, so the start shows the closing dialog without asking the server for the config. The
 * others set and then clear the sign-in cookies, which are read back through CookieManager for the
 * sign-in URL.
 */
package uk.co.quarator.android.iplayerradiov2.application.debug;

import android.content.Intent;
import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Debug overrides: a config response given by broadcast replaces the one the feed server would
 * answer, here one that closes the app; debug sign-in credentials given by broadcast are set as the
 * sign-in's cookies, and cleared.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class DebugOverrideTest {

    @Test
    public void overriddenConfigResponseIsTheOneTheStartUses() throws Exception {
        String config = new String(Files.readAllBytes(AppHost.documents().resolve("radio/android/2.15.7/config.json")), "UTF-8");
        File override = File.createTempFile("config", ".json");
        // String.replace changes every "on"} in the text, which turns the app status off and adds
        // a playUrl.
        Files.write(override.toPath(), config.replace("\"on\"}", "\"off\", \"playUrl\": \"market://details?id=radio\"}").getBytes("UTF-8"));

        // Cleared before the start, so the final check sees only this start's requests.
        AppHost.server().requests().clear();
        // Sets up the device before the broadcast is sent; launch() calls install() again
        // afterwards.
        AppHost.install();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("uk.co.quarator.android.iplayerradio.OVERRIDE_CONFIG_RESPONSE")
                .putExtra("RESPONSE", override.getPath()));
        // settle(0) idles the looper once, which delivers the broadcast before the launch.
        AppHost.settle(0);
        MainActivity activity = AppHost.launch().get();
        AppHost.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("app_killed_dialogue") != null);
        // The override answered instead of the server, so config.json was never requested.
        assertFalse(AppHost.requested("config.json"));
    }

    @Test
    public void idCredentialsAreSetAndClearedByBroadcast() throws Exception {
        BBCiPlayerRadioApp app = (BBCiPlayerRadioApp) RuntimeEnvironment.getApplication();
        MainActivity activity = AppHost.launch().get();
        // The broadcasts are sent only after initialization.
        AppHost.idleUntil(app::isInitialized);
        // The URL whose cookies the assertions read back.
        String signIn = "https://localhost:8766/idv5/done";

        app.sendBroadcast(new Intent("uk.co.quarator.android.iplayerradio.SET_DEBUG_ID_CREDENTIALS")
                .putExtra("IDENTITY", "debug-id").putExtra("IDENTITY_HTTPS", "debug-id-https"));
        // One idle delivers the broadcast.
        AppHost.settle(0);
        // The cookie string is also the failure message, so a failure shows what was set.
        assertTrue(CookieManager.getInstance().getCookie(signIn), CookieManager.getInstance().getCookie(signIn).contains("IDENTITY=debug-id"));

        app.sendBroadcast(new Intent("uk.co.quarator.android.iplayerradio.CLEAR_ID_CREDENTIALS"));
        AppHost.settle(0);
        // After the clear, the URL has no cookies at all.
        assertNull(CookieManager.getInstance().getCookie(signIn));
        // Unlike the config override, these broadcasts leave the activity running.
        assertFalse(activity.isFinishing());
    }
}
