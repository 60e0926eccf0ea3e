/*
 * Turns download start, completion and failure into AnalyticsTracker calls that share a fixed app
 * name and version and use the request URL as the content id. Failures are logged as errors whose
 * info string combines the failure type's ordinal with a description. Start and completion are
 * logged as info with no extra text. A null tracker is replaced by an inner reporter that discards
 * every call.
 */
package bbc.co.uk.mobiledrm.v3.url;

import bbc.co.uk.mobiledrm.v3.download.DownloadFailure;
import bbc.co.uk.mobiledrm.v3.download.DrmRequest;
import bbc.co.uk.mobiledrm.v3.logging.AnalyticsTracker;

import com.cytavex.hss.downloads.HSSDownloadError;

class DrmReporter {
    private AnalyticsTracker reporter;
    private static String appName = "example-mobile-drm-android";

    DrmReporter(AnalyticsTracker reporter) {
        this.reporter = reporter == null ? new NoOpReporter() : reporter;
    }

    void reportError(DrmRequest request, DownloadFailure failure) {
        String moreInformation = describeError(failure);
        this.reporter.error(appName, "7.0.0",
                request.getUrl(),
                "download_error",
                "errorCode: " + failure.getType().ordinal() + ", more_information: " + moreInformation);

    }

    private String describeError(DownloadFailure failure) {
        switch (failure.getType()) {
            case AUTH_TOKEN:
                return "DRM Auth XML Download failed";
            case RIGHTS:
                return "RIGHTS";
            case MEDIA_SELECTION:
                return "MEDIA_SELECTION";
            // The info is cast to HSSDownloadError. A null info, or any type without a case here,
            // falls through to UNKNOWN.
            case HSS_ERROR:
                HSSDownloadError error = (HSSDownloadError) failure.getInfo();
                if (error != null) {
                    String moreInformation = "type: " + error.type;
                    if (error.extra != null) {
                        moreInformation = moreInformation + ", extra: " + error.extra.toString();
                    }
                    return moreInformation;
                }
        }

        return "UNKNOWN";
    }

    void reportComplete(DrmRequest request) {
        this.reporter.info(appName, "7.0.0",
                request.getUrl(), "download_complete", null);
    }

    void reportStart(DrmRequest request) {
        this.reporter.info(appName, "7.0.0",
                request.getUrl(), "download_started", null);
    }

    private class NoOpReporter implements AnalyticsTracker {

        @Override
        public void error(String appId, String appVersion, String contentId, String action, String info) {

        }

        @Override
        public void info(String appId, String appVersion, String contentId, String action, String info) {

        }
    }
}
