// Stand-in for ExoPlayer r1's upstream.DefaultUriDataSource (r1 is not served).
package com.google.android.exoplayer.upstream;

import android.content.Context;

public class DefaultUriDataSource extends UriDataSource {
    public DefaultUriDataSource(Context context, String userAgent) {
        this(context, null, userAgent);
    }

    /**
     * context and transferListener are ignored, and only file and HTTP urls are served, unlike
     * ExoPlayer's source, which also opens asset and content URIs.
     */
    public DefaultUriDataSource(Context context, Object transferListener, String userAgent) {
        super(new FileDataSource(null), new DefaultHttpDataSource(userAgent, null));
    }
}
