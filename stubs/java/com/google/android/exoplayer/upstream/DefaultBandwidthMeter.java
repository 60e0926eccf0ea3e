// Stand-in for ExoPlayer r1's upstream.DefaultBandwidthMeter (r1 is not served).
package com.google.android.exoplayer.upstream;

public final class DefaultBandwidthMeter {
}
