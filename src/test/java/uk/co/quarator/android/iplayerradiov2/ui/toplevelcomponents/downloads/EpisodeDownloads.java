/*
 * Sets up one episode's download for the download tests and gives them handles on its page. The
 * constructor works in a fixed order. It starts the licence server and rewrites the served config
 * so the licence endpoint points at it. It then sets the network type and free storage and serves
 * the programme and its images. Only after that does it start the app and open the episode page,
 * so the app reads all of this at launch. Tests drive button(), read label() and open the
 * downloads screen, and must call stop() afterwards to shut down the licence server.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.downloads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import bbc.co.uk.mobiledrm.v3.licence.server.LicenceServerStandIn;
import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.LinkFactory;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.ondemand.OnDemandEntityFragment;
import uk.co.quarator.android.iplayerradiov2.ui.views.downloads.button.DownloadButtonAreaViewImpl;

import static org.robolectric.Shadows.shadowOf;

/**
 * For the download jobs' tests (run with ShadowHssAgentWrapper, the test's own agent of the DRM
 * SDK): the start of BrowseHost on a device on Wi-Fi or mobile data with some free storage, the
 * licence server's stand-in named in the config, then an episode page with its download button.
 */
final class EpisodeDownloads {
    /**
     * Request paths the tests look for to tell whether a download reached the media selector and
     * the media.
     */
    static final String MEDIA_SELECTOR = "/radio/mediaselector/audio-syndication-dash/ve0001";
    static final String MEDIA = "/radio/media/ve0001.ism/Manifest";
    /**
     * Config document path relative to AppHost.documents(); the constructor rewrites this
     * document.
     */
    private static final String CONFIG = "radio/android/2.15.7/config.json";

    /**
     * Records the licence requests the tests count; it is stopped by stop().
     */
    final LicenceServerStandIn licences;
    final MainActivity activity;

    EpisodeDownloads(boolean wifi, long freeBytes) throws Exception {
        licences = new LicenceServerStandIn(0);
        // Reads the served config as it stands, so only the licence endpoint changes.
        JSONObject config = new JSONObject(new String(Files.readAllBytes(AppHost.documents().resolve(CONFIG)), StandardCharsets.UTF_8));
        // endpoints.axsServer.baseUrl becomes the licence server's URL, with the {mediaSet} and
        // {programmeId} placeholders left in for the app to fill.
        config.getJSONObject("endpoints").put("axsServer", new JSONObject().put("baseUrl", licences.url("{mediaSet}/{programmeId}")));
        // Written back before start, so the app's config load sees the changed endpoint.
        AppHost.document(CONFIG, config.toString());
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network type decides whether a download runs at once or waits for Wi-Fi, since
        // downloads over mobile data are not allowed at first start.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // Free storage as a count of shadow file-system blocks, rounded down by the integer
        // division. For example, 50L << 20 is 52,428,800 bytes, divided by BLOCK_SIZE.
        int blocks = (int) (freeBytes / ShadowStatFs.BLOCK_SIZE);
        // The data directory reports twice the blocks in total, with the given count both free and
        // available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks * 2, blocks, blocks);
        BrowseHost.serve("programmes.json", "programmes.json");
        // The page's large and small images are written as files before the page asks for them.
        image("radio/images/864x486/e0001.jpg");
        image("radio/images/160x90/e0001.jpg");
        activity = BrowseHost.start();
        open();
    }

    /** Opens the episode's page; its button offers the download. */
    void open() throws Exception {
        BrowseHost.navigator(activity).openProgramme(new ProgrammeId("e0001"), LinkFactory.createEmptyLink());
        // button() is null until the page's view exists, so it is checked before label() reads it.
        // A label starting with "Download " means the button offers a download.
        AppHost.idleUntil(() -> button() != null && label().startsWith("Download "));
    }

    /** The page's download button; tapped while a download is under way, it opens the downloads screen. */
    DownloadButtonAreaViewImpl button() {
        OnDemandEntityFragment page = AppHost.find(activity, OnDemandEntityFragment.class);
        // Null while the fragment or its view is missing, which lets waiting loops poll it.
        return page == null || page.getView() == null ? null : find(page.getView(), DownloadButtonAreaViewImpl.class);
    }

    /** The button's state, as its label shows it ("Download 62 MB", "Queued ...", "Error"). */
    String label() {
        // Splits BrowseHost.texts' string at '|' and keeps the last piece. A string with no '|'
        // comes back whole.
        String[] texts = BrowseHost.texts(button()).split("\\|");
        return texts[texts.length - 1];
    }

    /** Draws the download button, on the page's background as it stands on the page, to target/screens/NAME.png. */
    void screenshotButton(String name) throws Exception {
        TypedValue background = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        // The theme's colorBackground is painted behind the button only for the picture; the line
        // after the screenshot clears the background again.
        button().setBackgroundColor(background.data);
        AppHost.screenshot(button(), name);
        button().setBackground(null);
    }

    View downloadsScreen() throws InterruptedException {
        // Waits for the fragment that a tap on the button opens while a download is under way.
        AppHost.idleUntil(() -> AppHost.find(activity, DownloadsFragment.class) != null);
        return AppHost.find(activity, DownloadsFragment.class).getView();
    }

    void stop() {
        licences.stop();
    }

    /** The text (a button's label, say) in this view that a user sees. */
    static TextView shown(View view, String text) {
        // Matches the text case-insensitively, and only on a view that is shown, so a hidden label
        // is passed over.
        if (view instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) view).getText())) && view.isShown()) {
            return (TextView) view;
        }
        // Searches depth-first in child order and returns the first match, so a later view with
        // the same text is never returned.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = shown(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no shown view holds the text.
        return null;
    }

    /** Whether two views share any of the screen. */
    static boolean overlap(View one, View other) {
        int[] a = new int[2];
        int[] b = new int[2];
        one.getLocationOnScreen(a);
        other.getLocationOnScreen(b);
        // Each rectangle runs from the view's screen position by its width and height.
        // Rect.intersects needs shared area, so a view from x 0 to 100 and one starting at x 100
        // only touch and do not overlap.
        return Rect.intersects(new Rect(a[0], a[1], a[0] + one.getWidth(), a[1] + one.getHeight()),
                new Rect(b[0], b[1], b[0] + other.getWidth(), b[1] + other.getHeight()));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Tests the view itself first, so a root of the wanted type is returned.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Serves a picture (one solid colour) at this path. */
    private static void image(String path) throws Exception {
        // A 64 by 36 picture filled with one colour, compressed as PNG, which ignores the quality
        // value of 100.
        Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 90, 160));
        Path file = AppHost.documents().resolve(path);
        // Creates the parent folders so that a new path under the documents can be written.
        Files.createDirectories(file.getParent());
        try (OutputStream out = Files.newOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
