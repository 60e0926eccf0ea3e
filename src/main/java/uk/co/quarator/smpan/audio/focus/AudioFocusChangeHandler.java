/*
 * Turns Android audio focus change codes into FocusCallbacks calls. It forwards focus requests and
 * abandons to an AudioFocusSystem, passing itself as the listener so the system sends later
 * changes back here.
 */
package uk.co.quarator.smpan.audio.focus;

import android.media.AudioManager;

class AudioFocusChangeHandler implements AudioManager.OnAudioFocusChangeListener {
    private final AudioFocusSystem focusRequester;
    private FocusCallbacks callback;

    AudioFocusChangeHandler(AudioFocusSystem focusRequester) {
        this.focusRequester = focusRequester;
    }

    /**
     * Must be called before any focus change arrives, because onAudioFocusChange calls the
     * callback without a null check.
     */
    void setCallback(AudioFocusManager callback) {
        this.callback = callback;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Any other focus code, such as a transient gain, is ignored.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                callback.onFocusGained();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                callback.onFocusLostPermanently();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                callback.onFocusLostTransiently();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                callback.onFocusDucked();
                break;
        }
    }

    void requestFocus() {
        focusRequester.requestFocus(this);
    }

    void abandonFocus() {
        focusRequester.abandonFocus(this);
    }
}
