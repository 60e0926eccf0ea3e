// Stand-in for ExoPlayer r1's upstream.FileDataSource (r1 is not served): reads a local file.
package com.google.android.exoplayer.upstream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

public final class FileDataSource implements DataSource {
    public FileDataSource(DefaultBandwidthMeter bandwidthMeter) {
    }

    @Override
    public InputStream open(String url) throws IOException {
        return new FileInputStream(url.startsWith("file:") ? URI.create(url).getPath() : url);
    }
}
