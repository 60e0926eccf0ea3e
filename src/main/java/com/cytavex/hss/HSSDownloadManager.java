/*
 * Keeps a list of downloads and a map of in-flight requests, both guarded by the manager's lock,
 * and moves each download through a loop. startDownload marks a download WAITING; schedule
 * promotes waiting downloads to DOWNLOADING in priority order and calls advance; advance starts
 * the next step through launch or the licence code; and the RequestManager callbacks take the
 * request out of pending and either advance again or fail. finish and fail put the download back
 * to WAITING and call schedule, so the freed slot goes to the next one. init must run before
 * getInstance returns anything, and each state change is written out through saveDownloads.
 */
package com.cytavex.hss;

import android.content.Context;

import ch.boye.httpclientandroidlib.Header;

import com.cytavex.hss.downloads.HSSDownloadError;
import com.cytavex.hss.downloads.HSSDownloadState;
import com.cytavex.hss.downloads.HSSDownloadStatus;
import com.cytavex.hss.listeners.HSSDownloadListener;
import com.cytavex.tools.data.utils.FileUtils;
import com.cytavex.tools.requests.Request;
import com.cytavex.tools.requests.RequestManager;
import com.cytavex.tools.requests.handlers.RequestErrors;
import com.cytavex.tools.requests.listeners.IRequestProgressListener;
import com.cytavex.tools.requests.listeners.IRequestStateChangeListener2;
import com.cytavex.tools.security.CryptoManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.SAXParserFactory;

/**
 * Runs the downloads of protected content. Each download goes through its steps in turn: the manifest
 * (HLS or Smooth Streaming; a plain file has none), the licence when the manifest names a DRM header, the
 * media (the segments of the chosen playlists, or the single main file), the extra file, and is then
 * finished. At most HSSParams.maxSimultaneousDownloads run at once, each only on a network its
 * constraints allow. The list of downloads is kept in the encrypted storage.
 */
public class HSSDownloadManager implements IRequestStateChangeListener2, IRequestProgressListener {
    /**
     * Name of the encrypted file that holds the serialised download list.
     */
    private static final String DOWNLOADS_FILE = "hss_downloads";
    /** Network constraint that allows Wi-Fi only; any other value allows any connection. */
    private static final int CONSTRAINT_WIFI_ONLY = 8;

    /**
     * Set only by init; getInstance returns null until then.
     */
    private static HSSDownloadManager instance;

    private final Context context;
    private final HSSAgent agent;
    /**
     * Read and changed only under the manager's lock; callers outside get copies from
     * getAllDownloads.
     */
    private final ArrayList<HSSDownload> downloads = new ArrayList<HSSDownload>();
    /**
     * Copy-on-write lists let notifications iterate a snapshot, inside or outside the lock, while
     * listeners register or unregister.
     */
    private final CopyOnWriteArrayList<HSSDownloadListener> listeners = new CopyOnWriteArrayList<HSSDownloadListener>();
    private final CopyOnWriteArrayList<HSSDownloadLicenseListener> licenseListeners =
            new CopyOnWriteArrayList<HSSDownloadLicenseListener>();
    /** Requests in flight, by RequestManager id. */
    private final HashMap<Integer, HSSDownloadRequest> pending = new HashMap<Integer, HSSDownloadRequest>();
    /**
     * Next id to hand out; loadDownloads raises it past the largest stored id.
     */
    private long nextId = 1;
    /**
     * True only while loadDownloads runs; saveDownloads and onNetworkConstraintsChanged do nothing
     * meanwhile, so the list is neither written back nor scheduled while it is being read.
     */
    private boolean loading;

    /**
     * A second call is ignored, even with another context or agent.
     */
    static void init(Context context, HSSAgent agent) {
        if (instance == null) {
            instance = new HSSDownloadManager(context, agent);
        }
    }

    public static HSSDownloadManager getInstance() {
        return instance;
    }

    private HSSDownloadManager(Context context, HSSAgent agent) {
        // The application context is kept, so the singleton holds no reference to an Activity or
        // service that passed itself in.
        this.context = context.getApplicationContext();
        this.agent = agent;
        // Loading happens before the listener registration, and nothing here calls schedule, so
        // restored waiting downloads start only on the next start, connection change or other
        // scheduling call.
        loadDownloads();
        RequestManager.getInstance().registerStateChangeListener(this);
        RequestManager.getInstance().registerProgressListener(this);
    }

    /* ----------------------------------------------------------------- public API */

