/*
 * Interface over the SDK's static agent and download manager, with HssAgentWrapper as the
 * implementation shown. It covers initialisation, adding, listing, starting, pausing and deleting
 * downloads, observer registration and licence challenge handling.
 */
package bbc.co.uk.mobiledrm.v3.hss;

import android.content.Context;

import com.cytavex.hss.HSSParams;
import com.cytavex.hss.handlers.HSSSecurityHandler;

import java.util.ArrayList;

interface HssAgent {

    /**
     * Returns whether initialisation succeeded; on false, getInitializeFailedReason supplies the
     * code that HssLicenceChecker maps.
     */
    boolean initialize(Context appContext, HSSParams params, HSSSecurityHandler securityHandler, byte[] licence);

    int getInitializeFailedReason();

    long addDownload2(String url, String licenseCustomData, String licenseUrl, String extraFileUrl, int networkConstraints, boolean retrieveLicenseLater);

    long addDownloadWithSubtitles(String url, String licenseCustomData, String licenseUrl, String subtitlesUrl, int networkConstraints, boolean retrieveLicenseLater);

    DownloadItem getDownload2(long downloadId);

    void startDownload2(long downloadId);

    ArrayList<DownloadItem> getAllDownloads2();

    void registerObserver(DownloadObserver observer);
    void deleteDownload2(long downloadId);
    void pauseDownload2(long downloadId);

    void unregisterObserver(DownloadObserver observer);

    void registerLicenseHandler(LicenseChallengeHandler handler);
}
