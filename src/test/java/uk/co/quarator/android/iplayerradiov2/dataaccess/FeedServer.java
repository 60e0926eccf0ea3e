/*
 * Wraps OkHttp's MockWebServer with a dispatcher that looks up a Reply by request path, so tests
 * register replies by URL and may replace them between requests. The dispatcher runs on the
 * server's own threads, which is why the replies sit in a concurrent map and the recorded headers
 * in a copy-on-write list that tests read from their own thread. start binds on the loopback
 * address, and stop must follow to free the port.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Headers;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import uk.co.quarator.android.iplayerradio.R;

/**
 * Test helper: serves canned responses by path on this machine, at the port of the app's root
 * directory (R.string.rootDir), and records the headers of every request it gets.
 */
final class FeedServer {

    /** One canned answer; a 304 is sent instead while the request's If-None-Match equals etag. */
    static final class Reply {
        final int status;
        final String body;
        /**
         * A null cacheControl sends no Cache-Control header.
         */
        final String cacheControl;
        /**
         * A null etag sends no ETag header and never produces a 304.
         */
        final String etag;

        Reply(int status, String body, String cacheControl, String etag) {
            this.status = status;
            this.body = body;
            this.cacheControl = cacheControl;
            this.etag = etag;
        }
    }

    private final MockWebServer server = new MockWebServer();
    private final String rootDir;
    private final Map<String, Reply> replies = new ConcurrentHashMap<String, Reply>();
    /**
     * The request headers are kept in arrival order, including requests answered with 404.
     */
    final List<Headers> requests = new CopyOnWriteArrayList<Headers>();

    private FeedServer(Context context) throws IOException {
        rootDir = context.getString(R.string.rootDir);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request.getHeaders());
                return answer(request);
            }
        });
        // Only the port is taken from the root directory, so URLs the app builds from it reach
        // this loopback server.
        server.start(InetAddress.getLoopbackAddress(), Uri.parse(rootDir).getPort());
    }

    static FeedServer start(Context context) throws IOException {
        return new FeedServer(context);
    }

    /** The URL of a path below the root directory. */
    String url(String path) {
        // This is plain concatenation, so the path must begin with a slash, as in /feed.
        return rootDir + path;
    }

    /** Serves the reply at the given URL of this server. */
    void reply(String url, Reply reply) {
        // Only the path is kept, so host and query are ignored when matching, and a later reply
        // for the same path replaces the earlier one.
        replies.put(Uri.parse(url).getPath(), reply);
    }

    void stop() throws IOException {
        server.shutdown();
    }

    static String resource(String name) throws IOException {
        // The relative name resolves against this class's package. A missing resource yields null,
        // and readAllBytes then throws NullPointerException.
        try (InputStream in = FeedServer.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private MockResponse answer(RecordedRequest request) {
        // The query string is stripped before lookup, matching how reply stores keys.
        Reply reply = replies.get(Uri.parse(request.getPath()).getPath());
        if (reply == null) {
            // An unregistered path gets a 404 with no body.
            return new MockResponse().setResponseCode(404);
        }
        MockResponse response = new MockResponse().setResponseCode(reply.status);
        if (reply.cacheControl != null) {
            response.setHeader("Cache-Control", reply.cacheControl);
        }
        if (reply.etag != null) {
            response.setHeader("ETag", reply.etag);
            // The ETag header stays on the 304 response too. The comparison is an exact string
            // match, quotes included, so any other validator text gets the full 200 reply.
            if (reply.etag.equals(request.getHeader("If-None-Match"))) {
                return response.setResponseCode(304);
            }
        }
        return response.setBody(reply.body);
    }
}
