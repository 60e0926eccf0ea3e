/*
 * Refuses every request for a media player: create ignores its arguments and always throws
 * DRMAgentException with DRMError.NOT_SUPPORTED.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer;

import android.content.Context;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer;

import java.net.URI;

/**
 * Stand-in for the agent's native media player, which runs on the device side and is not rebuilt
 * here: asking for one fails as an unsupported feature.
 */
public final class MediaPlayerFactory {

    private MediaPlayerFactory() {
    }

    /**
     * Never returns, not even null, so callers must handle the exception on every call.
     */
    public static MediaPlayer create(Context context, URI playbackUri, DRMContentImpl content) {
        throw new DRMAgentException("The native media player is not available", DRMError.NOT_SUPPORTED);
    }
}
