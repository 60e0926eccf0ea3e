/*
 * Contract for requesting and abandoning audio focus for a listener, each returning whether it was
 * granted.
 */
package uk.co.quarator.smpan.audio.focus;

import android.media.AudioManager;

public interface AudioFocusSystem {
    boolean requestFocus(AudioManager.OnAudioFocusChangeListener focusChangeHandler);

    boolean abandonFocus(AudioManager.OnAudioFocusChangeListener focusChangeHandler);
}
