/*
 * Shows the what's new page at first start, and holds two helpers the promotion test also uses.
 * page() names an endpoint in the served config before launch. loaded() marks the web view's page
 * finished, because Robolectric loads nothing. The test checks the page URL and that no failure
 * view shows, sends a link through the web view's client, and expects a view intent for it, then
 * closes the dialog.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.promotion;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.allstations.HomeFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What's new: on the first start, the config's what's new page over the stations list; a link in
 * it opens outside the app, and Close leaves the stations list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class WhatsNewTest {

    @Test
    public void theFirstStartShowsWhatsNew() throws Exception {
        page("whatsNewPage", "http://localhost:8765/radio/whatsnew.html");
        MainActivity activity = AppHost.launch().get();
        AppHost.idleUntil(() -> AppHost.find(activity, HomeFragment.class) != null && AppHost.find(activity, WhatsNewFragment.class) != null);
        WhatsNewFragment whatsNew = AppHost.find(activity, WhatsNewFragment.class);
        View dialog = whatsNew.getView();
        WebView web = dialog.findViewById(R.id.modal_webview);
        // Only the prefix is checked, so anything the app appends to the URL still passes.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("http://localhost:8765/radio/whatsnew.html"));
        loaded(web);
        AppHost.screenshot(activity, "whats-new");
        assertEquals(View.VISIBLE, web.getVisibility());
        // Checked after loaded(), so the page-finished callback has left the failure view hidden.
        assertFalse(dialog.findViewById(R.id.failed_to_load_view).isShown());

        // Calls the client the app installed, as a tapped link would, and expects an outside
        // activity to open instead of the web view loading it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:8765/radio/new-feature");
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://localhost:8765/radio/new-feature", link.getDataString());

        dialog.findViewById(R.id.close).performClick();
        AppHost.idleUntil(() -> AppHost.find(activity, WhatsNewFragment.class) == null);
    }

    /** The device's web view has loaded the page (Robolectric's loads nothing). */
    public static void loaded(WebView web) throws InterruptedException {
        // Calls onPageFinished with the last requested URL, then waits 1.5 s so the dialog can
        // react.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        AppHost.settle(1500);
    }

    /** Names a page endpoint in the test config. */
    public static void page(String key, String url) throws Exception {
        // Each call reads the document afresh, changes one key and writes it back, so earlier
        // edits to the same config survive.
        String path = "radio/android/2.15.7/config.json";
        JSONObject config = new JSONObject(new String(Files.readAllBytes(AppHost.documents().resolve(path)), StandardCharsets.UTF_8));
        // The endpoint goes under "endpoints" with its URL as baseUrl, and an existing entry of
        // that key is replaced.
        config.getJSONObject("endpoints").put(key, new JSONObject().put("baseUrl", url));
        AppHost.document(path, config.toString());
    }
}
