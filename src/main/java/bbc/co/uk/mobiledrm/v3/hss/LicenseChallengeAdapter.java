/*
 * Bridges the SDK's download licence listener to a LicenseChallengeHandler. A ready challenge is
 * wrapped as a DownloadItem and passed on with its int argument and callback, and the handler's
 * boolean goes back to the SDK.
 */
package bbc.co.uk.mobiledrm.v3.hss;

import com.cytavex.hss.HSSDownload;
import com.cytavex.hss.HSSDownloadLicenseListener;
import com.cytavex.hss.ParameterRunnable;

class LicenseChallengeAdapter implements HSSDownloadLicenseListener {

    private final LicenseChallengeHandler handler;

    LicenseChallengeAdapter(LicenseChallengeHandler handler) {
        this.handler = handler;
    }

    @Override
    public boolean onDownloadLicenseChallengeReady(HSSDownload hssDownload, int i, ParameterRunnable callback) {
        DownloadItem download = new HssDownloadItem(hssDownload);
        return handler.handleChallenge(download, i, callback);
    }

    /**
     * Installed-licence notifications are accepted and dropped.
     */
    @Override
    public void onDownloadLicenseInstalled(HSSDownload hssDownload, byte[] bytes) {
        // Do nothing
    }
}
