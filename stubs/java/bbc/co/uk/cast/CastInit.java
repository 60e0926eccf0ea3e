package bbc.co.uk.cast;

import android.content.Context;

/**
 * Stand-in for the cast library's start-up call, outside code that can't be had. The cast
 * framework and its devices are not rebuilt: the companion library's stand-in is made by the app's
 * cast controller itself and needs no start-up, so there is nothing to set up here.
 */
public final class CastInit {

    private CastInit() {
    }

    public static void init(Context context) {
    }
}
