// Stand-in for ExoPlayer r1's upstream.UriDataSource (r1 is not served): local files through the
// file source, everything else over HTTP.
package com.google.android.exoplayer.upstream;

import java.io.IOException;
import java.io.InputStream;

public class UriDataSource implements DataSource {
    private final FileDataSource fileDataSource;
    private final HttpDataSource httpDataSource;

    public UriDataSource(FileDataSource fileDataSource, HttpDataSource httpDataSource) {
        this.fileDataSource = fileDataSource;
        this.httpDataSource = httpDataSource;
    }

    @Override
    public InputStream open(String url) throws IOException {
        if (url.startsWith("file:") || url.startsWith("/")) {
            return fileDataSource.open(url);
        }
        return httpDataSource.open(url);
    }
}
