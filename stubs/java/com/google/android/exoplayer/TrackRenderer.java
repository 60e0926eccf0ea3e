// Stand-in for ExoPlayer r1's TrackRenderer (r1 is not served): a renderer the stand-in player
// holds without rendering.
package com.google.android.exoplayer;

/**
 * Declares no methods here, unlike ExoPlayer's TrackRenderer, whose subclasses implement preparing
 * and rendering.
 */
public abstract class TrackRenderer {
}
