/*
 * Builds the app's DownloadManager through DownloadManagerBuilder and supplies a task factory that
 * creates URL-resolution tasks for programmes. BBCiPlayerRadioApp calls it inside its lazy
 * provider, passing AppSettings as the SettingsReader. The same settings object goes both to the
 * builder and to every task the factory creates.
 */
package uk.co.quarator.android.iplayerradiov2.application;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadManager;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadManagerBuilder;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadManagerImpl;
import uk.co.quarator.android.iplayerradiov2.downloads.model.DownloadUrlResult;
import uk.co.quarator.android.iplayerradiov2.downloads.model.ProgrammeTaskFactory;
import uk.co.quarator.android.iplayerradiov2.mediaselection.BitrateProvider;
import uk.co.quarator.android.iplayerradiov2.mediaselection.MediaLoader;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.modelServices.BasicProgrammeServicesImpl;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.downloadrequests.ProgrammeDownloadUrlTask;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public final class DownloadManagerFactory {

    /**
     * Package-private entry point. The image-size source and bitrate provider go straight to the
     * builder, while the URL loader, programme services and task queue go into the task factory.
     */
    static DownloadManager createDownloadManager(Context applicationContext,MediaLoader urlProvider,SettingsReader downloadSettings,
                                                 BasicProgrammeServicesImpl easyProgrammeServices, FeedManager feedManager,
                                                 TaskQueue eventLogger, DownloadManagerImpl.ImageSizeSource podcastImageSizeProvider,
                                                 BitrateProvider bitrateProvider){

        return DownloadManagerBuilder.create(applicationContext, feedManager,
                                                new ProgrammeDownloadTaskFactory(urlProvider, downloadSettings, easyProgrammeServices, eventLogger),
                                                podcastImageSizeProvider, bitrateProvider, downloadSettings);
    }


    /**
     * Holds the shared dependencies and creates a fresh ProgrammeDownloadUrlTask for each
     * programme the download manager asks for.
     */
    private static class ProgrammeDownloadTaskFactory implements ProgrammeTaskFactory{

        private final MediaLoader urlProvider;
        private SettingsReader downloadSettings;
        private final BasicProgrammeServicesImpl programmeServices;
        private final TaskQueue taskQueue;

        public ProgrammeDownloadTaskFactory(MediaLoader urlProvider, SettingsReader downloadSettings,
                                            BasicProgrammeServicesImpl programmeServices, TaskQueue taskQueue) {

            this.urlProvider = urlProvider;
            this.downloadSettings = downloadSettings;
            this.programmeServices = programmeServices;
            this.taskQueue = taskQueue;
        }

        @Override
        public ServiceTask<DownloadUrlResult> createTask(ProgrammeId programme) {
            // Each call returns a new task, but every task shares the same loader, services, queue
            // and settings.
            return new ProgrammeDownloadUrlTask(programme, urlProvider, programmeServices, taskQueue, downloadSettings);
        }
    }
}
