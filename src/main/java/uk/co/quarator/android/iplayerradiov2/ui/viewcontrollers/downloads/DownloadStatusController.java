/*
 * Shows the state of one download, chosen with setDownloadId, on a DownloadView: completed,
 * downloading, queued with progress, failed or downloadable, plus the storage-full and failure
 * states that come from download events. State is read from DownloadServices queries each time
 * rather than kept here, and a PlayableCheck decides whether a completed download has expired.
 * When showDetail is false, the button area is hidden and status is not computed on bind or on an
 * id change, though the progress and show methods still update the view. View updates check
 * hasView first, while setDownloadId still records the id without a view.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.downloads;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadEvent;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadQueueItem;
import uk.co.quarator.android.iplayerradiov2.downloads.model.DownloadItemReader;
import uk.co.quarator.android.iplayerradiov2.modelServices.downloads.DownloadServices;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.download.DownloadView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.util.Logger;

public final class DownloadStatusController extends BaseViewController
{
    /**
     * Asked only about completed downloads; true makes them show as downloadable again.
     */
    public interface PlayableCheck
    {
        boolean isExpired(String id);
    }

    private static final String TAG = "c";
    
    /**
     * When false, bindView hides the button area, and neither bindView nor setDownloadId calls
     * updateStatus.
     */
    private final boolean showDetail;
    /**
     * Null until setDownloadId; refresh and bindView test it before any status work, and
     * findQueuedDownload calls equals on it.
     */
    private String downloadId = null;
    
    private final DownloadServices downloadServices;
    private final PlayableCheck playableCheck;
    
    
    public DownloadStatusController(DownloadServices downloadServices, PlayableCheck playableCheck,
                                    boolean showDetail)
    {
        this.downloadServices = downloadServices;
        this.playableCheck = playableCheck;
        this.showDetail = showDetail;
    }
    
    public void onDownloadEvent(final DownloadEvent event)
    {
        if (hasView())
        {
            showErrorState(event);
        } 
    }

    private void showErrorState(DownloadEvent event)
    {
        switch (event.getReason())
        { 
            case STORAGE_FULL:
                ((DownloadView) getView()).showStorageFull();
                break;
            case SPECIFICATION_FAILURE:
                ((DownloadView) getView()).showQueued();
                break;
            default:
                ((DownloadView) getView()).showFailed();
                break;    
        }
    }

    @Override
    public void onViewInflated(Object view)
    {
        bindView((DownloadView) view);
    }
    
    public void bindView(DownloadView view)
    {
        super.onViewInflated(view);
        if (showDetail)
        {
            view.showButtonArea();            
            if (hasDownloadId())
                updateStatus();
        }
        else
        {
            view.hideButtonArea();
        }
    }

    private boolean hasDownloadId()
    {
        return this.downloadId != null;
    }

    /**
     * Only queued downloads are refreshed, through the same path updateStatus uses for them, so
     * other states keep whatever was last shown.
     */
    public void refresh()
    {
        if (hasView() && hasDownloadId() && downloadServices.isQueued(downloadId))
            updateQueuedStatus();
    }

    /**
     * Matches all entries with this id; stream downloads report progress through the reader's
     * stream details instead of the item itself. Progress arrives as a percentage; the view takes
     * a fraction.
     */
    public void updateProgress()
    {
        // With no entry matching downloadId, the view's progress is left unchanged.
        if (hasView())
        {
            for (DownloadQueueItem download : downloadServices.getAllDownloads())
            {
                if (download.getItemId().equals(downloadId))
                {
                    if (download.hasMediaStream())
                    {
                        DownloadItemReader reader = new DownloadItemReader(download);
                        ((DownloadView) getView()).setDownloadProgress(reader.getStreamDetails().getPercent() / 100f);
                    }
                    else {
                        ((DownloadView) getView()).setDownloadProgress(download.getProgress() / 100f);
                    }
                }
            }

        }
    }

    public void showCompletedCheck()
    {
        if (hasView())
            ((DownloadView) getView()).showDownloaded();
    }

    /**
     * Takes a fraction directly, unlike updateProgress, which divides a percentage by 100.
     */
    public void setProgress(float progress)
    {
        if (hasView())
            ((DownloadView) getView()).setDownloadProgress(progress);
    }

    public void showDownloading()
    {
        if (hasView())
            ((DownloadView) getView()).showDownloading();
    }

    public void showIdle()
    {
        if (hasView())
            ((DownloadView) getView()).showDownloadable();
    }

    /**
     * The id is stored even without a view, so the next bindView can show its status.
     */
    public void setDownloadId(String downloadId)
    {
        this.downloadId = downloadId;
        if (hasView() && showDetail)
            updateStatus();
    }

    /**
     * Precedence is completed, downloading, queued, failed, then idle; a completed, expired item
     * shows idle.
     */
    private void updateStatus()
    {
        boolean isCompleted = downloadServices.hasCompleted(downloadId);
        boolean isQueued = downloadServices.isQueued(downloadId);
        boolean isDownloading = downloadServices.isDownloading(downloadId);
        boolean isFailed = downloadServices.isFailed(downloadId);
        
        if (isCompleted)
        {
            if (playableCheck.isExpired(downloadId)) 
            {
                ((DownloadView) getView()).showDownloadable();
            } 
            else
            {
                ((DownloadView) getView()).showDownloaded();
            }
        }
        else if (isDownloading)
        {
            ((DownloadView) getView()).showDownloading();
        }
        else if (isQueued)
        {
            updateQueuedStatus();
        }
        else if (isFailed)
        {
            ((DownloadView) getView()).showFailed();
        }
        else 
        {
            ((DownloadView) getView()).showDownloadable();
        }
    }

    private void updateQueuedStatus()
    {
        List<DownloadQueueItem> allDownloads = downloadServices.getAllDownloads();
        findQueuedDownload(allDownloads);           
    }

    /**
     * Only the first item, in getAllDownloads order, that the services report as queued is
     * examined. If that item is this download, the view gets its progress as a fraction, so a
     * stream at 45 percent sets 0.45; if it is another item, this one shows queued. This is
     * reached only when downloadId is queued, so finding no queued item is logged before falling
     * back to queued.
     */
    private void findQueuedDownload(List<DownloadQueueItem> allDownloads)
    {
        boolean foundDownload = false;
        for (DownloadQueueItem item : allDownloads)
        {
            if (downloadServices.isQueued(item.getItemId()))
            {
                foundDownload = true;
                if (downloadId.equals(item.getItemId()))
                {
                    if (item.hasMediaStream())
                    {
                        final DownloadItemReader reader = new DownloadItemReader(item);
                        ((DownloadView) getView()).setDownloadProgress(reader.getStreamDetails().getPercent() / 100f);
                    } else {
                        ((DownloadView) getView()).setDownloadProgress(item.getProgress() / 100f);
                        
                    }
                }
                else
                {
                    ((DownloadView) getView()).showQueued();
                }
                // Stopping at the first queued item means later queued items never affect the
                // view.
                break;
            }
        }
        if (!foundDownload)
        {
            Logger.warn(TAG, "Could not find a queued download, even though can only get here if current download is queued");
            ((DownloadView) getView()).showQueued();
        }
    }
}