    /**
     * Adds a download of url and returns its id; it starts on startDownload.
     *
     * @param licenseCustomData custom data sent with the licence request, may be null
     * @param licenseUrl licence server url, null or empty to use the one in the content
     * @param extraFileUrl a file fetched with the content (subtitles), may be null
     * @param networkConstraints 8 for Wi-Fi only, any other value for any network, 0 for the default
     * @param retrieveLicenseLater whether the licence is left for later
     */
    public synchronized long addDownload(String url, String licenseCustomData, String licenseUrl, String extraFileUrl,
                                         int networkConstraints, boolean retrieveLicenseLater) {
        HSSDownload download = new HSSDownload();
        download.setId(nextId++);
        download.setMainUrl(url);
        // Each download gets its own folder under the app's files directory, named by its id, e.g.
        // id 4 gives files/hss/downloads/4; deleteDownload removes it.
        download.setDownloadFolder(context.getFilesDir().getAbsolutePath() + File.separator + "hss" + File.separator
                + "downloads" + File.separator + download.getId());
        download.setFragmentationType(fragmentationOf(url));
        // A null extra url becomes empty, so advance's length check skips the extra-file step.
        download.setExtraFileUrl(extraFileUrl == null ? "" : extraFileUrl);
        download.setRetrieveLicenseLater(retrieveLicenseLater);
        downloads.add(download);
        download.setLicenseCustomData(licenseCustomData);
        if (licenseUrl != null && licenseUrl.length() > 0) {
            download.setLicenseUrl(licenseUrl);
        }
        // 0 takes the agent's default; for example 8 keeps the download on Wi-Fi only, and 1
        // allows any connection.
        download.setNetworkConstraints(networkConstraints != 0 ? networkConstraints
                : agent.getParams().defaultNetworkConstraints);
        // The download is not scheduled here; startDownload has to be called for it to run.
        saveDownloads();
        notifyStatus(download);
        return download.getId();
    }

    public long addDownloadWithExternalSubtitles(String url, String licenseCustomData, String licenseUrl,
                                                 String subtitlesUrl, int networkConstraints,
                                                 boolean retrieveLicenseLater) {
        // The subtitles url simply takes the extra-file slot.
        return addDownload(url, licenseCustomData, licenseUrl, subtitlesUrl, networkConstraints, retrieveLicenseLater);
    }

    /** The download with this id, or null. */
    public synchronized HSSDownload getDownload(long id) {
        for (HSSDownload download : downloads) {
            if (download.getId() == id) {
                return download;
            }
        }
        return null;
    }

    public synchronized List<HSSDownload> getAllDownloads() {
        // The list is copied so callers can iterate while downloads are added or removed; the
        // download objects themselves are shared.
        return new ArrayList<HSSDownload>(downloads);
    }

    /** Queues the download (again, after a pause or an error); it runs as soon as a slot and the network allow. */
    public void startDownload(long id) {
        synchronized (this) {
            HSSDownload download = getDownload(id);
            // Finished and already-running downloads are left alone; paused or failed ones are
            // queued again.
            if (download == null || download.getStatus() == HSSDownloadStatus.STATUS_FINISHED
                    || download.getState() == HSSDownloadState.DOWNLOADING) {
                return;
            }
            // Clearing the error is what lets schedule pick the download up, as schedule skips any
            // download that still has one.
            download.setError(null);
            download.clearFails();
            setState(download, HSSDownloadState.WAITING);
        }
        // schedule runs after the lock is released because it launches requests outside its own
        // locked block.
        schedule();
    }

    public void pauseDownload(long id) {
        synchronized (this) {
            HSSDownload download = getDownload(id);
            if (download == null || download.getStatus() == HSSDownloadStatus.STATUS_FINISHED) {
                return;
            }
            // Entries are dropped from pending before the cancel, and CANCELLED errors are
            // ignored, so the paused download sees no error.
            cancelRequests(download);
            setState(download, HSSDownloadState.PAUSED);
        }
        // Pausing frees a slot, so another waiting download may start.
        schedule();
    }

    public void deleteDownload(long id) {
        synchronized (this) {
            HSSDownload download = getDownload(id);
            if (download == null) {
                return;
            }
            cancelRequests(download);
            // Once the download is out of the list, advance's contains check stops any step still
            // on its way for it.
            downloads.remove(download);
            FileUtils.deleteDir(download.getDownloadFolder());
            saveDownloads();
        }
        schedule();
    }

    public void registerDownloadListener(HSSDownloadListener listener) {
        if (listener != null) {
            // addIfAbsent keeps one entry when a listener registers twice.
            listeners.addIfAbsent(listener);
        }
    }

    public void unregisterDownloadListener(HSSDownloadListener listener) {
        listeners.remove(listener);
    }

    public void registerDownloadLicenseListener(HSSDownloadLicenseListener listener) {
        if (listener != null) {
            licenseListeners.addIfAbsent(listener);
        }
    }

