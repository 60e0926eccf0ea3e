/*
 * Maps a DownloadFailure to the player's ErrorType: only an HSS_ERROR whose info is a network-type
 * HSSDownloadError becomes network, every other failure becomes general.
 */
package bbc.co.uk.mobiledrm.v3.download;

import com.cytavex.hss.downloads.HSSDownloadError;

import uk.co.quarator.download.model.ErrorType;

public class ErrorMapper {

    public static ErrorType toErrorType(DownloadFailure downloadError) {
        if (downloadError.getType() == FailureType.HSS_ERROR) {
            // For HSS_ERROR failures the info must be an HSSDownloadError or null, or this cast
            // throws.
            HSSDownloadError hssError = (HSSDownloadError) downloadError.getInfo();
            return hssError != null && hssError.type == HSSDownloadError.HSS_DOWNLOAD_ERROR_NETWORK ?
                    ErrorType.network : ErrorType.general;
        }

        if (downloadError.getType() == FailureType.MEDIA_SELECTION) {
            return ErrorType.general;
        }

        return ErrorType.general;
    }
}
