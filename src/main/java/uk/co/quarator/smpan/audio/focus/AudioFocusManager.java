/*
 * Keeps a player's audio focus in step with playback and reacts to focus changes. Entering playing
 * requests focus, and leaving it abandons focus unless the loss was transient. Each loss pauses or
 * ducks the player and records its kind in pendingFocusLoss. onFocusGained reads that value to
 * choose between restoring volume, resuming or doing nothing, then clears it.
 */
package uk.co.quarator.smpan.audio.focus;

import uk.co.quarator.smpan.SmpPlayer;
import uk.co.quarator.smpan.PlayerListener;
import uk.co.quarator.smpan.audio.AudioLevels;

public final class AudioFocusManager implements FocusCallbacks {
    private final AudioLevels audioLevels;
    private final SmpPlayer player;

    enum FocusLossType {
        PERMANENT, TRANSIENT, DUCKED;
    }

    /**
     * Null means no loss is pending. Only the latest loss is kept, so a duck followed by a
     * transient loss resumes playback on gain without restoring the volume.
     */
    private FocusLossType pendingFocusLoss = null;
    private AudioFocusChangeHandler focusChangeHandler;

    public AudioFocusManager(AudioFocusSystem focusRequester, SmpPlayer player, AudioLevels audioLevels) {
        this.player = player;
        this.audioLevels = audioLevels;
        focusChangeHandler = new AudioFocusChangeHandler(focusRequester);
        focusChangeHandler.setCallback(this);
        observePlayer(player);
    }

    private void observePlayer(SmpPlayer player) {
        player.addPlayingListener(new PlayerListener.PlayerEvents.PlayingListener() {
            @Override
            public void playing() {
                focusChangeHandler.requestFocus();
            }

            @Override
            public void leavingPlaying() {
                // Focus stays held during a transient-loss pause so that the listener can still
                // receive the later gain that resumes playback. Abandoning focus here would
                // unregister the listener.
                if (pendingFocusLoss != FocusLossType.TRANSIENT) {
                    focusChangeHandler.abandonFocus();
                }
            }
        });
    }

    @Override
    public void onFocusGained() {
        if (pendingFocusLoss != null) {
            switch (pendingFocusLoss) {
                case DUCKED:
                    restoreVolume();
                    break;
                case TRANSIENT:
                    resumePlayer();
                    break;
                // A permanent loss never resumes playback by itself.
                case PERMANENT:
                    doNothing();
                    break;
            }
            pendingFocusLoss = null;
        }
    }

    @Override
    public void onFocusLostPermanently() {
        pendingFocusLoss = FocusLossType.PERMANENT;
        player.pause();
    }

    private void resumePlayer() {
        player.play();
    }

    @Override
    public void onFocusLostTransiently() {
        pendingFocusLoss = FocusLossType.TRANSIENT;
        player.pause();
    }

    private void restoreVolume() {
        player.setVolume(audioLevels.getVolume());
    }

    @Override
    public void onFocusDucked() {
        pendingFocusLoss = FocusLossType.DUCKED;
        player.setVolume(audioLevels.getDuckVolume());
    }

    private void doNothing() {

    }
}