    /** A new bearer: downloads held for the network may start, and those it forbids are stopped. */
    public void onConnectionChanged(int bearerCode) {
        synchronized (this) {
            for (HSSDownload download : downloads) {
                // Example: a Wi-Fi-only download running when the bearer switches to mobile data
                // has its requests cancelled and goes back to WAITING, and schedule restarts it
                // when Wi-Fi returns.
                if (download.getState() == HSSDownloadState.DOWNLOADING && !networkAllows(download)) {
                    cancelRequests(download);
                    setState(download, HSSDownloadState.WAITING);
                } else if (download.getState() == HSSDownloadState.WAITING && download.getError() != null
                        && download.getError().type == HSSDownloadError.HSS_DOWNLOAD_ERROR_NETWORK
                        && bearerCode != HSSConnectionManager.CODE_CONNECTION_OFF) {
                    // Only network errors are cleared, and only when a bearer is up; other errors
                    // still hold the download.
                    download.setError(null);
                }
            }
        }
        schedule();
    }

    /** The storage may be back: downloads held by a file error are queued again. */
    public void recheckFileErrors() {
        synchronized (this) {
            for (HSSDownload download : downloads) {
                HSSDownloadError error = download.getError();
                if (error != null && (error.type == HSSDownloadError.HSS_DOWNLOAD_ERROR_FILE_ACCESS
                        || error.type == HSSDownloadError.HSS_DOWNLOAD_ERROR_FILE_MISSING)) {
                    // Errors are cleared whatever the state, but schedule only starts downloads
                    // that are WAITING.
                    download.setError(null);
                }
            }
        }
        schedule();
    }

    void onNetworkConstraintsChanged(HSSDownload download) {
        saveDownloads();
        if (!loading) {
            schedule();
        }
    }

    /** Writes the list of downloads to the encrypted storage, when it is available. */
    synchronized void saveDownloads() {
        CryptoManager cryptoManager = CryptoManager.getInstance();
        // Without a CryptoManager nothing is saved, and the list lives only in memory.
        if (cryptoManager == null || loading) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // The whole list is rewritten on every save, from a copy taken under the lock.
            out.writeObject(new ArrayList<HSSDownload>(downloads));
            out.close();
            cryptoManager.saveFile(bytes.toByteArray(), DOWNLOADS_FILE);
        } catch (Exception e) {
            HSSLog.e("HSSDownloadManager", "could not save downloads: " + e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    private void loadDownloads() {
        CryptoManager cryptoManager = CryptoManager.getInstance();
        if (cryptoManager == null || !cryptoManager.hasEncryptedFile(DOWNLOADS_FILE)) {
            return;
        }
        loading = true;
        try {
            byte[] data = cryptoManager.loadFile(DOWNLOADS_FILE, false);
            if (data == null) {
                // If the first read returns nothing, the file is read again with the other flag.
                data = cryptoManager.loadFile(DOWNLOADS_FILE, true);
            }
            if (data != null) {
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
                downloads.addAll((ArrayList<HSSDownload>) in.readObject());
                in.close();
            }
            for (HSSDownload download : downloads) {
                // Example: stored ids 3 and 7 set nextId to 8, so new ids never clash with
                // restored ones.
                nextId = Math.max(nextId, download.getId() + 1);
                // transfers do not survive the process: a running download is queued again
                if (download.getState() == HSSDownloadState.DOWNLOADING) {
                    download.setState(HSSDownloadState.WAITING);
                }
            }
        } catch (Exception e) {
            HSSLog.e("HSSDownloadManager", "could not load downloads: " + e.getMessage());
        } finally {
            // Reset in finally so that later saves are not blocked for good after a failed load.
            loading = false;
        }
    }

    /* ----------------------------------------------------------------- scheduling */

    private void schedule() {
        // Downloads are picked under the lock and launched only after it is released.
        ArrayList<HSSDownload> toLaunch = new ArrayList<HSSDownload>();
        synchronized (this) {
            int running = 0;
            for (HSSDownload download : downloads) {
                if (download.getState() == HSSDownloadState.DOWNLOADING) {
                    running++;
                }
            }
            for (HSSDownload download : byPriority()) {
                // The limit is at least 1: a maxSimultaneousDownloads of 0 still lets one run, and
                // with a limit of 2 and one already running, only one more starts.
                if (running >= Math.max(1, agent.getParams().maxSimultaneousDownloads)) {
                    break;
                }
                // A candidate must be waiting, error-free, unfinished and allowed on the current
                // network; others are passed over without taking a slot.
                if (download.getState() == HSSDownloadState.WAITING && download.getError() == null
                        && download.getStatus() != HSSDownloadStatus.STATUS_FINISHED && networkAllows(download)) {
                    // Marking it DOWNLOADING under the lock means a concurrent schedule counts it
                    // and cannot start it twice.
                    setState(download, HSSDownloadState.DOWNLOADING);
                    toLaunch.add(download);
                    running++;
                }
            }
        }
        for (HSSDownload download : toLaunch) {
            advance(download);
        }
    }

    private List<HSSDownload> byPriority() {
        ArrayList<HSSDownload> sorted = new ArrayList<HSSDownload>(downloads);
        java.util.Collections.sort(sorted, new java.util.Comparator<HSSDownload>() {
            @Override
            public int compare(HSSDownload a, HSSDownload b) {
                if (a.getPriority() != b.getPriority()) {
                    // Higher priority comes first, with ties broken by earlier added date:
                    // priorities 5 and 2 put the 5 first, and two downloads of priority 3 keep the
                    // order they were added.
                    return b.getPriority() - a.getPriority();
                }
                return Long.compare(a.getAddedDate(), b.getAddedDate());
            }
        });
        return sorted;
    }

    private boolean networkAllows(HSSDownload download) {
        HSSConnectionManager connection = HSSConnectionManager.getInstance();
        if (connection == null) {
            // No connection manager means no network, so nothing is started.
            return false;
        }
        if (download.getNetworkConstraints() == CONSTRAINT_WIFI_ONLY) {
            return connection.isConnectedInWifi();
        }
        return connection.isConnected();
    }

    /**
     * Launches the next step of a running download, or finishes it when none is left.
     */
    private void advance(HSSDownload download) {
        synchronized (this) {
            // A pause, failure or delete in the meantime stops the chain here, so a late
            // completion does not restart a download.
            if (download.getState() != HSSDownloadState.DOWNLOADING || !downloads.contains(download)) {
                return;
            }
            if (download.getStatus() == HSSDownloadStatus.STATUS_PREPARING) {
                // The first step moves the status from PREPARING to DOWNLOADING and tells
                // listeners once.
                download.setStatus(HSSDownloadStatus.STATUS_DOWNLOADING);
                notifyStatus(download);
            }
        }
        // Steps run in a set order, each chosen by what is still missing; a fragmented download
        // first needs its manifest, fetched into memory since no file name is given.
        if (download.getFragmentationType() != HSSDownload.FRAGMENTATION_TYPE_NONE && download.getPlaylists() == null) {
            launch(download, HSSDownloadRequest.RequestType.RequestTypePlaylist, download.getMainUrl(), null, null);
        } else if (download.isProtected() && !download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTION_DONE)
                && !download.retrieveLicenseLater()) {
            // The licence comes before any media unless it was left for later or is already done.
            protect(download);
        } else if (download.getFragmentationType() != HSSDownload.FRAGMENTATION_TYPE_NONE
                && nextSegment(download) != null) {
            HSSDownloadSegment segment = nextSegment(download);
            launch(download, HSSDownloadRequest.RequestType.RequestTypeSegment, segment.uri, segmentName(download, segment),
                    segment);
        } else if (download.getFragmentationType() == HSSDownload.FRAGMENTATION_TYPE_NONE
                && !download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_MAIN_DONE)) {
            // A plain file is one request saved as main; for example, an unprotected file with
            // subtitles runs main, then extra, then finish.
            launch(download, HSSDownloadRequest.RequestType.RequestTypeMainFile, download.getMainUrl(), "main", null);
        } else if (download.extraFileUrl().length() > 0 && !download.hasProperty(HSSDownload.HSSDOWNLOAD_FLAG_EXTRA_FILE_DONE)) {
            launch(download, HSSDownloadRequest.RequestType.RequestTypeExtraFile, download.extraFileUrl(), "extra", null);
        } else {
            finish(download);
        }
    }

