/*
 * Builds playback trackers: a plain clock that works out the playhead from the last known position
 * plus the wall-clock time since start, and a live subclass that on each fresh start also pushes
 * the player's timestamp and may begin an ESS lookup. The lookup runs one blocking HTTP GET on a
 * new thread, turns the answer into a Lookup, and posts it to a Handler on the looper that called
 * start. Every lookup a tracker starts reports to the same MediaEventListener. The lookups counter
 * ties each result to its start, so only the newest result releases deferred plays.
 */
package uk.co.quarator.echo.factory;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import uk.co.quarator.echo.Media;
import uk.co.quarator.echo.enums.EssError;
import uk.co.quarator.echo.interfaces.MediaEventListener;
import uk.co.quarator.echo.interfaces.PlaybackTracker;
import uk.co.quarator.echo.interfaces.PlayerDelegate;

/**
 * Creates the playback tracker for a media item: a playhead clock, and for live media one that also
 * reports the live timestamp and, when enabled, looks the service up in the enrichment service (ESS).
 */
public class TrackerFactory {

    /**
     * Returns a new clock stopped at position 0; time counts only after start.
     */
    public PlaybackTracker createTracker(PlayerDelegate playerDelegate, Media media, MediaEventListener listener) {
        return new PlayheadTracker();
    }

    public PlaybackTracker createLiveTracker(PlayerDelegate playerDelegate, Media media, String essUrl, MediaEventListener listener,
                                             boolean essHttpsEnabled, boolean useEss) {
        return new LiveTracker(playerDelegate, media, essUrl, listener, essHttpsEnabled, useEss);
    }

    /**
     * The position is the last one given, plus the time since start() while started.
     */
    static class PlayheadTracker implements PlaybackTracker {
        /**
         * position is the playhead in milliseconds at the last stop or update. startedAt is the
         * wall-clock time that position is counted from, and -1 means stopped.
         */
        private long position = 0;
        private long startedAt = -1;

        @Override
        public synchronized void start() {
            // A second start while running is ignored, so the clock is not reset and no elapsed
            // time is lost.
            if (startedAt < 0) {
                startedAt = System.currentTimeMillis();
            }
        }

        @Override
        public synchronized void stop() {
            // Folds the running time into position before clearing startedAt; doing it in the
            // other order would drop that time. For example, position 5000 started at 10000 and
            // stopped at 12000 stores 7000.
            position = getPosition();
            startedAt = -1;
        }

        @Override
        public synchronized long getPosition() {
            return startedAt < 0 ? position : position + System.currentTimeMillis() - startedAt;
        }

        @Override
        public synchronized void updatePosition(long position) {
            this.position = position;
            // While running, the elapsed count restarts from now so old run time is not added to
            // the new position. Updating to 20000 at time 15000 and reading at 16000 gives 21000.
            if (startedAt >= 0) {
                startedAt = System.currentTimeMillis();
            }
        }

        /**
         * LiveTracker uses this to tell a fresh start from a repeated one.
         */
        synchronized boolean isStarted() {
            return startedAt >= 0;
        }
    }

    /**
     * On each start from stopped reports the player's live timestamp and, with ESS in use, asks
     * the service at essUrl about the media's service on a background thread, and reports the
     * outcome on the starting thread's looper. A 200 answer's string fields become metadata, marked
     * "ess_enriched"; any other answer is an ESS error. Plays after a pause are deferred while ESS
     * is in use, and sent once the latest lookup has been reported.
     */
    static class LiveTracker extends PlayheadTracker {
        private final PlayerDelegate playerDelegate;
        private final Media media;
        private final String essUrl;
        private final MediaEventListener listener;
        private final boolean https;
        private final boolean useEss;
        /**
         * Counts the lookups started. It is volatile so the looper thread running the posted check
         * sees the latest value written by start.
         */
        private volatile int lookups = 0;

        LiveTracker(PlayerDelegate playerDelegate, Media media, String essUrl, MediaEventListener listener, boolean https, boolean useEss) {
            this.playerDelegate = playerDelegate;
            this.media = media;
            this.essUrl = essUrl;
            this.listener = listener;
            this.https = https;
            this.useEss = useEss;
            // Sets the media's defer flag to match useEss, so only a tracker that will run
            // lookups, and thus call flushPendingMetadata, holds plays back.
            media.setDeferPlay(useEss);
        }

