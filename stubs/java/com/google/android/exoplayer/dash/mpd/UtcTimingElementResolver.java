// Stand-in for ExoPlayer r1's dash.mpd.UtcTimingElementResolver (r1 is not served): resolves
// the direct and http-iso schemes to the server's clock offset, answering on the main looper.
package com.google.android.exoplayer.dash.mpd;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.upstream.UriDataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.OffsetDateTime;

public final class UtcTimingElementResolver {

    public interface UtcTimingCallback {
        void onTimestampResolved(UtcTimingElement utcTiming, long elapsedRealtimeOffset);

        void onTimestampError(UtcTimingElement utcTiming, IOException e);
    }

    private UtcTimingElementResolver() {
    }

    public static void resolveTimingElement(final UriDataSource uriDataSource, final UtcTimingElement timingElement,
                                            final long timingElementElapsedRealtime, final UtcTimingCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String time;
                    if (timingElement.schemeIdUri.contains(":direct:")) {
                        time = timingElement.value;
                    } else if (timingElement.schemeIdUri.contains(":http-iso:")) {
                        time = read(uriDataSource.open(timingElement.value)).trim();
                    } else {
                        // Every other scheme is reported through onTimestampError here, while
                        // ExoPlayer's resolver also accepts the http-xsdate schemes.
                        throw new IOException("Unsupported UTC timing scheme " + timingElement.schemeIdUri);
                    }
                    final long offset = OffsetDateTime.parse(time).toInstant().toEpochMilli() - timingElementElapsedRealtime;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onTimestampResolved(timingElement, offset);
                        }
                    });
                } catch (final IOException | RuntimeException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onTimestampError(timingElement, e instanceof IOException ? (IOException) e : new IOException(e));
                        }
                    });
                }
            }
        }, "UtcTimingElementResolver").start();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
