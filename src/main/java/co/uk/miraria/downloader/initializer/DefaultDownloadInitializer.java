package co.uk.miraria.downloader.initializer;

import android.text.TextUtils;
import android.util.Log;

import co.uk.miraria.downloader.Download;
import co.uk.miraria.downloader.DownloadAsset;
import co.uk.miraria.downloader.data.DownloadAssetData;
import co.uk.miraria.downloader.data.DownloadData;
import co.uk.miraria.downloader.error.DownloadError;
import co.uk.miraria.downloader.log.LogHelper;
import co.uk.miraria.downloader.state.DownloadState;
import co.uk.miraria.downloader.target.DownloadTarget;

/**
 * Brings stored download and asset data in line with what the target actually holds:
 * initializeDownload copies length and path from the target, and sanitizeDownload repairs states
 * that cannot persist across a restart.
 */
public class DefaultDownloadInitializer implements DownloadInitializer
{
    public static final String TAG = "DefaultDownloadSanitizer";

    @Override
    public boolean initializeDownload(DownloadData download, DownloadTarget downloadTarget)
    {
        boolean initialized = false;

        // Every asset is visited even after one has changed, so the flag tells whether anything at
        // all was updated, not which asset.
        for (int i = 0; i < download.getAssetCount(); i++)
        {
            DownloadAssetData asset = download.getAsset(i);

            // Update current bytes
            long currentBytes = downloadTarget.getLength(download, asset);
            // Only a real difference sets the flag, so a second call with an unchanged target
            // returns false.
            if (currentBytes != asset.getCurrentBytes())
            {
                asset.setCurrentBytes(currentBytes);
                initialized = true;
            }

            // Update file
            String file = downloadTarget.getPath(download, asset);
            // TextUtils.equals treats two nulls as equal, so an asset with no path and a target
            // with no path count as unchanged.
            if (!TextUtils.equals(file, asset.getFile()))
            {
                asset.setFile(file);
                initialized = true;
            }
        }

        return initialized;
    }

    @Override
    public boolean sanitizeDownload(DownloadData download, DownloadTarget downloadTarget)
    {
        boolean changed = false;

        // Verify that each of the download assets have a valid state
        for (int i = 0; i < download.getAssetCount(); i++)
        {
            DownloadAssetData asset = download.getAsset(i);
            DownloadState state = asset.getState();
            DownloadError error = asset.getError();
            long currentBytes = asset.getCurrentBytes();
            long contentLength = asset.getContentLength();

            // Transient states cannot survive a restart, because nothing is running yet, so they
            // are folded into STOPPED, COMPLETED or left alone as ERROR.
            switch (state)
            {
                case START_PENDING:
                case STARTED:
                case STOP_PENDING:
                case REMOVE_PENDING:
                case REMOVED:
                    // Assets should not be in this state
                    logDownloadAsset(download, asset, "download asset has inconsistent state, resetting to stopped");
                    asset.setState(DownloadState.STOPPED);
                    changed = true;
                    break;

                case COMPLETED:
                    // Assets that are completed, but are smaller than their content length, need to be downloaded again
                    if (isContentLengthValid(contentLength) && currentBytes < contentLength)
                    {
                        logDownloadAsset(download, asset, "download asset was completed, but changed its size, resetting to stopped");
                        asset.setState(DownloadState.STOPPED);
                        changed = true;
                    }
                    break;

                case STOPPED:
                    // Assets that are stopped, but are at the correct size, need to be completed
                    // or if the target indicates that this asset is finalized, but we lost the ContentLength attribute, set to complete
                    if (isContentLengthValid(contentLength) && currentBytes == contentLength)
                    {
                        logDownloadAsset(download, asset, "download asset is complete, setting to completed");
                        asset.setState(DownloadState.COMPLETED);
                        changed = true;
                    }
                    else
                        if (downloadTarget.isFinalized(download, asset))
                        {
                            logDownloadAsset(download, asset, "download asset is complete, setting to completed");
                            asset.setState(DownloadState.COMPLETED);
                            // The length from the target replaces the stored content length, so
                            // the COMPLETED check at line 78 passes on the next sanitize.
                            contentLength = downloadTarget.getLength(download, asset);
                            asset.setContentLength(contentLength);
                            changed = true;
                        }
                    break;

                case ERROR:
                    // The error is read without a null check, so an asset in ERROR is expected to
                    // carry an error; any severity other than RECOVERABLE leaves it in ERROR.
                    DownloadError.Severity severity = error.getSeverity();
                    // Recoverable errors should place the asset into a stopped state
                    if (severity == DownloadError.Severity.RECOVERABLE)
                    {
                        logDownloadAsset(download, asset, "download asset encountered a recoverable error, resetting to stopped");
                        asset.setState(DownloadState.STOPPED);
                        changed = true;
                    }
                    break;
            }
        }

        // This starts as true, so a download with no assets counts as complete and is moved to
        // COMPLETED if it is not already in ERROR.
        boolean complete = true;

        // Loop over the assets again after they have been modified, and check to see if the entire download is completed
        for (int i = 0; i < download.getAssetCount(); i++)
        {
            DownloadAssetData asset = download.getAsset(i);
            if (asset.getState() != DownloadState.COMPLETED)
                complete = false;
        }

        // The download state is judged only after the asset loop, so it sees the asset states as
        // corrected above.
        DownloadState state = download.getState();
        DownloadError error = download.getError();

        // Verify that the download has a valid state
        switch (state)
        {
            case START_PENDING:
            case STARTED:
            case STOP_PENDING:
            case REMOVE_PENDING:
            case REMOVED:
            case STOPPED:
                // If all the assets have been completed, change the download to completed
                if (complete)
                {
                    logDownload(download, "download is complete, setting to complete");
                    download.setState(DownloadState.COMPLETED);
                    changed = true;
                }
                else
                    // The download should NOT be in this state
                    if (state != DownloadState.STOPPED)
                    {
                        logDownload(download, "download has inconsistent state, resetting to stopped");
                        download.setState(DownloadState.STOPPED);
                        changed = true;
                    }
                break;

            case COMPLETED:
                // If all the assets have not been completed, revert the download to stopped
                if (!complete)
                {
                    logDownload(download, "download is incomplete, setting to stopped");
                    download.setState(DownloadState.STOPPED);
                    changed = true;
                }
                break;

            case ERROR:
                DownloadError.Severity severity = error.getSeverity();
                // If the download has a recoverable error place the download in stopped
                if (severity == DownloadError.Severity.RECOVERABLE)
                {
                    logDownload(download, "download encountered a recoverable error, resetting to stopped");
                    download.setState(DownloadState.STOPPED);
                    changed = true;
                }
                break;
        }

        return changed;
    }

    private boolean isContentLengthValid(long contentLength)
    {
        // Both extremes of long are treated as "no length known"; every other value, zero and
        // negatives included, counts as valid.
        return contentLength != Long.MAX_VALUE && contentLength != Long.MIN_VALUE;
    }

    private void logDownload(Download download, String description)
    {
        if (LogHelper.isLoggable(Log.INFO))
            Log.i(TAG, description + " : " + download.getMediaId());
    }

    private void logDownloadAsset(Download download, DownloadAsset downloadAsset, String description)
    {
        if (LogHelper.isLoggable(Log.INFO))
            Log.i(TAG, description + " : " + download.getMediaId() + ":" + downloadAsset.getUrl());
    }
}
