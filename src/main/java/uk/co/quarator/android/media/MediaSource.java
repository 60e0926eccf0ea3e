/*
 * Describes one playable item by its id, live flag and URL, and hands out media players for it
 * through a PlayerProvider. When no provider is given, one is chosen from the URL: file URLs get a
 * provider that opens the local file, and all other protocols get a streaming one.
 */
package uk.co.quarator.android.media;

import android.content.Context;

import java.net.URL;

import uk.co.quarator.android.player.mediaplayer.FilePlayerProvider;
import uk.co.quarator.android.player.mediaplayer.PlayerException;
import uk.co.quarator.android.player.mediaplayer.PlayerProvider;
import uk.co.quarator.android.player.mediaplayer.StreamPlayerProvider;

public class MediaSource {

    private final PlayerProvider mMediaPlayerProvider;
    private boolean mIsLive;
    private String mId;
    private URL mUrl;

    /**
     * Compares the protocol exactly against "file"; any other value, such as http, falls through
     * to streaming.
     */
    private static PlayerProvider getAppropriateMediaPlayerType(URL url) {
        if (url.getProtocol().equals("file")) {
            return new FilePlayerProvider();
        }
        return new StreamPlayerProvider();
    }

    /**
     * The url must not be null here, because its protocol is read before any player exists.
     */
    public MediaSource(boolean isLive, String id, URL url) {
        this(isLive, id, url, getAppropriateMediaPlayerType(url));
    }

    public MediaSource(boolean isLive, String id, URL url, PlayerProvider mediaPlayerProvider) {
        this.mIsLive = isLive;
        this.mId = id;
        this.mUrl = url;
        this.mMediaPlayerProvider = mediaPlayerProvider;
    }

    public MediaPlayerApi getMediaPlayer(Context context) throws PlayerException {
        return mMediaPlayerProvider.getMediaPlayer(context, getUrlAsString());
    }

    private String getUrlAsString() {
        return (mUrl == null ? null : mUrl.toExternalForm());
    }

    public boolean isLive() {
        return mIsLive;
    }

    public String getId() {
        return mId;
    }

    public URL getUrl() {
        return mUrl;
    }

}
