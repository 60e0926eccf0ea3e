/*
 * Opens the information page directly through the navigator and checks its WebView. The page's
 * config entry is set before start, so the WebView loads info.html from the config directory. Once
 * the page has loaded, the spinner and the failed view must be hidden. The WebViewClient is then
 * driven directly: an ordinary link goes out as a VIEW intent, and the feedback link goes out as a
 * chooser around a SENDTO e-mail. A reported error shows the failed view.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.infopage;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.promotion.WhatsNewTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The information page: the config's info page, shown once loaded (no spinner, no failed view); a
 * link in it opens outside the app and its feedback link starts the feedback e-mail from the
 * config's template; a failed load shows the failed view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class InfoPageTest {

    @Test
    public void theInfoPageShowsAndItsLinksOpen() throws Exception {
        MainActivity activity = open();
        View page = AppHost.find(activity, InfoPageFragment.class).getView();
        WebView web = page.findViewById(R.id.web_view);
        // The URL is also the assertion message, so a failure shows where the WebView went. The
        // {versionedAndroidConfigDirectory} placeholder must be filled in for the prefix to match.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("http://localhost:8765/radio/android/2.15.7/info.html"));
        // Runs WhatsNewTest.loaded on the WebView before the visibility checks, which expect a
        // loaded page.
        WhatsNewTest.loaded(web);
        AppHost.screenshot(activity, "info-page");
        assertTrue(web.isShown());
        // Both the spinner and the failed view must be GONE, not merely hidden.
        assertEquals(View.GONE, page.findViewById(R.id.loading_spinner).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.failed_to_load_view).getVisibility());

        // The client is called as the WebView would call it on a link, and the intent it starts is
        // then read from the application's record.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:8765/radio/help");
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://localhost:8765/radio/help", link.getDataString());

        // the device has an e-mail app
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail.app";
        mail.activityInfo.name = "mail.app.Compose";
        // Registers a compose activity for the mailto SENDTO intent, so an e-mail app resolves and
        // the app starts the chooser.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@example.com", null)), mail);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "bbciplayerradio://feedback");
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The chooser wraps the e-mail intent in EXTRA_INTENT; its address and subject come from
        // the config's feedback template.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("feedback@example.com", email.getData().getSchemeSpecificPart());
        assertEquals("Radio feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aFailedLoadShowsTheFailedView() throws Exception {
        MainActivity activity = open();
        View page = AppHost.find(activity, InfoPageFragment.class).getView();
        WebView web = page.findViewById(R.id.web_view);
        // Reports an error for the last loaded URL, as the WebView would on a failed load.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "unreachable", shadowOf(web).getLastLoadedUrl());
        AppHost.idleUntil(() -> page.findViewById(R.id.failed_to_load_view).isShown());
        AppHost.screenshot(activity, "info-page-failed");
        // The WebView is INVISIBLE rather than GONE, so it keeps its place in the layout while the
        // failed view shows.
        assertEquals(View.INVISIBLE, web.getVisibility());
    }

    /**
     * The app started and the information page opened by the navigator's call that opens it
     * (ModalFragmentController.showInfoModal: ModalFragment.showInfo, StackNavigator's
     * showInfo, then FragmentNavigator's showInfo). No control of the first commit calls it, so no tap can open it.
     */
    private static MainActivity open() throws Exception {
        // Sets the config's infoPage entry before the app starts, so the config it reads names the
        // page.
        WhatsNewTest.page("infoPage", "{versionedAndroidConfigDirectory}/info.html");
        MainActivity activity = BrowseHost.start();
        BrowseHost.navigator(activity).showInfoModal();
        // Returns once InfoPageFragment is found; the tests look up its views after that.
        AppHost.idleUntil(() -> AppHost.find(activity, InfoPageFragment.class) != null);
        return activity;
    }
}
