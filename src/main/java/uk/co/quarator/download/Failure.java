/*
 * Carries an ErrorType and an extra piece of info of any type, both fixed at construction.
 * FileTransfer builds one with the network type and a FetchError when a copy fails.
 */
package uk.co.quarator.download;

import uk.co.quarator.download.model.ErrorType;

public class Failure<AdditionalInfo> {
    private final ErrorType error;
    private final AdditionalInfo additionalInfo;

    public Failure(ErrorType error, AdditionalInfo additionalInfo) {
        this.error = error;
        this.additionalInfo = additionalInfo;
    }

    public ErrorType getError() {
        return error;
    }

    public AdditionalInfo getAdditionalInfo() {
        return additionalInfo;
    }

    /**
     * Only the extra info is compared, never the ErrorType. Two failures match when both infos are
     * null or when they are equal, and one with info never matches one without.
     */
    @Override
    public boolean equals(Object o) {
        if(o == null || !(o instanceof Failure)) {
            return false;
        }

        Failure other = (Failure) o;

        if(other.additionalInfo != null && additionalInfo != null) {
            return other.additionalInfo.equals(additionalInfo);
        }

        return other.additionalInfo == null && additionalInfo == null;
    }
}
