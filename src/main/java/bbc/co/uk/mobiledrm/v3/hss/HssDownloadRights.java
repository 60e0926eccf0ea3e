/*
 * Wraps the SDK's HSSDownloadRights behind DownloadRights, delegating validity, end date and
 * toString to it.
 */
package bbc.co.uk.mobiledrm.v3.hss;

import com.cytavex.hss.HSSDownloadRights;

public final class HssDownloadRights implements DownloadRights {

    private final HSSDownloadRights rights;

    public HssDownloadRights(HSSDownloadRights rights) {
        this.rights = rights;
    }

    @Override
    public boolean isValid() {
        return this.rights.isValid();
    }

    @Override
    public long getEndDate() {
        // Returns the end date exactly as the SDK reports it, with no unit conversion.
        return this.rights.getEndDate();
    }

    @Override
    public String toString() {
        return rights.toString();
    }
}
