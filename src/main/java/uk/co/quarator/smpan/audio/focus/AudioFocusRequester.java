/*
 * Implements AudioFocusSystem on Android's AudioManager. It requests full, long-term focus on the
 * music stream and turns the platform result codes into booleans that are true only when the
 * request or abandon was granted.
 */
package uk.co.quarator.smpan.audio.focus;

import android.media.AudioManager;

public final class AudioFocusRequester implements AudioFocusSystem {
    private final AudioManager audioManager;

    public AudioFocusRequester(AudioManager audioManager) {
        this.audioManager = audioManager;
    }

    @Override
    public boolean requestFocus(AudioManager.OnAudioFocusChangeListener focusChangeHandler) {
        return audioManager.requestAudioFocus(focusChangeHandler, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager
                .AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public boolean abandonFocus(AudioManager.OnAudioFocusChangeListener focusChangeHandler) {
        return audioManager.abandonAudioFocus(focusChangeHandler) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }
}
