/*
 * Answers licence challenges raised by the agent for downloads. Only items whose extra URL is in
 * the shared known-id list get a licence fetched through LicenseFetcher: success stores the
 * licence as the item's custom data and resumes the agent's runnable with null, while failure
 * reports an AUTH_TOKEN error to that request's session listener and passes the error to the
 * runnable.
 */
package bbc.co.uk.mobiledrm.v3.hss;

import bbc.co.uk.mobiledrm.v3.download.DownloadFailure;
import bbc.co.uk.mobiledrm.v3.download.DrmRequest;
import bbc.co.uk.mobiledrm.v3.download.FailureType;
import bbc.co.uk.mobiledrm.v3.licence.DrmError;
import bbc.co.uk.mobiledrm.v3.licence.LicenseFetcher;

import com.cytavex.hss.ParameterRunnable;

import java.util.List;
import java.util.Map;

class LicenceRequestHandler implements LicenseChallengeHandler {
    private final LicenseFetcher client;
    private final Map<DrmRequest, DownloadRetryObserver> sessions;
    private final List<DrmRequest> knownIds;

    LicenceRequestHandler(LicenseFetcher client,
                          Map<DrmRequest, DownloadRetryObserver> sessions,
                          List<DrmRequest> knownIds) {
        this.client = client;
        this.sessions = sessions;
        this.knownIds = knownIds;
    }

    @Override
    public boolean handleChallenge(DownloadItem downloadItem, int errorCode, ParameterRunnable runnable) {
        // Rebuilt from the item's extra URL; DrmRequest equality by URL makes it match the
        // instance stored by HssDownloader.
        final DrmRequest itemId = new DrmRequest(downloadItem.getExtra());

        if (isKnown(itemId)) {
            fetchLicence(itemId, downloadItem, runnable);
            // Returns false once the fetch has started and true for unknown items, which are left
            // untouched.
            return false;
        }

        return true;
    }

    private void fetchLicence(final DrmRequest requestId, final DownloadItem downloadItem, final ParameterRunnable runnable) {
        client.requestLicense(requestId, new LicenseFetcher.LicenseCallback() {
            @Override
            public void onError(DrmError error) {
                DownloadFailure<DrmError> errWithInfo = new DownloadFailure<>(FailureType.AUTH_TOKEN);
                errWithInfo.setInfo(error);

                // With no session for this id, only the runnable learns of the error.
                DownloadRetryObserver observer = sessions.get(requestId);
                if (observer != null) {
                    observer.callback.onError(errWithInfo);
                }

                runnable.run(error);
            }

            @Override
            public void onSuccess(String license) {
                downloadItem.setLicenceCustomData(license);
                runnable.run(null);
            }
        });
    }

    private boolean isKnown(DrmRequest itemId) {
        return knownIds.contains(itemId);
    }
}
