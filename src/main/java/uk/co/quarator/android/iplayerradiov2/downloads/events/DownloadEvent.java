/*
 * Turns a download failure or a numeric engine code into a Reason and optional text for listeners.
 * Each package-private constructor sets only one of the two fields, so only this package creates
 * events. getReason checks the failure first and then the code, while getAdditionalInfo reads only
 * from the failure.
 */
package uk.co.quarator.android.iplayerradiov2.downloads.events;

import uk.co.quarator.download.Code;
import uk.co.quarator.download.Failure;
import uk.co.quarator.download.model.ErrorType;

public final class DownloadEvent {

    private Failure failure;
    private Code code;

    DownloadEvent(Code code) {
        this.code = code;
    }

    DownloadEvent(Failure failure) {
        this.failure = failure;
    }

    /**
     * A failure gives NETWORK_UNAVAILABLE only when its error is network; any other error stays
     * UNKNOWN. Codes 0 to 2 map to their reasons, and any other code, such as 7, stays UNKNOWN, as
     * does an event where both fields are null.
     */
    public Reason getReason() {
        Reason reason = Reason.UNKNOWN;

        if (failure != null) {
            if (failure.getError() == ErrorType.network) {
                reason = Reason.NETWORK_UNAVAILABLE;
            }
        } else if (code != null) {
            switch (code.getCode()) {
                case 0:
                    reason = Reason.NETWORK_UNAVAILABLE;
                    break;
                case 1:
                    reason = Reason.STORAGE_FULL;
                    break;
                case 2:
                    reason = Reason.SPECIFICATION_FAILURE;
                    break;
                default:
                    break;
            }
        }
        return reason;
    }

    /**
     * Returns the failure's extra info only when it is a String. Events built from a code, and
     * info of any other type, give the empty string rather than null.
     */
    public String getAdditionalInfo() {
        if (failure != null) {
            Object additionalInfo = failure.getAdditionalInfo();
            if (additionalInfo instanceof String) {
                return (String) additionalInfo;
            }
        }
        return "";
    }

    public static enum Reason {
        NETWORK_UNAVAILABLE, STORAGE_FULL, SPECIFICATION_FAILURE, UNKNOWN
    }

}