        @Override
        public void start() {
            // Returning early on a running clock stops repeated starts from pushing the timestamp
            // again or starting a second lookup.
            if (isStarted()) {
                return;
            }
            super.start();
            // With no player delegate no live timestamp is sent, but the clock and any lookup
            // still start.
            if (playerDelegate != null) {
                listener.setLiveTimestamp(playerDelegate.getTimestamp());
            }
            if (useEss) {
                // Numbers this lookup. For example, start, stop, start gives lookups 1 and 2; when
                // lookup 1's result arrives after that, it is reported but no longer flushes.
                final int lookup = ++lookups;
                // Uses the main looper when start runs on a thread without a looper, so the
                // listener is always called on a looper thread and never on the network thread.
                final Handler caller = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
                // The HTTP call blocks, so it runs on its own named thread instead of the
                // caller's.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Lookup result = lookUp();
                        caller.post(new Runnable() {
                            @Override
                            public void run() {
                                // Every result is reported, even one from an older lookup, before
                                // the check for the newest.
                                result.report(listener);
                                // only the latest lookup releases a deferred play
                                if (lookup == lookups) {
                                    listener.flushPendingMetadata();
                                }
                            }
                        });
                    }
                }, "EchoEssLookup").start();
            }
        }

        /**
         * The outcome of one lookup: the enrichment metadata, or the error.
         */
        private static final class Lookup {
            /**
             * Exactly one side is filled: metadata on success, otherwise error. status is set only
             * for STATUS_CODE and stays null for the other errors.
             */
            HashMap<String, String> metadata;
            EssError error;
            String status;

            void report(MediaEventListener listener) {
                // onMetadata comes before onEssResult(true), and onEssError before
                // onEssResult(false), so the listener already has the data or the error when it
                // hears the outcome.
                if (metadata != null) {
                    listener.onMetadata(metadata);
                    listener.onEssResult(true);
                } else {
                    listener.onEssError(error, status);
                    listener.onEssResult(false);
                }
            }
        }

        private Lookup lookUp() {
            Lookup result = new Lookup();
            HttpURLConnection connection = null;
            try {
                // essUrl holds the host and path without a scheme, and the https flag chooses the
                // scheme. The service id is percent-encoded with Uri.encode before it becomes the
                // service_id query value.
                String url = (https ? "https://" : "http://") + essUrl + "?service_id=" + Uri.encode(media.getServiceId());
                connection = (HttpURLConnection) new URL(url).openConnection();
                // getResponseCode makes the request, so a failure to connect throws IOException
                // here and ends as CONNECTION.
                int status = connection.getResponseCode();
                // Any status other than 200, including 204 or 301, becomes STATUS_CODE with the
                // number as text. The early return still runs the finally block, which
                // disconnects.
                if (status != HttpURLConnection.HTTP_OK) {
                    result.error = EssError.STATUS_CODE;
                    result.status = Integer.toString(status);
                    return result;
                }
                // A body that is not a JSON object throws JSONException and ends as RESPONSE.
                JSONObject answer = new JSONObject(read(connection.getInputStream()));
                HashMap<String, String> metadata = new HashMap<String, String>();
                for (Iterator<String> keys = answer.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Only string values are kept. For {"a":"x","b":2,"c":{}} the metadata gets
                    // just a=x, plus the marker added below.
                    if (answer.get(key) instanceof String) {
                        metadata.put(key, answer.getString(key));
                    }
                }
                // Added after the copy, so it replaces any "ess_enriched" key in the answer.
                metadata.put("ess_enriched", "true");
                result.metadata = metadata;
            } catch (IOException e) {
                result.error = EssError.CONNECTION;
            } catch (JSONException e) {
                result.error = EssError.RESPONSE;
            } finally {
                // connection is still null when the URL is malformed or openConnection fails; both
                // throw IOException and end as CONNECTION.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return result;
        }

        private static String read(InputStream in) throws IOException {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 at end of stream, which ends the loop. The bytes are decoded as
                // UTF-8 only once all are in, so no multi-byte character is split at a buffer
                // edge.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                // Closing in finally releases the stream even when a read fails; the IOException
                // still reaches lookUp.
                in.close();
            }
        }
    }
}
