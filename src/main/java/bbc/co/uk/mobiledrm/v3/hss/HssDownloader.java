/*
 * Implements DrmDownloader over an HssAgent, tagging each agent item with the request URL as its
 * extra and finding it again by scanning every item. download resumes a matching item or adds a
 * new one, registering a DownloadRetryObserver session for the listener first; pause and delete
 * release that session before acting on the item. The sessions map and downloadedIds list are
 * shared with the LicenceRequestHandler registered at construction, which uses them to decide
 * which licence challenges to answer and whose listener hears of licence failures.
 */
package bbc.co.uk.mobiledrm.v3.hss;

import bbc.co.uk.mobiledrm.v3.download.DownloadFailure;
import bbc.co.uk.mobiledrm.v3.download.DownloadManager;
import bbc.co.uk.mobiledrm.v3.download.DrmDownloader;
import bbc.co.uk.mobiledrm.v3.download.DrmRequest;
import bbc.co.uk.mobiledrm.v3.download.FailureType;
import bbc.co.uk.mobiledrm.v3.download.License;
import bbc.co.uk.mobiledrm.v3.licence.LicenseFetcher;
import bbc.co.uk.mobiledrm.v3.url.SplitUri;
import bbc.co.uk.mobiledrm.v3.url.UriSplitter;

import com.cytavex.hss.downloads.HSSDownloadStatus;

import java.net.MalformedURLException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

class HssDownloader implements DrmDownloader {
    private final HssAgent hss;
    private final LicenseChallengeHandler listenerAdapter;
    /**
     * Shared by reference with LicenceRequestHandler and every DownloadRetryObserver; putting a
     * new session for an id replaces the previous entry.
     */
    private Map<DrmRequest, DownloadRetryObserver> sessions = new HashMap<>();
    private List<DrmRequest> downloadedIds = new ArrayList<>();
    private CustomData tokenProvider;
    private ScheduledExecutorService scheduler;
    private final long timeoutMs;
    private final int retryCount;
    private final int[] errorCodes;

    HssDownloader(HssAgent hss,
                  LicenseFetcher licenceFetcher,
                  CustomData tokenProvider,
                  ScheduledExecutorService scheduler,
                  long timeoutMs,
                  int retryCount,
                  int[] errorCodes) {
        this.hss = hss;
        this.tokenProvider = tokenProvider;
        this.scheduler = scheduler;
        this.timeoutMs = timeoutMs;
        this.retryCount = retryCount;
        this.errorCodes = errorCodes;

        // Field initialisers have already run, so the handler receives the live sessions map and
        // id list, not null.
        this.listenerAdapter = new LicenceRequestHandler(licenceFetcher, sessions, downloadedIds);
        hss.registerLicenseHandler(listenerAdapter);
    }

    @Override
    public void download(URI inputUri, DrmRequest request, DownloadListener listener) {
        DownloadItem existingItem = findDownload(request);

        if (existingItem != null) {
            handleExisting(request, existingItem, listener);
        } else {
            startNew(inputUri, request, listener);
        }
    }

    /**
     * Releases the session and deletes any existing download.
     */
    @Override
    public void delete(DrmRequest id) {
        // Releases the listener session first; the map entry itself is kept.
        clearCallback(id);

        DownloadItem download = findDownload(id);
        if (download != null) {
            hss.deleteDownload2(download.getId());
        }
    }

    @Override
    public void pause(DrmRequest id) {
        clearCallback(id);
        stopSession(id);
    }

    @Override
    public long getBytesDownloaded(DrmRequest id) {
        DownloadItem downloadItem = findDownload(id);
        return downloadItem == null ? 0 : downloadItem.getSize();
    }

    @Override
    public boolean isComplete(DrmRequest id) {
        DownloadItem downloadItem = findDownload(id);
        return downloadItem != null && downloadItem.getStatus() == HSSDownloadStatus.STATUS_FINISHED;
    }

    @Override
    public License getRights(DrmRequest drmRequest) {
        return toRights(findDownload(drmRequest));
    }

    @Override
    public License getLicense(DrmRequest request) {
        return getRights(request);
    }

