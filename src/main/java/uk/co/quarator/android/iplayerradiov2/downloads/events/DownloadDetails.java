/*
 * Read-only view of a download: its status, creation date and key.
 */
package uk.co.quarator.android.iplayerradiov2.downloads.events;

import java.util.Date;

public interface DownloadDetails {

    DownloadQueueItem.DownloadStatus getStatus();

    Date getCreatedDate();

    String getKey();

}
