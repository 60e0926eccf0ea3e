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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The download SDK's agent for the app's tests. Its native agent can't run here, so the test's own
 * agent takes the place of the app's wrapper of it (as FakeHssAgent does in the DRM tests): it
 * starts, so a test begins behind the check of the SDK's licence, and a download added fetches its
 * media and then asks the app for its licence, as the SDK does.
 */
@Implements(className = "bbc.co.uk.mobiledrm.v3.hss.HssAgentWrapper", isInAndroidSdk = false)
public class ShadowHssAgentWrapper {
    private static final List<Item> items = new CopyOnWriteArrayList<>();
    private static final List<DownloadObserver> observers = new CopyOnWriteArrayList<>();
    private static LicenseChallengeHandler licenseHandler;

    @Resetter
    public static void reset() {
        items.clear();
        observers.clear();
        licenseHandler = null;
    }

    @Implementation
    protected boolean initialize(Context appContext, HSSParams params, HSSSecurityHandler securityHandler, byte[] licence) {
        return true;
    }

    @Implementation
    protected int getInitializeFailedReason() {
        return 0;
    }

    @Implementation
    protected long addDownload2(String trackingId, String contentId, String licenseUrl, String provisioningUrl, int flag, boolean b) {
        Item item = new Item(items.size() + 1, trackingId);
        items.add(item);
        return item.id;
    }

    @Implementation
    protected long addDownloadWithSubtitles(String trackingId, String contentId, String licenseUrl, String subtitlesUrl, int flag, boolean b) {
        return addDownload2(trackingId, contentId, licenseUrl, null, flag, b);
    }

    @Implementation
    protected DownloadItem getDownload2(long downloadId) {
        for (Item item : items) {
            if (item.id == downloadId) {
                return item;
            }
        }
        return null;
    }

    @Implementation
    protected void startDownload2(long downloadId) {
    }

    @Implementation
    protected ArrayList<DownloadItem> getAllDownloads2() {
        return new ArrayList<DownloadItem>(items);
    }

    @Implementation
    protected void registerObserver(DownloadObserver observer) {
        observers.add(observer);
    }

    @Implementation
    protected void deleteDownload2(long downloadId) {
        items.remove(getDownload2(downloadId));
    }

    @Implementation
    protected void pauseDownload2(long downloadId) {
    }

    @Implementation
    protected void unregisterObserver(DownloadObserver observer) {
        observers.remove(observer);
    }

    @Implementation
    protected void registerLicenseHandler(LicenseChallengeHandler handler) {
        licenseHandler = handler;
    }

    /** An added download: once the app has stored its content id, the SDK fetches it and asks for its licence. */
    private static final class Item implements DownloadItem {
        final long id;
        final String url;
        volatile String extra;
        volatile HSSDownloadStatus status = HSSDownloadStatus.STATUS_PREPARING;
        volatile long size;

        Item(long id, String url) {
            this.id = id;
            this.url = url;
        }

        private void run() {
            try (InputStream in = new URL(url).openStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    size += n;
                }
            } catch (Exception e) {
                return;
            }
            licenseHandler.handleChallenge(this, 1, new ParameterRunnable() {
                @Override
                public void run(Object error) {
                    if (error == null) {
                        status = HSSDownloadStatus.STATUS_DOWNLOADING;
                    }
                }
            });
        }

        @Override
        public void setExtra(String extra) {
            this.extra = extra;
            new Thread(this::run, "hss-download-" + id).start();
        }

        @Override
        public String getExtra() {
            return extra;
        }

        @Override
        public DownloadRights getRights() {
            return null;
        }

        @Override
        public long getId() {
            return id;
        }

        @Override
        public long getSize() {
            return size;
        }

        @Override
        public HSSDownloadStatus getStatus() {
            return status;
        }

        @Override
        public void setLicenceCustomData(String customData) {
        }
    }
}
