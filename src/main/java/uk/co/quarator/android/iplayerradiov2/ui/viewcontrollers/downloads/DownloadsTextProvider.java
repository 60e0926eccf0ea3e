/*
 * Supplies the download cell binder's strings and resource ids from Android resources. The methods
 * that return String resolve a string resource through Resources, and progressText, pairText,
 * countText and actionBarMetadata pass their arguments as format arguments. The int methods return
 * resource identifiers as they are, with nothing resolved here.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.downloads;

import android.content.res.Resources;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.DownloadCellBinder;

public class DownloadsTextProvider implements DownloadCellBinder.DownloadStrings
{
    private final Resources resources;

    public DownloadsTextProvider(Resources resources)
    {
        this.resources = resources;
    }

    @Override
    public String failedOverlayText()
    {
        return resources.getString(R.string.download_image_text_failed);
    }

    @Override
    public int downloadType()
    {
        return R.string.added;
    }

    @Override
    public String completedText()
    {
        return resources.getString(R.string.download_expired);
    }

    @Override
    public String queuedText()
    {
        return resources.getString(R.string.download_image_text_queued);
    }

    @Override
    public String progressText(int progress)
    {
        return resources.getString(R.string.percentage, progress);
    }

    @Override
    public String pairText(int days, int hours)
    {
        // days and hours are passed in that order, so the string's format arguments must take days
        // first.
        return resources.getString(R.string.download_time_left, days, hours);
    }

    @Override
    public String countText(int days)
    {
        return resources.getString(R.string.download_days_left, days);
    }

    @Override
    public int downloadingIconRes()
    {
        return R.string.az;
    }
    
    @Override    
    public int downloadIconRes()
    {
        return R.id.action_bar_remove_button;
    }

    @Override
    public int failedIconRes()
    {
        return R.id.action_bar_retry_button;
    }

    @Override
    public int completedIconRes()
    {
        return R.string.last_chance;
    }

    @Override
    public String expiryText()
    {
        return resources.getString(R.string.downloads_play_queue_context_label);
    }

    @Override
    public String subtitleText()
    {
        return resources.getString(R.string.failed_to_load_retry);
    }

    @Override
    public String placeholderText()
    {
        return resources.getString(R.string.remove);
    }

    @Override
    public String actionBarMetadata(String currentDiskUsage)
    {
        return resources.getString(R.string.downloads_page_item_size, currentDiskUsage);
    }


}
