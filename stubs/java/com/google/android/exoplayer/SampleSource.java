// Stand-in for ExoPlayer r1's SampleSource (r1 is not served): where a renderer reads samples.
package com.google.android.exoplayer;

/**
 * Declares no methods here, unlike ExoPlayer's SampleSource, through which renderers read samples.
 */
public interface SampleSource {
}
