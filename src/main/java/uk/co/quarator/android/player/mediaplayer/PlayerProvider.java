/*
 * Strategy for building a MediaPlayerApi for a resource string, failing with PlayerException.
 */
package uk.co.quarator.android.player.mediaplayer;

import android.content.Context;

import uk.co.quarator.android.media.MediaPlayerApi;

public interface PlayerProvider {
    MediaPlayerApi getMediaPlayer(Context context, String resource) throws PlayerException;
}
