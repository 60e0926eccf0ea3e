/*
 * A MediaPlayer that can also be told about system audio focus changes.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service;

public interface AudioFocusMediaPlayer extends MediaPlayer
{
    void onAudioFocusChange(int focusChange);
}
