/*
 * Starts a loopback HTTP server with one path per scenario, sends requests through the shared
 * RequestManager, and checks what the listener records for each request id. setUp builds and
 * starts the server, then initializes the manager, fetches it with getInstance and registers the
 * listener; tearDown unregisters the listener and stops the server. Most tests call run, which
 * submits a GET and polls for that id's outcome. Each outcome string holds both how the request
 * ended and its body, so a single assertEquals checks both.
 */
package com.cytavex.tools.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import ch.boye.httpclientandroidlib.Header;

import com.cytavex.tools.requests.handlers.DefaultRequestSettingsHandler;
import com.cytavex.tools.requests.handlers.RequestErrors;
import com.cytavex.tools.requests.listeners.IRequestRedirectionListener;
import com.cytavex.tools.requests.listeners.IRequestStateChangeListener2;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's request manager over its HTTP client (the stand-in handing on to httpclient 4.5), against a
 * server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestManagerTest {
    private HttpServer server;
    /**
     * Server-side hit counters let tests prove how often a path was fetched: once for an HTTP
     * error, and the retry count for a redirect loop.
     */
    private final AtomicInteger missingHits = new AtomicInteger();
    private final AtomicInteger cycleHits = new AtomicInteger();
    private final AtomicInteger started = new AtomicInteger();
    /**
     * A concurrent map because the listener writes from the manager's threads while the test
     * thread polls; keys are the ids returned by addRequest.
     */
    private final Map<Integer, String> outcomes = new ConcurrentHashMap<>();
    /**
     * Released by the first completion or error; only the header test waits on it, while the
     * others poll outcomes.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    private RequestManager manager;
    private final IRequestStateChangeListener2 listener = new IRequestStateChangeListener2() {
        @Override
        public void onRequestStarted(int id, String filePath) {
            started.incrementAndGet();
        }

        @Override
        public void onRequestError(int id, RequestErrors error, String message, byte[] content, Header[] headers,
                                   Request request) {
            // An error is recorded as enum, message and body joined by spaces. For example, a 404
            // with body "gone" gives "HTTP_ERROR_CODE 404:Not Found gone". A null body adds
            // nothing after the last space.
            outcomes.put(id, error + " " + message + " " + (content == null ? "" : new String(content)));
            done.countDown();
        }

        @Override
        public void onRequestComplete(int id, byte[] content, String filePath, Header[] headers, Request request) {
            outcomes.put(id, "complete " + new String(content));
            done.countDown();
        }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which url() reads back; a backlog of 0 asks for
        // the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ok", exchange -> respond(exchange, 200, "hello"));
        // Echoes the X-Caller request header as the body, so sending "radio" gives the body
        // "radio"; the string concatenation turns a missing header into "null".
        server.createContext("/caller", exchange -> respond(exchange, 200, "" + exchange.getRequestHeaders().getFirst("X-Caller")));
        server.createContext("/missing", exchange -> {
            missingHits.incrementAndGet();
            respond(exchange, 404, "gone");
        });
        server.createContext("/moved", exchange -> {
            // An absolute Location built from url(), unlike /relative, which sends only a path.
            exchange.getResponseHeaders().add("Location", url("/ok"));
            respond(exchange, 302, "");
        });
        server.createContext("/ping", exchange -> {
            cycleHits.incrementAndGet();
            // /ping and /pong redirect to each other without end, each counting into cycleHits, so
            // the count shows how many fetches the manager made before it stopped.
            exchange.getResponseHeaders().add("Location", "/pong");
            respond(exchange, 302, "");
        });
        server.createContext("/pong", exchange -> {
            cycleHits.incrementAndGet();
            exchange.getResponseHeaders().add("Location", "/ping");
            respond(exchange, 302, "");
        });
        server.createContext("/relative", exchange -> {
            exchange.getResponseHeaders().add("Location", "/ok");
            respond(exchange, 302, "");
        });
        server.createContext("/resume", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Only the exact header "bytes=5-" gets a 206 with the last five bytes "World"; any
            // other request gets the whole ten-byte "helloWorld".
            if ("bytes=5-".equals(range)) {
                exchange.getResponseHeaders().add("Content-Range", "bytes 5-9/10");
                respond(exchange, 206, "World");
            } else {
                respond(exchange, 200, "helloWorld");
            }
        });
        server.start();
        RequestManager.initialize(RuntimeEnvironment.getApplication(), 0);
        manager = RequestManager.getInstance();
        manager.registerStateChangeListener(listener);
    }

    @After
    public void tearDown() {
        manager.unregisterStateChangeListener(listener);
        server.stop(0);
    }

    private static void respond(com.sun.net.httpserver.HttpExchange exchange, int status, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes();
        // In HttpServer a length of -1 means no body, while 0 would mean a chunked body of unknown
        // length, so the empty bodies of the 302 responses are sent as none.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private String run(String path) throws InterruptedException {
        // A GET with no file name and the default settings handler; the returned id is the key
        // that the listener uses in outcomes.
        int id = manager.addRequest(null, url(path), Request.HTTP_GET_REQUEST, null, 0,
                new DefaultRequestSettingsHandler(RuntimeEnvironment.getApplication(), 0), true, null);
        // Polls up to 100 times at 50 ms, five seconds in all; returns null if nothing arrived in
        // that time.
        for (int i = 0; i < 100 && !outcomes.containsKey(id); i++) {
            Thread.sleep(50);
        }
        return outcomes.get(id);
    }

    @Test
    public void aResponseIsReadIntoMemory() throws Exception {
        assertEquals("complete hello", run("/ok"));
    }

    @Test
    public void theCallersHeadersAreSentWithARequestOnTheDefaultCategory() throws Exception {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Caller", "radio");
        // Uses the addRequest overload without the int argument, which is the call this test ties
        // to the default category.
        int id = manager.addRequest(null, url("/caller"), Request.HTTP_GET_REQUEST, null,
                new DefaultRequestSettingsHandler(RuntimeEnvironment.getApplication(), 0), true, headers);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("complete radio", outcomes.get(id));
    }

    @Test
    public void aListenerOfTheSecondKindHearsThatTheRequestStarted() throws Exception {
        assertEquals("complete hello", run("/ok"));
        assertEquals(1, started.get());
    }

    @Test
    public void anHttpErrorEndsTheRequestAtOnceWithItsBody() throws Exception {
        // The 404 ends the request as an error that still carries the body, after a single hit, so
        // an HTTP error is not retried.
        assertEquals("HTTP_ERROR_CODE 404:Not Found gone", run("/missing"));
        assertEquals(1, missingHits.get());
    }

    @Test
    public void aRelativeRedirectionIsResolvedAgainstTheRequestUrl() throws Exception {
        assertEquals("complete hello", run("/relative"));
    }

    @Test
    public void aRedirectionCycleEndsWhenTheRetriesAreUsed() throws Exception {
        // Only checks that some outcome arrived; the real check is that the loop was fetched
        // exactly DEFAULT_RETRY_COUNT times.
        assertTrue(run("/ping") != null);
        assertEquals(DefaultRequestSettingsHandler.DEFAULT_RETRY_COUNT, cycleHits.get());
    }

    @Test
    public void aResumedFileGetsThePartialBodyEvenWhenItIsAsLongAsThePartOnDisk() throws Exception {
        java.io.File dir = java.nio.file.Files.createTempDirectory("resume").toFile();
        java.io.File file = new java.io.File(dir, "part.bin");
        // Pre-writes five bytes as the part already downloaded, the same length as the partial
        // body the server will send.
        java.nio.file.Files.write(file.toPath(), "hello".getBytes());
        // Overrides the handler so the body goes to a file in the temporary directory instead of
        // staying in memory.
        DefaultRequestSettingsHandler toFile = new DefaultRequestSettingsHandler(RuntimeEnvironment.getApplication(), 0) {
            @Override
            public boolean keepDataInMemory() {
                return false;
            }

            @Override
            public String getDataDirPath() {
                return dir.getAbsolutePath();
            }
        };
        CountDownLatch finished = new CountDownLatch(1);
        // A separate listener with its own latch, released on either completion or error, because
        // the result is checked on disk rather than in outcomes.
        IRequestStateChangeListener2 fileListener = new IRequestStateChangeListener2() {
            @Override
            public void onRequestStarted(int id, String filePath) {
            }

            @Override
            public void onRequestError(int id, RequestErrors error, String message, byte[] content, Header[] headers,
                                       Request request) {
                finished.countDown();
            }

            @Override
            public void onRequestComplete(int id, byte[] content, String filePath, Header[] headers, Request request) {
                finished.countDown();
            }
        };
        manager.registerStateChangeListener(fileListener);
        try {
            // The file name matches the pre-written part.bin, so the manager finds five bytes on
            // disk and should ask for the range from byte 5.
            manager.addRequest("part.bin", url("/resume"), Request.HTTP_GET_REQUEST, null, 0, toFile, true, null);
            assertTrue(finished.await(5, TimeUnit.SECONDS));
        } finally {
            manager.unregisterStateChangeListener(fileListener);
        }
        // Five bytes on disk plus the five-byte 206 body should give "helloWorld"; a full download
        // appended to the part, or a restart from zero, would give something else.
        assertEquals("helloWorld", new String(java.nio.file.Files.readAllBytes(file.toPath())));
    }

    @Test
    public void aRedirectionIsFollowedUnlessAListenerRefusesIt() throws Exception {
        // With no redirection listener registered, the 302 to /ok is followed and the request ends
        // with "hello".
        assertEquals("complete hello", run("/moved"));

        IRequestRedirectionListener refuse = new IRequestRedirectionListener() {
            @Override
            public boolean onRedirectionPossible(int requestId, int redirectCount, String url) {
                return false;
            }
        };
        // This listener refuses every redirect, so the same request now ends as
        // REDIRECTION_CANCELLED; the finally block removes it so it can't affect later requests.
        manager.registerRedirectionListener(refuse);
        try {
            assertTrue(run("/moved").startsWith("REDIRECTION_CANCELLED"));
        } finally {
            manager.unregisterRedirectionListener(refuse);
        }
    }
}
