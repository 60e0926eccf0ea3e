// Stand-in for ExoPlayer r1's util.ManifestFetcher (r1 is not served): fetches and parses a
// manifest on a background thread and answers on the given looper.
package com.google.android.exoplayer.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultHttpDataSource;

import java.io.IOException;
import java.io.InputStream;

public final class ManifestFetcher<T> {

    public interface Parser<T> {
        T parse(String connectionUrl, InputStream inputStream) throws IOException;
    }

    /**
     * Callers implement the pair they use: the single-load pair, or the pair that carries the
     * content id.
     */
    public interface ManifestCallback<T> {
        default void onSingleManifest(T manifest) {
        }

        default void onSingleManifestError(IOException e) {
        }

        default void onManifest(String contentId, T manifest) {
        }

        default void onManifestError(String contentId, IOException e) {
        }
    }

    private final String manifestUrl;
    private final String contentId;
    private final DataSource dataSource;
    private final Parser<T> parser;
    private volatile long manifestLoadCompleteTimestamp;

    public ManifestFetcher(String manifestUrl, DataSource dataSource, Parser<T> parser) {
        this.manifestUrl = manifestUrl;
        this.contentId = null;
        this.dataSource = dataSource;
        this.parser = parser;
    }

    public ManifestFetcher(Parser<T> parser, String contentId, String manifestUrl, String userAgent) {
        this.manifestUrl = manifestUrl;
        this.contentId = contentId;
        this.dataSource = new DefaultHttpDataSource(userAgent, null);
        this.parser = parser;
    }

    public void singleLoad(Looper callbackLooper, final ManifestCallback<T> callback) {
        final Handler handler = new Handler(callbackLooper);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final T manifest;
                    // Opens by URL string, whereas ExoPlayer's DataSource opens a DataSpec and
                    // reads into caller buffers.
                    try (InputStream in = dataSource.open(manifestUrl)) {
                        manifest = parser.parse(manifestUrl, in);
                    }
                    manifestLoadCompleteTimestamp = SystemClock.elapsedRealtime();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Both callback pairs are called, the single-load pair first, with the
                            // same manifest; ExoPlayer's fetcher calls only one such pair.
                            callback.onSingleManifest(manifest);
                            callback.onManifest(contentId, manifest);
                        }
                    });
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSingleManifestError(e);
                            callback.onManifestError(contentId, e);
                        }
                    });
                }
            }
        }, "ManifestFetcher").start();
    }

    public long getManifestLoadCompleteTimestamp() {
        return manifestLoadCompleteTimestamp;
    }
}
