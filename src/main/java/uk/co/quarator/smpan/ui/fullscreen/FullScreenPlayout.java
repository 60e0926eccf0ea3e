/*
 * Binds a FullScreenView to the shared player for one full-screen session. Construction runs the
 * mode's enter step and attaches the playout windows to the container. It also registers listeners
 * so that a seek start, playback completion or a controller exit closes the view, and an audio
 * status records that video is not playing. The activity forwards back, stop and destroy events
 * here. Back runs the mode's exit, stop suspends video, and destroy lets the mode react,
 * unregisters the listeners and deactivates the controller.
 */
package uk.co.quarator.smpan.ui.fullscreen;

import android.view.ViewGroup;

import uk.co.quarator.smpan.PlayerListener;
import uk.co.quarator.smpan.SmpPlayer;
import uk.co.quarator.smpan.player.media.PlaybackModeChange;
import uk.co.quarator.smpan.ui.playoutwindow.PlayoutWindowView;

public class FullScreenPlayout {
    private final SmpPlayer player;
    private FullScreenView view;
    private ModeBehaviour mode;
    /**
     * Starts true and is only ever set to false, by the audio status listener. Once audio has been
     * reported, onStop no longer suspends, and the mode's exit and onPlayingChanged receive false.
     */
    private boolean playingVideo = true;
    private PlayerListener.PlayerEvents.CompletionListener surfaceListener;
    private final ViewGroup container;
    private final PlayoutWindowView.Component[] playoutWindows;
    private PlayerListener.PlayerEvents.SeekingListener playerStateListener;
    private PlayerListener.StatusListener audioListener;
    private FullScreenListener listener;

    public FullScreenPlayout(ModeBehaviour.Mode mode, SmpPlayer player, FullScreenView view, ViewGroup container, PlayoutWindowView.Component... playoutWindows) {
        this.mode = mode.createBehaviour();
        this.player = player;
        this.view = view;
        this.container = container;
        this.playoutWindows = playoutWindows;
        attachListeners();
    }

    private void attachListeners() {
        // With no player the view closes at once and nothing is registered; the null check in
        // onDestroy then skips all cleanup.
        if (player == null) {
            view.finish();
            return;
        }

        mode.enter(player, view);

        playerStateListener = new PlayerListener.PlayerEvents.SeekingListener() {
            @Override
            public void onSeekStarted() {
                view.finish();
            }
        };
        player.addSeekingListener(playerStateListener);
        surfaceListener = new PlayerListener.PlayerEvents.CompletionListener() {
            @Override
            public void onCompleted() {
                view.finish();
            }
        };
        player.addCompletionListener(surfaceListener);

        addPlayoutWindows();

        audioListener = new PlayerListener.StatusListener() {
            @Override
            public void onStatusChanged(PlaybackModeChange statusChange) {
                if (statusChange.getMediaType() == PlaybackModeChange.MediaType.AUDIO) {
                    playingVideo = false;
                }
            }
        };
        player.addStatusListener(audioListener);

        listener = new FullScreenListener() {
            @Override
            public void onEnter() {

            }

            @Override
            public void onExit() {
                view.finish();
            }
        };
        player.getFullScreenController().addListener(listener);
    }

    private void addPlayoutWindows() {
        player.getPlayoutWindowController().attach(container, playoutWindows);
    }

    public void onBackPressed() {
        mode.exit(player, view, playingVideo);
    }

    public void onStop() {
        if (playingVideo) {
            player.suspend();
        }
    }

    public void onDestroy() {
        if (player != null) {
            // Gives the mode a last look at the playback state; FullScreenOnly pauses here if
            // video was still playing.
            mode.onPlayingChanged(player, playingVideo);
            player.removeCompletionListener(surfaceListener);
            player.removeSeekingListener(playerStateListener);
            player.removeStatusListener(audioListener);
            // The listener is removed before deactivate, so the deactivate call below does not
            // come back into this session's onExit and call finish again.
            player.getFullScreenController().removeListener(listener);
            player.getFullScreenController().deactivate();

        }
    }
}
