/*
 * Stops media in a fixed order: it stops all playback and clears its notification, then stops the
 * cast controller, then calls retryFailed on the download manager.
 */
package uk.co.quarator.android.iplayerradiov2.application.msi;

import uk.co.quarator.android.iplayerradiov2.application.cast.CastController;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadManager;
import uk.co.quarator.android.iplayerradiov2.playback.service.PlaybackManager;

public class StopPlaybackAction implements MsiAction {
    private PlaybackManager playbackManager;
    private CastController sessionState;
    private DownloadManager downloadManager;


    public StopPlaybackAction(PlaybackManager playbackManager,
                              CastController sessionState,
                              DownloadManager downloadManager) {
        this.playbackManager = playbackManager;
        this.sessionState = sessionState;
        this.downloadManager = downloadManager;
    }

    @Override
    public void perform() {
        // The calls run directly one after another, so an exception from one step skips the steps
        // after it.
        playbackManager.stopAllMediaAndClearNotification();
        sessionState.stop();
        downloadManager.retryFailed();
    }
}
