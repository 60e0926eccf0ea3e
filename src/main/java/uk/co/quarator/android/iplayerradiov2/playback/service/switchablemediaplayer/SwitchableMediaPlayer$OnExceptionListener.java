/*
 * Callback that receives a playable id together with the exception reported for it.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.switchablemediaplayer;

public interface SwitchableMediaPlayer$OnExceptionListener {
    void onException(String id, Exception e);
}
