// Stand-in for ExoPlayer r1's ExoPlaybackException (r1 is not served).
package com.google.android.exoplayer;

public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(String message) {
        super(message);
    }
}
