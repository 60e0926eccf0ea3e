/*
 * Reports the music stream's current and maximum volume from the wrapped AudioManager. Both
 * queries use STREAM_MUSIC, and no volume is changed.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal;

import android.media.AudioManager;

import uk.co.quarator.android.iplayerradiov2.modelServices.AudioVolumeManager;

final class StreamVolumeManager implements AudioVolumeManager {

    private AudioManager audioManager;

    public StreamVolumeManager(final AudioManager audioManager) {
        this.audioManager = audioManager;
    }

    @Override
    public int getMusicStreamVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public int getMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }
}
