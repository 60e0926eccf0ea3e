/*
 * Records the calls that the code under test makes on the download SDK's agent, and lets a test
 * play the SDK's side of the exchange by hand. addDownload2 and addDownloadWithSubtitles both go
 * through add, which numbers items from 1 and keeps them in items. getDownload2, getAllDownloads2
 * and deleteDownload2 read and change that same list. The registered observers and the single
 * licence handler receive what challenge, error, state, finish and progress raise, so a test calls
 * those only after the code under test has registered. Start, pause and delete are logged as
 * strings in calls, so a test can check their order.
 */
package bbc.co.uk.mobiledrm.v3.hss;

import android.content.Context;

import com.cytavex.hss.HSSParams;
import com.cytavex.hss.ParameterRunnable;
import com.cytavex.hss.downloads.HSSDownloadError;
import com.cytavex.hss.downloads.HSSDownloadState;
import com.cytavex.hss.downloads.HSSDownloadStatus;
import com.cytavex.hss.handlers.HSSSecurityHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The download SDK as the tests drive it: its native agent can't run here, so the tests play the
 * SDK's part (adding downloads, raising the licence challenge, reporting states and errors).
 */
final class FakeHssAgent implements HssAgent {
    /**
     * Copy-on-write lists let the test thread and any thread started by the code under test add,
     * remove and iterate at the same time without a ConcurrentModificationException, including an
     * observer that unregisters while error or state is looping.
     */
    final List<Item> items = new CopyOnWriteArrayList<>();
    final List<DownloadObserver> observers = new CopyOnWriteArrayList<>();
    /**
     * Each entry is the verb and the download id, such as "start 2" or "delete 1", kept in call
     * order.
     */
    final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Only the last handler registered is kept, and challenge calls it directly, so a test must
     * let the code under test register one first.
     */
    LicenseChallengeHandler licenseHandler;
    /**
     * Set by a test before a check: initialize throws initializeError when it is non-null and
     * otherwise returns initializeResult. getInitializeFailedReason then reports failedReason.
     * With the defaults, initialize returns false and the reason is 0.
     */
    boolean initializeResult;
    int failedReason;
    RuntimeException initializeError;
    /**
     * Ids start at 1 and only grow, so a deleted item's id is never handed out again.
     */
    private long nextId = 1;

    @Override
    public boolean initialize(Context appContext, HSSParams params, HSSSecurityHandler securityHandler, byte[] licence) {
        if (initializeError != null) {
            throw initializeError;
        }
        return initializeResult;
    }

    @Override
    public int getInitializeFailedReason() {
        return failedReason;
    }

    @Override
    public long addDownload2(String url, String licenseCustomData, String licenseUrl, String extraFileUrl, int networkConstraints, boolean retrieveLicenseLater) {
        // The licence URL, extra file URL, network constraints and retrieve-later flag are
        // dropped, and a plain download is stored with no subtitles.
        return add(url, licenseCustomData, null);
    }

    @Override
    public long addDownloadWithSubtitles(String url, String licenseCustomData, String licenseUrl, String subtitlesUrl, int networkConstraints, boolean retrieveLicenseLater) {
        return add(url, licenseCustomData, subtitlesUrl);
    }

    private long add(String url, String customData, String subtitles) {
        Item item = new Item(nextId++, url, customData, subtitles);
        items.add(item);
        return item.id;
    }

    @Override
    public DownloadItem getDownload2(long downloadId) {
        // A linear search that returns null for an unknown or deleted id.
        for (Item item : items) {
            if (item.id == downloadId) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void startDownload2(long downloadId) {
        calls.add("start " + downloadId);
    }

    @Override
    public ArrayList<DownloadItem> getAllDownloads2() {
        // Returns a new ArrayList, so the caller can change it without touching items.
        return new ArrayList<DownloadItem>(items);
    }

    @Override
    public void registerObserver(DownloadObserver observer) {
        observers.add(observer);
    }

    @Override
    public void deleteDownload2(long downloadId) {
        calls.add("delete " + downloadId);
        // For an unknown id the lookup gives null, so remove leaves items unchanged, but the call
        // is still logged.
        items.remove(getDownload2(downloadId));
    }

    @Override
    public void pauseDownload2(long downloadId) {
        calls.add("pause " + downloadId);
    }

    @Override
    public void unregisterObserver(DownloadObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void registerLicenseHandler(LicenseChallengeHandler handler) {
        licenseHandler = handler;
    }

    /** The SDK asks for the item's licence; the answer given through the runnable is returned to the caller. */
    boolean challenge(Item item, ParameterRunnable answer) {
        // The second argument is always 1. The handler's boolean result is returned unchanged, and
        // ProtectedDownloadTest reads the answer given through the runnable right after this
        // returns.
        return licenseHandler.handleChallenge(item, 1, answer);
    }

    void error(Item item, int type) {
        for (DownloadObserver observer : observers) {
            // Each observer gets its own HSSDownloadError built from the same type.
            observer.onError(item, new HSSDownloadError(type));
        }
    }

    void state(Item item, HSSDownloadState state) {
        for (DownloadObserver observer : observers) {
            observer.onStateChanged(item, state);
        }
    }

    void finish(Item item) {
        // The status is set before observers are told, so an observer that reads getStatus already
        // sees STATUS_FINISHED.
        item.status = HSSDownloadStatus.STATUS_FINISHED;
        for (DownloadObserver observer : observers) {
            observer.onStatusChanged(item, HSSDownloadStatus.STATUS_FINISHED);
        }
    }

    void progress(Item item, long total, long done) {
        for (DownloadObserver observer : observers) {
            // The percentage is computed in double: done 50 of total 200 gives 25.0. A total of 0
            // gives NaN or infinity rather than throwing, because 100.0 makes the division
            // floating point.
            observer.onProgress(item, total, done, 100.0 * done / total);
        }
    }

    /**
     * An item as the SDK would hold it. The id and the values passed when it was added are fixed;
     * it starts at STATUS_PREPARING. extra, status and size are volatile because
     * ShadowHssAgentWrapper's fetch thread writes size and status while test threads read them.
     */
    static final class Item implements DownloadItem {
        final long id;
        final String url;
        final String customData;
        final String subtitles;
        volatile String extra;
        String licenceCustomData;
        DownloadRights rights;
        volatile HSSDownloadStatus status = HSSDownloadStatus.STATUS_PREPARING;
        volatile long size;
        /** What the SDK does once the app has stored the item's extra (the app's tests: fetch it). */
        Runnable onExtra;

        Item(long id, String url, String customData, String subtitles) {
            this.id = id;
            this.url = url;
            this.customData = customData;
            this.subtitles = subtitles;
        }

        @Override
        public void setExtra(String extra) {
            this.extra = extra;
            // The hook runs on the caller's thread just after the value is stored, so whatever it
            // starts can already read getExtra.
            if (onExtra != null) {
                onExtra.run();
            }
        }

        @Override
        public String getExtra() {
            return extra;
        }

        @Override
        public DownloadRights getRights() {
            return rights;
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
            licenceCustomData = customData;
        }
    }

    /**
     * Builds fixed rights for a test to assign to an item's rights field; getRights returns null
     * until one is assigned.
     */
    static DownloadRights rights(final boolean valid, final long endDate) {
        return new DownloadRights() {
            @Override
            public boolean isValid() {
                return valid;
            }

            @Override
            public long getEndDate() {
                return endDate;
            }
        };
    }
}
