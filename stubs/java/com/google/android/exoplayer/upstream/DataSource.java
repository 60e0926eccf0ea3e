// Stand-in for ExoPlayer r1's upstream.DataSource (r1 is not served): opens a stream on a url.
package com.google.android.exoplayer.upstream;

import java.io.IOException;
import java.io.InputStream;

public interface DataSource {
    /**
     * Takes a url and returns a stream here, unlike ExoPlayer's DataSource, which opens a DataSpec
     * and is then read and closed through its own methods.
     */
    InputStream open(String url) throws IOException;
}
