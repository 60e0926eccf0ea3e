// Stand-in for ExoPlayer r1's extractor.ExtractorSampleSource (r1 is not served).
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;

public final class ExtractorSampleSource implements SampleSource {
    /**
     * Ignores its arguments and reads nothing, unlike ExoPlayer's source, which extracts samples
     * from the media at uri.
     */
    public ExtractorSampleSource(Uri uri, DataSource dataSource, DefaultAllocator allocator, int requestedBufferSize) {
    }
}
