/*
 * Supplies the task that resolves a programme id to the metadata and address ProgrammeDownload
 * stores.
 */
package uk.co.quarator.android.iplayerradiov2.downloads.model;

import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;

public interface ProgrammeTaskFactory {
    ServiceTask<DownloadUrlResult> createTask(ProgrammeId programmeId);
}
