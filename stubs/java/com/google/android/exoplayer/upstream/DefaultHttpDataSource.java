// Stand-in for ExoPlayer r1's upstream.DefaultHttpDataSource (r1 is not served).
package com.google.android.exoplayer.upstream;

public class DefaultHttpDataSource extends HttpDataSource {
    /**
     * Accepts any Object where ExoPlayer takes a Predicate<String>.
     */
    public DefaultHttpDataSource(String userAgent, Object contentTypePredicate) {
        super(userAgent, contentTypePredicate, null);
    }

    public DefaultHttpDataSource(String userAgent, Object contentTypePredicate, DefaultBandwidthMeter bandwidthMeter) {
        super(userAgent, contentTypePredicate, bandwidthMeter);
    }
}
