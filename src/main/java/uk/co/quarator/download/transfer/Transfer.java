/*
 * Declares only the listener a transfer reports to: completion, byte progress, failure or
 * cancellation.
 */
package uk.co.quarator.download.transfer;

import uk.co.quarator.download.Failure;

public interface Transfer {
    interface TransferListener {
        void onComplete();
        void onProgress(long bytesTransferred, long bytesExpected);
        void onError(Failure error);
        void onCancelled();
    }
}
