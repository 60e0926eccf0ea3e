/*
 * Creates a player for a local file URL by opening the URI's path as a stream and giving the
 * player its file descriptor. I/O failures are turned into PlayerException.
 */
package uk.co.quarator.android.player.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;

import java.io.FileInputStream;
import java.io.IOException;

import uk.co.quarator.android.media.MediaPlayerApi;

public class FilePlayerProvider implements PlayerProvider {
    @Override
    public MediaPlayerApi getMediaPlayer(Context context, String resource) throws PlayerException {
        try {
            return createPlayer(context, resource);
        } catch (IOException e) {
            throw new PlayerException(e);
        }
    }

    private MediaPlayerApi createPlayer(Context context, String resource) throws IOException {
        MediaPlayer player = new MediaPlayer();
        // Keeps the CPU awake while playing, which needs the WAKE_LOCK permission.
        player.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        FileInputStream fis = null;
        try {
            Uri uri = Uri.parse(resource);
            fis = new FileInputStream(uri.getPath());
            player.setDataSource(fis.getFD());
        } catch (IOException e) {
            // Release the half-built player before rethrowing so that its native resources are not
            // held.
            player.release();
            throw e;
        } finally {
            // The stream is closed once setDataSource has taken the descriptor, on success and on
            // failure alike.
            closeQuietly(fis);
        }
        return new MediaPlayerWrapper(player);
    }

    private void closeQuietly(FileInputStream fis) {
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
            }
        }
    }
}
