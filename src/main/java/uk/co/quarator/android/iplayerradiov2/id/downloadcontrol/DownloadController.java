package uk.co.quarator.android.iplayerradiov2.id.downloadcontrol;

import uk.co.quarator.android.iplayerradiov2.id.items.DownloadItem;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;

/**
 * Describes functionality offered by an object able to add, remove and manage downloads.
 */
public interface DownloadController extends Availability, Startable {

    /**
     * Reloads the state of every known download.
     */
    public void refreshAll();

    public void addProgramme(ProgrammeId programmeId);

    public void addById(String id, String tlec);

    public void addTlec(TlecId tlecId);

    public void addItem(DownloadItem itemToAdd);

    /**
     * The hours value only has meaning when auto download is enabled.
     */
    public void setAutoDownload(boolean autoDownloadedEnabled, int hours);

    public abstract void clearAll();

    public void removeProgramme(ProgrammeId programmeId);

    public void removeById(String id, String tlec);

    public void removeTlec(TlecId tlecId);

    public void removeItem(DownloadItem item);

    /**
     * The meaning of both arguments depends on the implementation.
     */
    public void setDownloadQuality(boolean b, int queue);

    /**
     * Applies only to downloads that previously failed.
     */
    public abstract void retryFailed();

    /**
     * Stops the pending downloads, unlike clearAll, which empties the whole list.
     */
    public abstract void cancelAll();
    
}
