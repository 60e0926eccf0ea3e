// Stand-in for ExoPlayer r1's SingleSampleSource (r1 is not served): one whole-file sample.
package com.google.android.exoplayer;

import android.net.Uri;

import com.google.android.exoplayer.upstream.DataSource;

public final class SingleSampleSource implements SampleSource {
    /**
     * The arguments are ignored here, so nothing is loaded, unlike ExoPlayer's source, which loads
     * the file at uri as one sample.
     */
    public SingleSampleSource(Uri uri, DataSource dataSource, MediaFormat format) {
    }
}
