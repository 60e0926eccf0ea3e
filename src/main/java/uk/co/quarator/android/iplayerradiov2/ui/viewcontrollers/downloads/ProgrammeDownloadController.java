/*
 * Drives a programme's download button view. The constructor builds a DownloadStatusController
 * whose expiry check looks up a completed on-demand download for the id, and whose enabled flag
 * comes from the downloads feature switch. setProgramme and bindView choose between the queued
 * state with an estimated size and a hidden button area. Taps post download, delete or
 * go-to-downloads messages. Download callbacks reach the status controller only when their id
 * matches the current programme's id string.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.downloads;

import uk.co.quarator.android.iplayerradiov2.application.SettingsReader;
import uk.co.quarator.android.iplayerradiov2.mediaselection.Bitrate;
import uk.co.quarator.android.iplayerradiov2.mediaselection.BitrateProvider;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadEvent;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadQueueItem;
import uk.co.quarator.android.iplayerradiov2.downloads.model.DownloadItemReader;
import uk.co.quarator.android.iplayerradiov2.downloads.ui.FileSizeEstimator;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.modelServices.downloads.DownloadServices;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.DownloadsSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.TapListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.download.DownloadView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.FeatureSwitches;

public final class ProgrammeDownloadController extends BaseViewController {

    private final MessageHandler messageBus;
    private final BitrateProvider sizeCalculator;
    private final SettingsReader appContext;
    private final FeatureSwitches settings;
    private final DownloadServices downloadServices;
    private final DownloadStatusController downloadStatus;

    private Programme programme;

    public ProgrammeDownloadController(final Dependencies dependencies, final MessageHandler messageHandler, final BitrateProvider bitrateProvider) {
        sizeCalculator = bitrateProvider;

        this.settings = dependencies.getNavigationTarget();
        this.messageBus = messageHandler;
        this.appContext = dependencies.getSettings();
        this.downloadServices = dependencies.getModelServices().getDownloadServices();

        // An id with no completed download counts as not expired, so only finished downloads can
        // report expiry.
        DownloadStatusController.PlayableCheck playableCheck = new DownloadStatusController.PlayableCheck() {
            @Override
            public boolean isExpired(String programmeId) {
                DownloadItemReader reader = downloadServices.getCompletedOnDemandDownloadFor(programmeId);
                if(reader != null){
                    return reader.isExpired();
                }
                return false;
            }
        };

        // This is the same switch updateDownloadState reads, so turning it off both hides the
        // buttons and configures the status controller as disabled.
        downloadStatus = new DownloadStatusController(downloadServices, playableCheck, settings.isDownloadsEnabled());
    }

    @Override
    public void onViewInflated(Object view) {
        bindView((DownloadView) view);
    }

    public void bindView(DownloadView view) {
        // Must run before updateDownloadState below, which reads the view through getView.
        super.onViewInflated(view);

        view.setDownloadClickedListener(new TapListener() {
            @Override
            public void onTap() {
                // Posts the programme held at tap time, which is null if none has been set.
                messageBus.handle(new DownloadProgrammeMsg(programme));
            }
        });

        view.setGoToDownloadsPageClickedListener(new TapListener() {
            @Override
            public void onTap() {
                messageBus.handle(new DownloadsSelectedMsg());
            }
        });

        view.setDeleteDownloadClickedListener(new TapListener() {
            @Override
            public void onTap() {
                messageBus.handle(new DeleteDownloadMsg(programme));
            }
        });

        // A programme set before the view existed is applied here; a bind with no programme leaves
        // the view as inflated.
        if (hasProgramme()) {
            updateDownloadState(programme);
        }

        // Bound after the state update, so setDownloadId has already run whenever a programme is
        // present.
        downloadStatus.bindView(view);
    }

    private boolean hasProgramme() {
        return programme != null;
    }

    public void setProgramme(Programme programme) {
        // updateDownloadState casts getView straight away, so this expects a view to be bound
        // already.
        this.programme = programme;
        updateDownloadState(programme);
    }

    private void updateDownloadState(Programme programme) {
        // Both conditions are needed for the queued state. In any other case there is nothing to
        // download, and the button area is hidden.
        if (settings.isDownloadsEnabled() && programme.isDownloadable()) {
            ((DownloadView) getView()).showQueued();
            updateDownloadSize(programme);
            // The status controller tracks the download by the id's string form, the same form
            // isCurrentProgramme compares against.
            downloadStatus.setDownloadId(programme.getId().stringValue());
        } else {
            ((DownloadView) getView()).hideButtonArea();
        }
    }

    private void updateDownloadSize(Programme programme) {
        // The estimate uses the bitrate chosen for the current settings and the play version's
        // duration; onDownloadProgress later overwrites it with the queue item's reported size.
        Bitrate expectedBitrate = sizeCalculator.bitrateFor(appContext.getSettings());
        long fileSize = FileSizeEstimator.estimateFileSize(programme.getPlayVersionDuration(), expectedBitrate);
        ((DownloadView) getView()).setDownloadSize(fileSize);
    }

    public void onDownloadProgress(DownloadQueueItem queueItem, float progress) {
        // Needs both a matching id and a bound view, because the size is written straight to the
        // view.
        if (isCurrentProgramme(queueItem.getProgrammeId()) && hasView()) {
            downloadStatus.setProgress(progress);
            ((DownloadView) getView()).setDownloadSize(queueItem.getSize());
        }
    }

    public void onDownloadCompleted(String programmeId) {
        if (isCurrentProgramme(programmeId)) {
            downloadStatus.showCompletedCheck();
        }
    }

    public void onDownloadStatusChanged(String programmeId, DownloadEvent event) {
        if (isCurrentProgramme(programmeId)) {
            downloadStatus.onDownloadEvent(event);
        }
    }

    public void onDownloadAdded(String programmeId) {
        if (isCurrentProgramme(programmeId)) {
            downloadStatus.refresh();
        }
    }

    public void onDownloadStopped(String programmeId) {
        if (isCurrentProgramme(programmeId)) {
            downloadStatus.updateProgress();
        }
    }

    public void onDownloadStarted(String programmeId) {
        if (isCurrentProgramme(programmeId)) {
            downloadStatus.showDownloading();
        }
    }

    public void onDownloadDeleted(String programmeId) {
        if (isCurrentProgramme(programmeId)) {
            downloadStatus.showIdle();
        }
    }

    private boolean isCurrentProgramme(String programmeId) {
        // Each null in the chain gives false instead of throwing. A match needs equal strings:
        // "b01" matches only a programme whose id string is "b01".
        return programmeId != null
                && this.programme != null
                && this.programme.getId() != null
                && programmeId.equals(this.programme.getId().stringValue());
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        downloadStatus.onViewDestroyed();
    }

    /**
     * Carries the programme for a download request; the field is final, so it cannot change after
     * the message is posted.
     */
    public static class DownloadProgrammeMsg extends BaseMessage {

        private final Programme programme;

        public DownloadProgrammeMsg(final Programme programme) {
            this.programme = programme;
        }

        public Programme getProgramme() {
            return programme;
        }
    }

    /**
     * Carries the programme whose download the delete tap refers to.
     */
    public static class DeleteDownloadMsg extends BaseMessage {

        private Programme programme;

        public DeleteDownloadMsg(final Programme programme) {
            this.programme = programme;
        }

        public Programme getProgramme() {
            return programme;
        }
    }

    public static final String TAG = "uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.g.j";
}
