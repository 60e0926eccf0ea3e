package uk.co.quarator.android.iplayerradiov2.application.debug;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;

import static org.junit.Assert.assertFalse;

/**
 * Debug overrides: a config response given by broadcast replaces the one the feed server would
 * answer, here one that closes the app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class DebugOverrideTest {

    @Test
    public void overriddenConfigResponseIsTheOneTheStartUses() throws Exception {
        String config = new String(Files.readAllBytes(AppHost.documents().resolve("radio/android/2.15.7/config.json")), "UTF-8");
        File override = File.createTempFile("config", ".json");
        Files.write(override.toPath(), config.replace("\"on\"}", "\"off\", \"playUrl\": \"market://details?id=radio\"}").getBytes("UTF-8"));

        AppHost.server().requests().clear();
        AppHost.install();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("uk.co.quarator.android.iplayerradio.OVERRIDE_CONFIG_RESPONSE")
                .putExtra("RESPONSE", override.getPath()));
        AppHost.settle(0);
        MainActivity activity = AppHost.launch().get();
        AppHost.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("app_killed_dialogue") != null);
        assertFalse(AppHost.requested("config.json"));
    }
}
