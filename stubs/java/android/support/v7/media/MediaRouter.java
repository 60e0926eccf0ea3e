/*
 * A lazily made singleton that only stores the session it is handed; unlike the support library's
 * router, it offers no routes, callbacks or selection.
 */
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;

/**
 * Stand-in for the support library's MediaRouter (mediarouter-v7, not served). Routes come from
 * route providers, such as the cast SDK's, and no such provider is on this host: the router knows
 * no route. It holds the media session that the app hands it for remote playback.
 */
public final class MediaRouter {
    private static MediaRouter instance;

    private MediaSessionCompat mediaSession;

    private MediaRouter() {
    }

    /**
     * The context is ignored: the support library throws on a null context and on a call off the
     * main thread, and both pass here.
     */
    public static synchronized MediaRouter getInstance(Context context) {
        if (instance == null) {
            instance = new MediaRouter();
        }
        return instance;
    }

    public void setMediaSessionCompat(MediaSessionCompat mediaSession) {
        this.mediaSession = mediaSession;
    }

    /**
     * A destination that media can be routed to.
     */
    public static final class RouteInfo {
        private final String id;
        private final Bundle extras;

        RouteInfo(String id, Bundle extras) {
            this.id = id;
            this.extras = extras;
        }

        public String getId() {
            return id;
        }

        public Bundle getExtras() {
            return extras;
        }
    }
}
