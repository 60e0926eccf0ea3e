/*
 * A BroadcastReceiver that forwards the becoming-noisy action as one callback to the listener
 * given at construction. It only hears broadcasts once its owner registers it for that action.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Tells its listener when audio is about to become noisy, for example when headphones are
 * unplugged.
 */
public final class NoisyAudioStreamReceiver extends BroadcastReceiver {

    public interface OnAudioNoisyListener {
        void onAudioNoisy();
    }

    /**
     * Must be non-null, because onReceive calls it without a check.
     */
    private final OnAudioNoisyListener listener;

    public NoisyAudioStreamReceiver(OnAudioNoisyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action that reaches this receiver does nothing.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            listener.onAudioNoisy();
        }
    }
}
