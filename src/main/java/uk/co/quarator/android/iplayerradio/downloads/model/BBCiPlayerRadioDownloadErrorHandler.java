/*
 * Classifies download failures and limits how often a connection failure is retried. getError
 * turns an IOException at the source connect or read stage into a SOURCE_CONNECTION error,
 * recoverable while the retry count kept in the download's metadata is 2 or less and unrecoverable
 * after that; every other failure is UNKNOWN. handleError sends recoverable connection errors to a
 * DefaultRetryHandler, restarts the task controller and raises the count, and resolveError clears
 * it. The three helpers share one metadata key, so getError reads the count, handleError advances
 * it and resolveError resets it.
 */
package uk.co.quarator.android.iplayerradio.downloads.model;

import co.uk.miraria.downloader.Download;
import co.uk.miraria.downloader.DownloadAsset;
import co.uk.miraria.downloader.error.DownloadError;
import co.uk.miraria.downloader.error.DownloadErrorHandler;
import co.uk.miraria.downloader.error.retry.DefaultRetryHandler;
import co.uk.miraria.downloader.error.retry.RetryHandler;
import co.uk.miraria.downloader.metadata.Metadata;
import co.uk.miraria.downloader.queue.controller.DownloadQueueController;
import co.uk.miraria.downloader.task.DownloadTaskController;

import java.io.IOException;

import uk.co.quarator.android.iplayerradio.util.Log;

public class BBCiPlayerRadioDownloadErrorHandler extends DownloadErrorHandler {

	private static final long RETRY_MAX_TIME = 30000;
	private static final String TAG = BBCiPlayerRadioDownloadErrorHandler.class.getCanonicalName();
	protected final RetryHandler mRetryHandler;

	public BBCiPlayerRadioDownloadErrorHandler(
			DownloadQueueController queueController, DownloadTaskController taskController) {
		super(queueController, taskController);
		mRetryHandler = new DefaultRetryHandler(RETRY_MAX_TIME);
	}
	
	@Override
	public DownloadError getError(Download download, DownloadAsset asset, DownloadError.Stage stage, Exception exception) {
		DownloadError ret = DownloadError.UNKNOWN;
		if((stage == DownloadError.Stage.SOURCE_CONNECT || stage == DownloadError.Stage.SOURCE_READ) && exception instanceof IOException ){
            int retryCount = getDownloadRetryCount(download);
            Log.d(TAG, "retryCount: " + retryCount);
            // Counts 0, 1 and 2 give a recoverable error; once three handled errors have raised
            // the count to 3, the next connection failure is unrecoverable and is no longer passed
            // to the retry handler.
            if(retryCount > 2){
            	ret = new DownloadError(DownloadError.Type.SOURCE_CONNECTION, DownloadError.Severity.UNRECOVERABLE);
            }else{
            	ret = new DownloadError(DownloadError.Type.SOURCE_CONNECTION, DownloadError.Severity.RECOVERABLE);
            }
		}
		return ret;
	}

	@Override
	public void handleError(Download download, DownloadAsset asset, DownloadError error)
		throws InterruptedException {
		
		switch(error.getType()) {
		case SOURCE_CONNECTION:
			if(error.getSeverity() == DownloadError.Severity.RECOVERABLE) {
				mRetryHandler.handleError(download, asset, error);
				// Runs only after the retry handler has returned, so downloading restarts once the
				// retry handler has dealt with the error.
				getTaskController().start();
			}
			break;
		default:
			break;
		}
		// Runs for every error type and severity, not just recoverable connection errors, so any
		// handled error moves the download closer to the unrecoverable limit.
		incrementDownloadRetryCount(download);
	}
	
	@Override
	public void resolveError(Download download, DownloadAsset asset, DownloadError error) {
		
		switch(error.getType()){
		case SOURCE_CONNECTION:
			mRetryHandler.resolveError(download, asset, error);
			break;
		default:
			break;
		}
		// Clearing the count after each resolved error means a later failure is counted from the
		// start again rather than inheriting earlier retries.
		resolveDownloadMetadata(download);
	}
	
    /**
     * @param download
     * @return Current retry count for a download that has failed
     */
    private int getDownloadRetryCount(Download download){
        Metadata  metadata = download.getMetadata();
        return getMetaDataRetryCount(metadata);
    }
    
    /**
     * Subroutine to extract retry count for download's metadata.
     * @param metadata
     * @return Current retry count that is part of the metadata of the download
     */
    private int getMetaDataRetryCount(Metadata metadata){
    	// The same key is written by incrementDownloadRetryCount and cleared by
    	// resolveDownloadMetadata; all three must agree on it.
    	return metadata.getInteger("error_retry_count");
    }

    /**
     * Increments the retry count of the download by one
     * @param download
     */
    private void incrementDownloadRetryCount(Download download){
        Metadata metadata = download.getMetadata();
        int downloadRetryCount = getMetaDataRetryCount(metadata);
        downloadRetryCount++;
        metadata.set("error_retry_count", downloadRetryCount);
    }
    
    /**
     * Resolve metadata of the download that has been resolved
     * @param download
     */
    private void resolveDownloadMetadata(Download download){
    	Metadata metadata = download.getMetadata();
        // Remove the retry count for this download as it's resolved
        metadata.set("error_retry_count", null);
    }
}
