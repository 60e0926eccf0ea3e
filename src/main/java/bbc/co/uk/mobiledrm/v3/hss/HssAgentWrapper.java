/*
 * Implements HssAgent by delegating to the SDK's static HSSAgent and its download manager, and
 * wraps SDK downloads in HssDownloadItem before returning them. Each registered DownloadObserver
 * gets its own DownloadEventAdapter, stored in a map so unregisterObserver can find the exact
 * listener that was registered with the SDK. Add, start and pause calls are logged at debug level
 * before they are delegated.
 */
package bbc.co.uk.mobiledrm.v3.hss;

import android.content.Context;
import android.util.Log;

import com.cytavex.hss.HSSAgent;
import com.cytavex.hss.HSSDownload;
import com.cytavex.hss.HSSParams;
import com.cytavex.hss.handlers.HSSSecurityHandler;
import com.cytavex.hss.listeners.HSSDownloadListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class HssAgentWrapper implements HssAgent {

    /**
     * Maps each observer to its adapter using the observer's equals and hashCode, so registering
     * an equal observer again overwrites the entry and leaves only the newest adapter reachable
     * for unregisterObserver.
     */
    private Map<DownloadObserver, HSSDownloadListener> observers = new HashMap<>();

    @Override
    public boolean initialize(Context appContext, HSSParams params, HSSSecurityHandler securityHandler, byte[] licence) {
        // The application context is passed instead of the given one, so the SDK never holds a
        // shorter-lived context such as an Activity.
        return HSSAgent.initialize(appContext.getApplicationContext(), params, securityHandler, licence);
    }

    @Override
    public int getInitializeFailedReason() {
        return HSSAgent.getInitializeFailedReason();
    }

    @Override
    public long addDownload2(String url, String licenseCustomData, String licenseUrl, String extraFileUrl, int networkConstraints, boolean retrieveLicenseLater) {
        Log.d("MOBILEDRMv3", "Adding download " + url + " without subtitles");
        // Returns the SDK's id for the new download; the extra-file URL and the network
        // constraints are passed straight through.
        return HSSAgent.getDownloadManager().addDownload(url, licenseCustomData, licenseUrl, extraFileUrl, networkConstraints, retrieveLicenseLater);
    }

    @Override
    public long addDownloadWithSubtitles(String url, String licenseCustomData, String licenseUrl, String subtitlesUrl, int networkConstraints, boolean retrieveLicenseLater) {
        Log.d("MOBILEDRMv3", "Adding download " + url + " with subtitles " + subtitlesUrl);
        // Same as addDownload2, but goes through the external-subtitles entry point with the
        // subtitles URL.
        return HSSAgent.getDownloadManager().addDownloadWithExternalSubtitles(url, licenseCustomData, licenseUrl, subtitlesUrl, networkConstraints, retrieveLicenseLater);
    }

    @Override
    public DownloadItem getDownload2(long downloadId) {
        // Each call builds a new wrapper around the SDK download.
        return new HssDownloadItem(HSSAgent.getDownloadManager().getDownload(downloadId));
    }

    @Override
    public void startDownload2(long downloadId) {
        Log.d("MOBILEDRMv3", "Will start download " + downloadId);
        HSSAgent.getDownloadManager().startDownload(downloadId);
    }

    @Override
    public ArrayList<DownloadItem> getAllDownloads2() {
        // Results are copied into a fresh list, so callers can change it without touching the
        // SDK's collection.
        final ArrayList<DownloadItem> list = new ArrayList<>();

        for(HSSDownload download : HSSAgent.getDownloadManager().getAllDownloads()) {
            DownloadItem downloadItem = new HssDownloadItem(download);
            list.add(downloadItem);
        }
        return list;
    }

    @Override
    public void registerObserver(DownloadObserver observer) {
        // The adapter is stored in the map before it is registered with the SDK, so it can already
        // be found for removal if events start straight away.
        HSSDownloadListener listener = new DownloadEventAdapter(observer);
        observers.put(observer, listener);
        HSSAgent.getDownloadManager().registerDownloadListener(listener);
    }

    @Override
    public void deleteDownload2(long downloadId) {
        HSSAgent.getDownloadManager().deleteDownload(downloadId);
    }

    @Override
    public void pauseDownload2(long downloadId) {
        Log.d("MOBILEDRMv3", "Will call pause on download " + downloadId);
        HSSAgent.getDownloadManager().pauseDownload(downloadId);
    }

    @Override
    public void unregisterObserver(DownloadObserver observer) {
        // The adapter is looked up first because the SDK has to be given the same listener
        // instance that was registered.
        HSSDownloadListener listener = observers.get(observer);
        HSSAgent.getDownloadManager().unregisterDownloadListener(listener);
        observers.remove(observer);
    }

    @Override
    public void registerLicenseHandler(LicenseChallengeHandler handler) {
        // A new LicenseChallengeAdapter is made per call and no reference is kept, so nothing here
        // can unregister it.
        HSSAgent.getDownloadManager().registerDownloadLicenseListener(new LicenseChallengeAdapter(handler));
    }
}
