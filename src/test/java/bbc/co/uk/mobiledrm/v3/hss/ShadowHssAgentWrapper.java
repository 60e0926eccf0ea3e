/*
 * A Robolectric shadow that routes every call on HssAgentWrapper to one static FakeHssAgent. The
 * @Resetter replaces that agent for each test, so no items, observers or handler carry over, and
 * the agent always initializes successfully. Both add methods also hook the new item. When the app
 * sets its extra, a named thread reads the item's URL to the end, adds up the bytes into its size,
 * then raises the licence challenge, and a null answer marks the item as downloading. The app must
 * set the extra after adding, or the fetch never starts.
 */
package bbc.co.uk.mobiledrm.v3.hss;

import android.content.Context;

import com.cytavex.hss.HSSParams;
import com.cytavex.hss.ParameterRunnable;
import com.cytavex.hss.downloads.HSSDownloadStatus;
import com.cytavex.hss.handlers.HSSSecurityHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * The download SDK's agent for the app's tests. Its native agent can't run here, so the DRM tests'
 * FakeHssAgent takes the place of the app's wrapper of it: it starts, so a test begins behind the
 * check of the SDK's licence, and a download added fetches its media and then asks the app for its
 * licence, as the SDK does.
 */
@Implements(className = "bbc.co.uk.mobiledrm.v3.hss.HssAgentWrapper", isInAndroidSdk = false)
public class ShadowHssAgentWrapper {
    /**
     * Static, so every wrapper instance in a test shares this one agent.
     */
    private static FakeHssAgent agent = started();

    @Resetter
    public static void reset() {
        agent = started();
    }

    private static FakeHssAgent started() {
        FakeHssAgent started = new FakeHssAgent();
        // Starts with initialize returning true.
        started.initializeResult = true;
        return started;
    }

    @Implementation
    protected boolean initialize(Context appContext, HSSParams params, HSSSecurityHandler securityHandler, byte[] licence) {
        return agent.initialize(appContext, params, securityHandler, licence);
    }

    @Implementation
    protected int getInitializeFailedReason() {
        return agent.getInitializeFailedReason();
    }

    @Implementation
    protected long addDownload2(String url, String licenseCustomData, String licenseUrl, String extraFileUrl, int networkConstraints, boolean retrieveLicenseLater) {
        return fetched(agent.addDownload2(url, licenseCustomData, licenseUrl, extraFileUrl, networkConstraints, retrieveLicenseLater));
    }

    @Implementation
    protected long addDownloadWithSubtitles(String url, String licenseCustomData, String licenseUrl, String subtitlesUrl, int networkConstraints, boolean retrieveLicenseLater) {
        return fetched(agent.addDownloadWithSubtitles(url, licenseCustomData, licenseUrl, subtitlesUrl, networkConstraints, retrieveLicenseLater));
    }

    @Implementation
    protected DownloadItem getDownload2(long downloadId) {
        return agent.getDownload2(downloadId);
    }

    @Implementation
    protected void startDownload2(long downloadId) {
        agent.startDownload2(downloadId);
    }

    @Implementation
    protected ArrayList<DownloadItem> getAllDownloads2() {
        return agent.getAllDownloads2();
    }

    @Implementation
    protected void registerObserver(DownloadObserver observer) {
        agent.registerObserver(observer);
    }

    @Implementation
    protected void deleteDownload2(long downloadId) {
        agent.deleteDownload2(downloadId);
    }

    @Implementation
    protected void pauseDownload2(long downloadId) {
        agent.pauseDownload2(downloadId);
    }

    @Implementation
    protected void unregisterObserver(DownloadObserver observer) {
        agent.unregisterObserver(observer);
    }

    @Implementation
    protected void registerLicenseHandler(LicenseChallengeHandler handler) {
        agent.registerLicenseHandler(handler);
    }

    /** An added download: once the app has stored its content id, the SDK fetches it and asks for its licence. */
    private static long fetched(long downloadId) {
        // The agent is captured now, so a fetch thread still running after a reset keeps talking
        // to the agent it began with.
        FakeHssAgent sdk = agent;
        // The id was just returned by add, so the lookup finds the item, and the cast holds
        // because the fake only creates Item objects.
        FakeHssAgent.Item item = (FakeHssAgent.Item) sdk.getDownload2(downloadId);
        // The fetch runs on a new thread named hss-download-<id>, so setExtra returns at once
        // instead of blocking the app's code on network reads.
        item.onExtra = () -> new Thread(() -> fetch(sdk, item), "hss-download-" + downloadId).start();
        return downloadId;
    }

    private static void fetch(FakeHssAgent sdk, FakeHssAgent.Item item) {
        // try-with-resources closes the stream on both the normal and the failing path.
        try (InputStream in = new URL(item.url).openStream()) {
            byte[] buffer = new byte[4096];
            // Only counts bytes; size grows while the thread reads, which is why the field is
            // volatile.
            for (int n; (n = in.read(buffer)) > 0; ) {
                item.size += n;
            }
        } catch (Exception e) {
            // On any failure to open or read, the item is left as it is: no challenge, an
            // unchanged status, and the bytes counted so far kept in size.
            return;
        }
        // Runs on the fetch thread, so the licence handler is called off the test thread.
        sdk.challenge(item, new ParameterRunnable() {
            @Override
            public void run(Object error) {
                // Only a null answer moves the item to STATUS_DOWNLOADING; any error object leaves
                // its status unchanged.
                if (error == null) {
                    item.status = HSSDownloadStatus.STATUS_DOWNLOADING;
                }
            }
        });
    }
}