    private void launch(HSSDownload download, HSSDownloadRequest.RequestType type, String url, String fileName,
                        Object payload) {
        // A null file name means the response stays in memory and is handled as XML, as for
        // manifests; otherwise it is written under the download folder as movie data.
        boolean inMemory = fileName == null;
        HSSDownloadRequestSettings settings = new HSSDownloadRequestSettings(context, agent.getParams().certStoreResource,
                inMemory ? null : download.getDownloadFolder(), true, !inMemory, false);
        synchronized (this) {
            int id = RequestManager.getInstance().addRequest(fileName, url, Request.HTTP_GET_REQUEST, null,
                    inMemory ? HSSRequestCategoryHandler.CATEGORY_XML : HSSRequestCategoryHandler.CATEGORY_MOVIE,
                    settings, true, download.getCustomHTTPHeaders());
            // A negative id means RequestManager did not take the request, and the download fails
            // as wrong parameters.
            if (id < 0) {
                fail(download, new HSSDownloadError(HSSDownloadError.HSS_DOWNLOAD_ERROR_WRONG_PARAMETERS, url));
                return;
            }
            // addRequest and the put share one locked block, so a completion handled on another
            // thread, which also locks, cannot look the id up before it is recorded.
            pending.put(id, new HSSDownloadRequest(type, download, payload));
        }
    }