    private License toRights(DownloadItem downloadItem) {
        if (downloadItem == null) {
            return License.invalid();
        }

        DownloadRights rights = downloadItem.getRights();

        if (rights == null) {
            return License.invalid();
        }

        boolean valid = rights.isValid();
        long expiryTimestamp = rights.getEndDate();
        // A negative end date means no expiry; otherwise it is epoch milliseconds, e.g. an end
        // date 90,000,000 ms after the current second prints as 1 days 1'0''.
        boolean neverExpires = expiryTimestamp < 0;

        if (neverExpires) {
            return License.withoutExpiry(valid);
        }

        return License.withExpiry(new Date(expiryTimestamp), valid);
    }

    private void stopSession(DrmRequest id) {
        DownloadItem download = findDownload(id);

        if (download != null) {
            hss.pauseDownload2(download.getId());
        }
    }

    private void clearCallback(DrmRequest id) {
        DownloadRetryObserver existing = sessions.get(id);

        if (existing != null) {
            existing.release();
        }
    }

    private DownloadItem findDownload(DrmRequest requestId) {
        // Scans the agent's whole list on every call; the first item whose extra equals the
        // request URL wins, and a null list means no match.
        ArrayList<DownloadItem> downloads = hss.getAllDownloads2();
        if (downloads != null) {
            for (DownloadItem item : downloads) {
                if (requestId.getUrl().equals(item.getExtra())) {
                    return item;
                }
            }
        }

        return null;
    }

    private void handleExisting(DrmRequest id, DownloadItem downloadItem, DownloadListener listener) {
        // Existing but invalid rights are reported as a RIGHTS failure carrying them and the item
        // is not restarted; an item with no rights yet is resumed.
        if (downloadItem.getRights() != null && !downloadItem.getRights().isValid()) {
            DownloadFailure<DownloadRights> downloadError = new DownloadFailure<>(FailureType.RIGHTS);
            downloadError.setInfo(downloadItem.getRights());
            listener.onError(downloadError);
        } else {
            // The session is in the map before the agent is told to start the item.
            createSession(id, listener);
            hss.startDownload2(downloadItem.getId());
        }
    }

    private void createSession(DrmRequest id, DownloadListener listener) {
        DownloadRetryObserver session = new DownloadRetryObserver(hss, id, listener, scheduler, timeoutMs, retryCount, errorCodes, sessions);
        sessions.put(id, session);
    }

    private void startNew(URI inputUri, DrmRequest id, DownloadListener listener) {
        try {
            // toURL throws for a relative URI or a scheme with no URL handler, reaching the catch
            // before any session or agent item is created.
            validateUri(inputUri);
            createSession(id, listener);
            addToHss(inputUri, id);
            listener.onAccepted();
        } catch (Exception e) {
            // onAccepted is sent on failure too, so on this path the listener sees it before
            // onError.
            listener.onAccepted();

            DownloadFailure<Exception> downloadError = new DownloadFailure<>(FailureType.UNKNOWN);
            downloadError.setInfo(e);
            listener.onError(downloadError);
        }
    }

    private void validateUri(URI inputUri) throws MalformedURLException {
        inputUri.toURL();
    }

    private void addToHss(URI inputUri, DrmRequest id) {
        // Recorded before the agent call so LicenceRequestHandler treats challenges for this URL
        // as known.
        downloadedIds.add(id);

        SplitUri uriPair = UriSplitter.split(inputUri);

        long newId;
        if (uriPair.subtitlesUri != null) {
            // The token is null when no tokenProvider was supplied.
            String token = tokenProvider != null ? tokenProvider.getValue() : null;
            newId = hss.addDownloadWithSubtitles(uriPair.mediaUri.toString(), token, "",
                    uriPair.subtitlesUri.toString(), 0, false);
        } else {
            String token = tokenProvider != null ? tokenProvider.getValue() : null;
            newId = hss.addDownload2(uriPair.mediaUri.toString(), token, "", null, 0, false);
        }

        // Tags the new item with the request URL, the key findDownload and LicenceRequestHandler
        // use to match it back to this request.
        hss.getDownload2(newId).setExtra(id.getUrl());
    }
}
