package bbc.co.uk.mobiledrm.v3.download;

import com.cytavex.hss.downloads.HSSDownloadError;

public class ErrorMapper {

    /**
     * Turns a download failure into the player's error kind, with general as the fallback for
     * every type.
     */
    public static uk.co.quarator.c.a.a map(DownloadFailure downloadError) {
        if (downloadError.getType() == FailureType.HSS_ERROR) {
            // For HSS_ERROR the info must be an HSSDownloadError, or this cast throws.
            HSSDownloadError hssError = (HSSDownloadError) downloadError.getInfo();
            // A null info counts as general, and only a type of 1 maps to network.
            return hssError != null && hssError.type == 1 ?
                    uk.co.quarator.c.a.a.network : uk.co.quarator.c.a.a.general;
        }

        if (downloadError.getType() == FailureType.MEDIA_SELECTION) {
            return uk.co.quarator.c.a.a.general;
        }

        return uk.co.quarator.c.a.a.general;
    }
}