    /**
     * Callers hold the manager's lock while this walks and edits pending.
     */
    private void cancelRequests(HSSDownload download) {
        Iterator<Map.Entry<Integer, HSSDownloadRequest>> it = pending.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, HSSDownloadRequest> entry = it.next();
            if (entry.getValue().download == download) {
                it.remove();
                RequestManager.getInstance().cancelRequest(entry.getKey(), false, true);
            }
        }
    }

    /* ----------------------------------------------------------------- request events */

    @Override
    public void onRequestStarted(int id, String filePath) {
    }

    @Override
    public void onRequestComplete(int id, byte[] content, String filePath, Header[] headers, Request request) {
        HSSDownloadRequest downloadRequest;
        synchronized (this) {
            // Removing the entry means each id is handled once; ids not in pending, such as
            // cancelled ones, are ignored below.
            downloadRequest = pending.remove(id);
        }
        if (downloadRequest == null) {
            return;
        }
        HSSDownload download = downloadRequest.download;
        switch (downloadRequest.type) {
            case RequestTypePlaylist:
                // An unreadable or empty manifest fails the download with the manifest step
                // recorded.
                if (!readManifest(download, (HSSDownloadPlaylist) downloadRequest.payload, content)) {
                    HSSDownloadError error = new HSSDownloadError(HSSDownloadError.HSS_DOWNLOAD_ERROR_DATA_CORRUPTED);
                    error.addString(HSSDownloadError.HSS_DOWNLOAD_ERROR_EXTRA_STEP, HSSDownloadError.HSS_DOWNLOAD_ERROR_STEP_MANIFEST);
                    error.addRequest(request);
                    fail(download, error);
                    return;
                }
                // Playlists still being null means a master playlist was read and its variant
                // request launched, so that later completion continues the chain instead.
                if (download.getPlaylists() == null) {
                    return;
                }
                break;
            case RequestTypeSegment:
                HSSDownloadSegment segment = (HSSDownloadSegment) downloadRequest.payload;
                segment.downloaded = true;
                download.setDownloadedSegments(download.getDownloadedSegments() + 1);
                download.setDownloaded(download.getBytesDownloaded() + new File(filePath).length());
                // Progress counts segments across all chosen playlists, e.g. 30 of 120 gives 25.0;
                // the max with 1 avoids dividing by zero.
                download.setPercentComplete(100.0 * download.getDownloadedSegments() / Math.max(1, download.getTotalSegments()));
                notifyProgress(download);
                break;
            case RequestTypeMainFile:
                // The size is taken from the file on disk, so progress ends at 100 whatever the
                // server reported.
                download.setSize(new File(filePath).length());
                download.setDownloaded(download.getSize());
                download.setPercentComplete(100);
                download.setProperty(HSSDownload.HSSDOWNLOAD_FLAG_MAIN_DONE);
                notifyProgress(download);
                break;
            case RequestTypeExtraFile:
                download.setProperty(HSSDownload.HSSDOWNLOAD_FLAG_EXTRA_FILE_DONE);
                break;
            case RequestTypeLicense:
                // installLicense calls advance itself on success, so this case returns instead of
                // breaking.
                installLicense(download, content);
                return;
            default:
                break;
        }
        advance(download);
    }

    @Override
    public void onRequestError(int id, RequestErrors requestError, String message, byte[] content, Header[] headers,
                               Request request) {
        HSSDownloadRequest downloadRequest;
        synchronized (this) {
            downloadRequest = pending.remove(id);
        }
        // Unknown ids, and cancellations from a pause, a delete or a network switch, are not
        // treated as errors.
        if (downloadRequest == null || requestError == RequestErrors.CANCELLED) {
            return;
        }
        int type;
        switch (requestError) {
            case FILE_IO_ERROR:
                type = HSSDownloadError.HSS_DOWNLOAD_ERROR_FILE_ACCESS;
                break;
            case NOT_ENOUGH_SPACE_ERROR:
                type = HSSDownloadError.HSS_DOWNLOAD_ERROR_MEMORY;
                break;
            case HTTP_ERROR_CODE:
                // An HTTP error code counts as a licence failure for the licence request and as
                // another error elsewhere; all unlisted kinds count as network errors, which
                // onConnectionChanged clears on a new bearer.
                type = downloadRequest.type == HSSDownloadRequest.RequestType.RequestTypeLicense
                        ? HSSDownloadError.HSS_DOWNLOAD_ERROR_LICENSE_REQUEST_FAILED
                        : HSSDownloadError.HSS_DOWNLOAD_ERROR_OTHER;
                break;
            default:
                type = HSSDownloadError.HSS_DOWNLOAD_ERROR_NETWORK;
                break;
        }
        HSSDownloadError error = new HSSDownloadError(type, message);
        error.addNumber(HSSDownloadError.HSS_DOWNLOAD_ERROR_EXTRA_DOWNLOAD_ID, downloadRequest.download.getId());
        error.addRequest(request);
        error.addPayload(content);
        fail(downloadRequest.download, error);
    }

    /** Only the requests of the downloads reach this, as all of their settings ask for progress. */
    @Override
    public int onProgressChanged(int requestId, long done, long total) {
        HSSDownloadRequest downloadRequest;
        synchronized (this) {
            downloadRequest = pending.get(requestId);
        }
        // Only the single main file reports byte progress; segment downloads move by segment
        // count, and an unknown total of 0 is skipped.
        if (downloadRequest != null && downloadRequest.type == HSSDownloadRequest.RequestType.RequestTypeMainFile
                && total > 0) {
            HSSDownload download = downloadRequest.download;
            download.setSize(total);
            download.setDownloaded(done);
            download.setPercentComplete(100.0 * done / total);
            notifyProgress(download);
        }
        return -1;
    }

    /* ----------------------------------------------------------------- manifests */

    private static int fragmentationOf(String url) {
        // The url is lowercased and its query removed, e.g. a path ending video.m3u8?token=x gives
        // HLS, one ending video.ism/Manifest gives Smooth Streaming, and file.mp4 or null gives
        // none; .m3u8 is tested first.
        String path = url == null ? "" : url.toLowerCase(Locale.US);
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        if (path.contains(".m3u8")) {
            return HSSDownload.FRAGMENTATION_TYPE_HLS;
        }
        if (path.contains(".ism") || path.endsWith("/manifest")) {
            return HSSDownload.FRAGMENTATION_TYPE_SSM;
        }
        return HSSDownload.FRAGMENTATION_TYPE_NONE;
    }

    /**
     * Reads a manifest into the download's playlists and DRM headers. For an HLS master playlist the
     * variant to download is fetched next; its own segments come with it.
     */
    private boolean readManifest(HSSDownload download, HSSDownloadPlaylist variant, byte[] content) {
        if (content == null) {
            return false;
        }
        try {
            if (download.getFragmentationType() == HSSDownload.FRAGMENTATION_TYPE_HLS) {
                // The parser is given the url actually fetched: the variant's own url for a
                // variant, else the main url.
                HLSParser parser = new HLSParser(variant != null ? variant.url : download.getMainUrl());
                if (!parser.parse(content)) {
                    return false;
                }
                for (Map.Entry<Integer, ArrayList<byte[]>> headers : parser.drm_headers.entrySet()) {
                    // Each header type is recorded as a protection type and its headers are added
                    // in order; requestLicense uses only the first.
                    download.addProtectionType(headers.getKey());
                    for (byte[] header : headers.getValue()) {
                        download.addDRMHeader(header);
                    }
                }
                // For a master playlist with variants, one is chosen and fetched, and returning
                // before the totals leaves playlists null for onRequestComplete to notice.
                if (variant == null && !parser.playlists.isEmpty()) {
                    HSSDownloadPlaylist chosen = choose(download, parser.playlists);
                    launch(download, HSSDownloadRequest.RequestType.RequestTypePlaylist, chosen.url, null, chosen);
                    return true;
                }
                // A media playlist, either the chosen variant or the main url itself, becomes the
                // one playlist to download.
                HSSDownloadPlaylist playlist = variant != null ? variant : new HSSDownloadPlaylist();
                if (variant == null) {
                    playlist.url = download.getMainUrl();
                }
                playlist.download = true;
                for (HSSDownloadSegment segment : parser.segments) {
                    playlist.addSegment(segment);
                }
                ArrayList<HSSDownloadPlaylist> playlists = new ArrayList<HSSDownloadPlaylist>();
                playlists.add(playlist);
                download.setPlaylists(playlists);
            } else {
                // Only Smooth Streaming reaches here, as advance requests manifests only for
                // fragmented downloads.
                SSMManifestHandler handler = new SSMManifestHandler(download.getMainUrl());
                SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(content), handler);
                if (handler.drmHeader != null) {
                    download.addProtectionType(HSSDownload.PROTECTION_PR);
                    download.addDRMHeader(handler.drmHeader);
                }
                // Streams are grouped by type so that exactly one of each type, such as one video
                // and one audio quality, is downloaded.
                HashMap<String, List<HSSDownloadPlaylist>> byType = new HashMap<String, List<HSSDownloadPlaylist>>();
                for (HSSDownloadPlaylist playlist : handler.playlists) {
                    List<HSSDownloadPlaylist> ofType = byType.get(playlist.type);
                    if (ofType == null) {
                        ofType = new ArrayList<HSSDownloadPlaylist>();
                        byType.put(playlist.type, ofType);
                    }
                    ofType.add(playlist);
                }
                ArrayList<HSSDownloadPlaylist> chosen = new ArrayList<HSSDownloadPlaylist>();
                for (List<HSSDownloadPlaylist> ofType : byType.values()) {
                    HSSDownloadPlaylist playlist = choose(download, ofType);
                    playlist.download = true;
                    chosen.add(playlist);
                }
                download.setPlaylists(chosen);
            }
        } catch (Exception e) {
            HSSLog.e("HSSDownloadManager", "manifest of download " + download.getId() + " unreadable: " + e.getMessage());
            // Any parse failure turns into false, which onRequestComplete reports as corrupted
            // data.
            return false;
        }
        int total = 0;
        for (HSSDownloadPlaylist playlist : download.getPlaylists()) {
            total += playlist.segments == null ? 0 : playlist.segments.size();
        }
        // The total covers every chosen playlist and is the denominator of segment progress.
        download.setTotalSegments(total);
        download.setProperty(HSSDownload.HSSDOWNLOAD_FLAG_FRAGMENT_LIST_RETRIEVED);
        return true;
    }

    /** The highest bitrate not above the download's limit, else the lowest one. */
    private static HSSDownloadPlaylist choose(HSSDownload download, List<HSSDownloadPlaylist> playlists) {
        HSSDownloadPlaylist best = null;
        HSSDownloadPlaylist lowest = null;
        for (HSSDownloadPlaylist playlist : playlists) {
            if (lowest == null || playlist.bitrate < lowest.bitrate) {
                lowest = playlist;
            }
            if (playlist.bitrate <= download.getMaxVideoBitrate() && (best == null || playlist.bitrate > best.bitrate)) {
                best = playlist;
            }
        }
        // Example: bitrates 300, 800 and 2000 with a limit of 1000 give 800, and a limit of 200
        // gives 300. Ties keep the first one seen, and an empty list gives null.
        return best != null ? best : lowest;
    }

    private static HSSDownloadSegment nextSegment(HSSDownload download) {
        for (HSSDownloadPlaylist playlist : download.getPlaylists()) {
            if (playlist.download && playlist.segments != null) {
                for (HSSDownloadSegment segment : playlist.segments) {
                    // Returns the first unfinished segment of the first playlist marked for
                    // download, so playlists complete in list order.
                    if (!segment.downloaded) {
                        return segment;
                    }
                }
            }
        }
        return null;
    }

    private static String segmentName(HSSDownload download, HSSDownloadSegment segment) {
        List<HSSDownloadPlaylist> playlists = download.getPlaylists();
        for (int i = 0; i < playlists.size(); i++) {
            if (playlists.get(i).segments != null && playlists.get(i).segments.contains(segment)) {
                // Segment 12 of playlist 1 is saved as p1_s12, which keeps equal indexes in
                // different playlists apart.
                return "p" + i + "_s" + segment.index;
            }
        }
        return "s" + segment.index;
    }

    /* ----------------------------------------------------------------- licence */

    /**
     * Asks the licence listeners first: one that returns false fetches what the licence request needs
     * and answers through the callback. With none, the licence is requested at once.
     */
    private void protect(final HSSDownload download) {
        ParameterRunnable resume = new ParameterRunnable() {
            @Override
            public void run(Object error) {
                // A null error from the listener means the request goes ahead; anything else fails
                // the licence step.
                if (error == null) {
                    requestLicense(download);
                } else {
                    HSSDownloadError failure = new HSSDownloadError(HSSDownloadError.HSS_DOWNLOAD_ERROR_LICENSE_REQUEST_FAILED, error);
                    failure.addString(HSSDownloadError.HSS_DOWNLOAD_ERROR_EXTRA_STEP, HSSDownloadError.HSS_DOWNLOAD_ERROR_STEP_LICENSE);
                    fail(download, failure);
                }
            }
        };
        boolean handled = false;
        for (HSSDownloadLicenseListener listener : licenseListeners) {
            // Every listener is asked, and a single false is enough to leave the request to the
            // callback; the drm type offered is the first protection type.
            if (!listener.onDownloadLicenseChallengeReady(download, download.getProtectionType(0), resume)) {
                handled = true;
            }
        }
        // With no listeners, or with all of them returning true, the licence is requested at once.
        if (!handled) {
            requestLicense(download);
        }
    }

    private void requestLicense(final HSSDownload download) {
        List<byte[]> headers = download.getDRMHeaders();
        LgyDRMHandler drm = LgyDRMHandler.getInstance();
        if (headers == null || headers.isEmpty()) {
            fail(download, new HSSDownloadError(HSSDownloadError.HSS_DOWNLOAD_ERROR_DRM_INFO_NOT_FOUND));
            return;
        }
        if (drm == null || !drm.ensureAgentReady()) {
            fail(download, new HSSDownloadError(HSSDownloadError.HSS_DOWNLOAD_ERROR_DRM_AGENT));
            return;
        }
        String customData = download.getLicenseCustomData();
        StringBuffer kid = new StringBuffer();
        // The challenge is built from the first DRM header only.
        String challenge = drm.generateChallenge(headers.get(0), customData == null ? null : customData.getBytes(), kid);
        // An explicit licence url set at add time wins over the PlayReady url found in the
        // content.
        String url = download.getLicenseUrl() != null ? download.getLicenseUrl() : download.getPlayreadyLicenseUrl();
        if (challenge == null || url == null) {
            fail(download, new HSSDownloadError(HSSDownloadError.HSS_DOWNLOAD_ERROR_LICENSE_REQUEST_FAILED));
            return;
        }
        ParameterRunnable response = new ParameterRunnable() {
            @Override
            public void run(Object license) {
                installLicense(download, (byte[]) license);
            }
        };
        // Only when this returns true is the challenge posted below; on false the method stops,
        // leaving the outcome to the response callback given to it.
        if (!HSSAgent.requestLicense(HSSAgent.DRM_PLAYREADY_1_2, kid.toString().getBytes(), challenge.getBytes(),
                download.getCID(), url, null, response)) {
            return;
        }
        HashMap<String, String> soapHeaders = new HashMap<String, String>();
        soapHeaders.put("Content-Type", "text/xml; charset=utf-8");
        // PlayReady licence acquisition is a SOAP call, so these headers go with the POST.
        soapHeaders.put("SOAPAction", "\"http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense\"");
        HSSDownloadRequestSettings settings = new HSSDownloadRequestSettings(context, agent.getParams().certStoreResource,
                null, true, false, false);
        synchronized (this) {
            int id = RequestManager.getInstance().addRequest(null, url, Request.HTTP_POST_REQUEST, challenge.getBytes(),
                    HSSRequestCategoryHandler.CATEGORY_XML, settings, true, soapHeaders);
            // Recorded as a licence request so that a completion goes to installLicense and an
            // HTTP error becomes a licence failure.
            pending.put(id, new HSSDownloadRequest(HSSDownloadRequest.RequestType.RequestTypeLicense, download, null));
        }
    }

    private void installLicense(HSSDownload download, byte[] license) {
        LgyDRMHandler drm = LgyDRMHandler.getInstance();
        // The same first header that built the challenge is used to install the licence and check
        // rights.
        byte[] header = download.getDRMHeaders().get(0);
        // A nonzero result from installLicense, a missing licence or a missing DRM handler all
        // fail the install.
        if (license == null || drm == null || drm.installLicense(license, header) != 0) {
            fail(download, new HSSDownloadError(HSSDownloadError.HSS_DOWNLOAD_ERROR_LICENSE_INSTALL_FAILED));
            return;
        }
        download.setRights(drm.checkRights(header));
        download.setInstalledProtectionType(download.getProtectionType(0));
        // This flag makes advance skip the licence step from now on and move on to the media.
        download.setProperty(HSSDownload.HSSDOWNLOAD_FLAG_PROTECTION_DONE);
        for (HSSDownloadLicenseListener listener : licenseListeners) {
            listener.onDownloadLicenseInstalled(download, license);
        }
        advance(download);
    }

    /* ----------------------------------------------------------------- outcome */

    private void finish(HSSDownload download) {
        synchronized (this) {
            download.setStatus(HSSDownloadStatus.STATUS_FINISHED);
            download.setPercentComplete(100);
            // The state returns to WAITING, but schedule skips FINISHED downloads, and
            // startDownload and pauseDownload ignore them.
            download.setState(HSSDownloadState.WAITING);
            saveDownloads();
        }
        notifyStatus(download);
        // The slot it held is now free for the next waiting download.
        schedule();
    }

    /** The download is held with its error until it is started again. */
    private void fail(HSSDownload download, HSSDownloadError error) {
        HSSLog.w("HSSDownloadManager", "download " + download.getId() + " failed: " + error);
        synchronized (this) {
            // The error is set and saved first, so schedule skips this download until
            // startDownload, onConnectionChanged or recheckFileErrors clears it.
            download.setError(error);
            saveDownloads();
        }
        // Listeners are told outside the lock.
        for (HSSDownloadListener listener : listeners) {
            listener.onDownloadErrorChanged(download, error);
        }
        synchronized (this) {
            // Going back to WAITING frees the slot; schedule then starts the next download.
            setState(download, HSSDownloadState.WAITING);
        }
        schedule();
    }

    private void setState(HSSDownload download, HSSDownloadState state) {
        // Setting the same state again does nothing, so listeners hear only real changes.
        if (download.getState() == state) {
            return;
        }
        download.setState(state);
        saveDownloads();
        // Callers hold the manager's lock, so these listeners run while it is held.
        for (HSSDownloadListener listener : listeners) {
            listener.onDownloadStateChanged(download, state);
        }
    }

    private void notifyStatus(HSSDownload download) {
        for (HSSDownloadListener listener : listeners) {
            listener.onDownloadStatusChanged(download, download.getStatus());
        }
    }

    private void notifyProgress(HSSDownload download) {
        for (HSSDownloadListener listener : listeners) {
            listener.onDownloadProgressChanged(download, download.getSize(), download.getBytesDownloaded(),
                    download.getPercentComplete());
        }
    }
}
