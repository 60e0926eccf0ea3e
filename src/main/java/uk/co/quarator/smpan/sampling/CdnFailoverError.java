/*
 * Fixed error details reported when a CDN failover starts. Any two instances are equal, since
 * equality compares only the constant error code.
 */
package uk.co.quarator.smpan.sampling;

import uk.co.quarator.smpan.player.error.ErrorDetails;

public class CdnFailoverError implements ErrorDetails {
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CdnFailoverError)) return false;
        CdnFailoverError that = (CdnFailoverError) o;
        return that.getErrorCode().equals(getErrorCode());
    }

    @Override
    public String getErrorCode() {
        return "7100";
    }

    @Override
    public String getDescription() {
        return "Attempting a CDN failover";
    }
}
