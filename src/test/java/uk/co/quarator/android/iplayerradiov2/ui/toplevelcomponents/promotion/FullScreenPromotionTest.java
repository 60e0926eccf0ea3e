/*
 * Shows the full-screen promotion at launch. The test names the promotion page's endpoint, adds a
 * promotion entry to the served config and launches the app. It waits for both the stations list
 * and the promotion fragment, checks the web view loaded that page, marks it finished, then closes
 * it and waits for the fragment to go.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.promotion;

import android.view.View;
import android.webkit.WebView;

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
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.allstations.HomeFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The full-screen promotion: the config's promotion page shown over the stations list at the
 * start (no what's new page named), and Close leaves the stations list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class FullScreenPromotionTest {

    @Test
    public void theStartShowsThePromotion() throws Exception {
        // Runs first because it rewrites the same config document; the read below then picks up
        // its endpoint, and both edits are kept.
        WhatsNewTest.page("fullScreenPromotion", "http://localhost:8765/radio/promotion.html");
        String path = "radio/android/2.15.7/config.json";
        // Reads the served config from the host's documents directory so only one key is added,
        // and the rest of the config stays as served.
        JSONObject config = new JSONObject(new String(Files.readAllBytes(AppHost.documents().resolve(path)), StandardCharsets.UTF_8));
        config.getJSONObject("config").put("fullScreenPromotion", new JSONObject().put("id", "promo1").put("title", "Try the new app"));
        AppHost.document(path, config.toString());

        MainActivity activity = AppHost.launch().get();
        AppHost.idleUntil(() -> AppHost.find(activity, HomeFragment.class) != null && AppHost.find(activity, FullScreenPromotionFragment.class) != null);
        View dialog = AppHost.find(activity, FullScreenPromotionFragment.class).getView();
        WebView web = dialog.findViewById(R.id.modal_webview);
        // Only the prefix is checked, so anything the app appends to the URL still passes.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("http://localhost:8765/radio/promotion.html"));
        // Robolectric's web view never loads, so the page is marked finished by hand before the
        // screenshot.
        WhatsNewTest.loaded(web);
        AppHost.screenshot(activity, "full-screen-promotion");
        assertEquals(View.VISIBLE, web.getVisibility());

        dialog.findViewById(R.id.close).performClick();
        // The promotion fragment is removed on Close; waiting for it to go is the check.
        AppHost.idleUntil(() -> AppHost.find(activity, FullScreenPromotionFragment.class) == null);
    }
}
