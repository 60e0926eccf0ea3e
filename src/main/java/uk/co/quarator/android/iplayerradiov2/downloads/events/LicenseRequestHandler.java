/*
 * Fetches a DRM license in two steps. requestLicense treats the request's URL as a programme id
 * and runs a task from the ProgrammeTaskFactory to get a DownloadUrlResult. When that finishes, a
 * LicenseFetcherImpl built from the Requester and a token provider requests the license for the
 * result's programme id, reporting to the caller's callback. If the task fails, the callback
 * instead gets a DrmError with code 400.
 */
package uk.co.quarator.android.iplayerradiov2.downloads.events;

import bbc.co.uk.mobiledrm.v3.download.DrmRequest;
import bbc.co.uk.mobiledrm.v3.licence.DrmError;
import bbc.co.uk.mobiledrm.v3.licence.LicenseFetcher;
import bbc.co.uk.mobiledrm.v3.licence.LicenseFetcherImpl;
import bbc.co.uk.mobiledrm.v3.licence.TokenProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.downloads.model.DownloadUrlResult;
import uk.co.quarator.android.iplayerradiov2.downloads.model.ProgrammeTaskFactory;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.http.Requester;

public final class LicenseRequestHandler implements LicenseFetcher {
    private final ProgrammeTaskFactory downloadRepository;
    private Requester callback;
    private Config config;

    public LicenseRequestHandler(final ProgrammeTaskFactory downloadRepository,
                                 final Requester callback,
                                 final Config config) {
        this.downloadRepository = downloadRepository;
        this.callback = callback;
        this.config = config;
    }

    @Override
    public void requestLicense(final DrmRequest drmRequest, final LicenseCallback licenseCallback) {
        final ProgrammeId programmeId = new ProgrammeId(drmRequest.getUrl());
        downloadRepository.createTask(programmeId).onException(new ServiceTask.OnException() {
            @Override
            public void onException(final Exception e) {
                // Any exception from the task is reported as the same code 400 error; the
                // exception itself isn't passed on.
                licenseCallback.onError(new DrmError(400, ""));
            }
        }).doWhile(new ServiceTask.Condition() {
            @Override
            public boolean isTrue() {
                return true;
            }
        }).whenFinished(new ServiceTask.WhenFinished<DownloadUrlResult>() {
            @Override
            public void whenFinished(final DownloadUrlResult downloadUrlResult) {
                handleResult(downloadUrlResult);
            }

            public void handleResult(final DownloadUrlResult result) {
                // This local id comes from the result and shadows the outer programmeId, so the
                // license request uses the result's id, not the one parsed from the URL.
                String programmeId = result.getProgrammeId();
                DrmRequest drmRequest = new DrmRequest(programmeId);
                TokenProvider tokenProvider = new TokenProvider() {
                    @Override
                    public String getToken(final DrmRequest drmRequest) {
                        String mediaSetDownloads = config.getMediaSetDownloads();
                        // The token is a media set URL built from the config's media set for
                        // downloads and the programme id, rebuilt each time getToken is called.
                        return config.getAxsServerUrlBuilder().buildMediaSetUrl(mediaSetDownloads, new ProgrammeId(programmeId));
                    }
                };
                // A new fetcher is built per request, and the caller's licenseCallback is passed
                // straight through to it.
                final LicenseFetcherImpl licenseRequestHandler = new LicenseFetcherImpl(callback, tokenProvider);
                licenseRequestHandler.requestLicense(drmRequest, licenseCallback);
            }
        }).start();

    }
}
