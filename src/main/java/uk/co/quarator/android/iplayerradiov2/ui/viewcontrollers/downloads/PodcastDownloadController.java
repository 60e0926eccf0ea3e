/*
 * Drives a podcast episode's download button view through a shared DownloadStatusController. The
 * constructor builds that controller with downloads always enabled and an expiry check that is
 * always false. bindView wires the view's three taps to messages on the bus, and setEpisode sets
 * the id whose events count. Each onDownload callback forwards to the status controller only when
 * its id matches the current episode, so events for other downloads are dropped.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.downloads;

import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadEvent;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;
import uk.co.quarator.android.iplayerradiov2.modelServices.downloads.DownloadServices;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.DownloadsSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.TapListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.download.DownloadView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

public final class PodcastDownloadController extends BaseViewController {

    private final MessageHandler messageBus;
    private final DownloadStatusController downloadStatus;

    private PodcastEpisode episode;

    public PodcastDownloadController(final Dependencies dependencies, final MessageHandler messageHandler) {
        this.messageBus = messageHandler;
        DownloadServices downloadServices = dependencies.getModelServices().getDownloadServices();

        // Podcast episodes never report expired, whatever the id.
        DownloadStatusController.PlayableCheck playableCheck = new DownloadStatusController.PlayableCheck() {
            @Override
            public boolean isExpired(String downloadId) {
                return false;
            }
        };
        // The third argument is fixed at true here, while the programme controller passes its
        // downloads feature switch in the same position.
        downloadStatus = new DownloadStatusController(downloadServices, playableCheck, true);
    }

    @Override
    public void onViewInflated(Object view) {
        bindView((DownloadView) view);
    }

    public void bindView(DownloadView view) {
        // Registers the view with the base class first, so later setEpisode calls see it through
        // hasView and getView.
        super.onViewInflated(view);

        // Every bind starts from the queued state; the status controller bound below can then move
        // the view to the real download state.
        view.showQueued();
        // A bind before setEpisode leaves the size unset; setEpisode fills it in once a view
        // exists.
        if (episode != null) {
            view.setDownloadSize(episode.getFileSize());
        }

        downloadStatus.bindView(view);

        // Download taps post a DeleteEpisodeMsg with the episode held at tap time, which is null
        // if setEpisode has not run.
        view.setDownloadClickedListener(new TapListener() {
            @Override
            public void onTap() {
                messageBus.handle(new DeleteEpisodeMsg(episode));
            }
        });

        view.setGoToDownloadsPageClickedListener(new TapListener() {
            @Override
            public void onTap() {
                messageBus.handle(new DownloadsSelectedMsg());
            }
        });

        // Reads the episode's id at tap time, so setEpisode must have run before this tap can
        // fire.
        view.setDeleteDownloadClickedListener(new TapListener() {
            @Override
            public void onTap() {
                messageBus.handle(new DownloadIdMsg(episode.getId()));
            }
        });
    }

    public void setEpisode(PodcastEpisode episode) {
        this.episode = episode;
        String id = episode.getId();
        // With no view yet only the episode and id are stored; bindView later sets the size from
        // the stored episode.
        if (hasView()) {
            ((DownloadView) getView()).setDownloadSize(episode.getFileSize());
        }

        downloadStatus.setDownloadId(id);
    }

    public void onDownloadStarted(String podcastId) {
        if (isCurrentEpisode(podcastId)) {
            downloadStatus.showDownloading();
        }
    }

    public void onDownloadProgress(String podcastId, float progress) {
        if (isCurrentEpisode(podcastId)) {
            downloadStatus.setProgress(progress);
        }
    }

    public void onDownloadCompleted(String podcastId) {
        if (isCurrentEpisode(podcastId)) {
            downloadStatus.showCompletedCheck();
        }
    }

    public void onDownloadStatusChanged(String podcastId, DownloadEvent event) {
        if (isCurrentEpisode(podcastId)) {
            downloadStatus.onDownloadEvent(event);
        }
    }

    public void onDownloadAdded(String podcastId) {
        if (isCurrentEpisode(podcastId)) {
            downloadStatus.refresh();
        }
    }

    public void onDownloadStopped(String podcastId) {
        if (isCurrentEpisode(podcastId)) {
            downloadStatus.updateProgress();
        }
    }

    public void onDownloadDeleted(String podcastId) {
        if (isCurrentEpisode(podcastId)) {
            downloadStatus.showIdle();
        }
    }

    /**
     * Null-safe on the episode but not on podcastId, so a null id throws. The match is exact and
     * case-sensitive: an episode with id "p1" matches "p1" only.
     */
    private boolean isCurrentEpisode(String podcastId) {
        return episode != null && podcastId.equals(episode.getId());
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        downloadStatus.onViewDestroyed();
    }

    /**
     * Carries the episode a download tap refers to; the field is null when the tap comes before
     * any episode is set.
     */
    public static class DeleteEpisodeMsg extends BaseMessage {

        private PodcastEpisode episode;

        public DeleteEpisodeMsg(final PodcastEpisode episode) {
            this.episode = episode;
        }

        public PodcastEpisode getEpisode() {
            return episode;
        }
    }

    public static final String TAG = "uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.g.k";
}
