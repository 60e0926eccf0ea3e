/*
 * Builds a player for a network stream by handing the URL string straight to MediaPlayer. A
 * partial wake lock is held during playback, and I/O errors are wrapped in PlayerException.
 */
package uk.co.quarator.android.player.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.PowerManager;

import java.io.IOException;

import uk.co.quarator.android.media.MediaPlayerApi;

public class StreamPlayerProvider implements PlayerProvider {
    @Override
    public MediaPlayerApi getMediaPlayer(Context context, String mediaUrl) throws PlayerException {
        try {
            return new MediaPlayerWrapper(createMediaPlayer(context, mediaUrl));
        } catch (IOException e) {
            throw new PlayerException(e);
        }
    }

    private MediaPlayer createMediaPlayer(Context context, String mediaUrl) throws IOException {
        MediaPlayer player = new MediaPlayer();
        player.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        player.setDataSource(mediaUrl);
        // The player is returned unprepared, so the caller must prepare it before starting.
        return player;
    }

}
