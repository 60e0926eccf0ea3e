/*
 * Gives service tests a real HTTP server on the loopback address, at the port of the app's root
 * directory string, so the app's own URLs reach it. Documents live in maps keyed by path, or by
 * path and query text, and are looked up on every request, so a test can change or remove them
 * between steps; every request URI is recorded for counting. The constructor serves the config,
 * builds a FeedManager on the fixture's TaskBuffer and runs the config load. Tests start a
 * ServiceTask through outcome, which pumps tasks and the main looper until a result arrives, and
 * call stop afterwards to free the port.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.AppConfiguration;
import uk.co.quarator.android.iplayerradiov2.application.ConfigUrls;
import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.tasks.RetryableTask;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskBuffer;

/**
 * Test helper: the feed documents of src/test/resources/.../modelServices served by path on the
 * port of the app's root directory, the config among them, and a FeedManager built as the app
 * builds it, whose tasks the test runs in turn on the main thread.
 */
public final class ServicesFixture {

    public final Context context = RuntimeEnvironment.getApplication();
    public final TaskBuffer tasks = new TaskBuffer();
    /**
     * Every request URI, path and query, in arrival order. It is a CopyOnWriteArrayList because
     * the server's thread adds to it while the test thread reads it.
     */
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    private final Map<String, String> documents = new ConcurrentHashMap<String, String>();
    /**
     * Keyed "path?queryText" and checked after documents, so a query match replaces the plain
     * document for that path.
     */
    private final Map<String, String> queries = new ConcurrentHashMap<String, String>();
    /**
     * Paths answered with max-age=0 instead of max-age=60; entries are never removed.
     */
    private final List<String> uncached = new CopyOnWriteArrayList<String>();
    private final HttpServer server;
    public final FeedManager feedManager;

    public ServicesFixture() throws IOException {
        Uri root = Uri.parse(context.getString(R.string.rootDir));
        // A backlog of 0 leaves HttpServer at its system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), root.getPort()), 0);
        // One context for every path; answer runs on the server's thread, not the test thread.
        server.createContext("/", this::answer);
        server.start();
        // Serves config.json at the path of the app's config URL, which reaches this server only
        // if that URL shares the root directory's host and port.
        serve(Uri.parse(ConfigUrls.getConfigUrl(context)).getPath(), "config.json");
        feedManager = new FeedManager(new AppConfiguration(context), tasks);
        // getConfig queues the load, and run executes it and anything it queues before the
        // constructor returns.
        feedManager.getFeedContext().getConfig();
        run();
    }

    /** Serves the resource document at the path, below the root directory's host. */
    public ServicesFixture serve(String path, String resource) {
        // Replaces any document at the path but leaves its cache rule alone, so a path once served
        // through serveText stays uncached.
        documents.put(path, resource(resource));
        return this;
    }

    /** Serves the text at the path, not to be cached. */
    public ServicesFixture serveText(String path, String text) {
        documents.put(path, text);
        uncached.add(path);
        return this;
    }

    /** Answers the path with 404 from now on. */
    public ServicesFixture forget(String path) {
        // Only the plain document goes. A query-keyed document for the same path still answers
        // matching requests, and the path stays in uncached.
        documents.remove(path);
        return this;
    }

    /** Serves the resource document at the path to the requests whose query holds the given text. */
    public ServicesFixture serve(String path, String query, String resource) {
        queries.put(path + "?" + query, resource(resource));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the queued tasks, and the ones they queue, as the app's workers would. */
    public void run() {
        RetryableTask task;
        // Takes tasks until the buffer is empty, including the ones queued by tasks run here, then
        // idles the main looper so that posted callbacks run.
        while ((task = tasks.takeTask()) != null) {
            task.doInBackground();
            task.onPostExecute();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the service task and returns its outcome, the model or the exception it reported,
     * once it has arrived on the main thread.
     */
    public <T> Object outcome(ServiceTask<T> task) {
        // A one-element array so the lambdas can set it; whichever callback fires last decides the
        // outcome, model or exception alike.
        final Object[] outcome = new Object[1];
        task.whenFinished(model -> outcome[0] = model)
                .onException(exception -> outcome[0] = exception)
                .doWhile(() -> true)
                .start();
        run();
        // Fetches run on the HTTP client's threads and can finish after run returns. This polls up
        // to 500 times with 10 ms sleeps, about 5 s, and returns null if nothing arrived; a
        // callback given null also looks like no outcome.
        for (int wait = 0; outcome[0] == null && wait < 500; wait++) {
            sleep();
            run();
        }
        return outcome[0];
    }

    /** Lets the HTTP client's threads answer. */
    public static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Counts by prefix, so "/a" also counts "/ab" and "/a?x=1".
     */
    public int requestsTo(String path) {
        int count = 0;
        for (String request : requests) {
            if (request.startsWith(path)) {
                count++;
            }
        }
        return count;
    }

    /** The last request made to the path, with its query. */
    public String lastRequestTo(String path) {
        String last = null;
        for (String request : requests) {
            if (request.startsWith(path)) {
                last = request;
            }
        }
        return last;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // String.valueOf turns a missing query into the text "null", so contains below needs no
        // null check.
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        requests.add(exchange.getRequestURI().toString());
        String document = documents.get(path);
        for (Map.Entry<String, String> entry : queries.entrySet()) {
            // Splits at the first "?" only, so the query text may itself contain "?".
            String[] key = entry.getKey().split("\\?", 2);
            // Every matching entry overwrites document, so with several matches the last one in
            // the map's iteration order answers.
            if (key[0].equals(path) && query.contains(key[1])) {
                document = entry.getValue();
            }
        }
        byte[] body = document == null ? new byte[0] : document.getBytes(StandardCharsets.UTF_8);
        // Every response carries Cache-Control: max-age=60 unless the path was served through
        // serveText.
        exchange.getResponseHeaders().add("Cache-Control", uncached.contains(path) ? "max-age=0" : "max-age=60");
        // A missing document answers 404 with no body. A length of -1 tells HttpServer there is no
        // body, which also holds for an empty document answered 200.
        exchange.sendResponseHeaders(document == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Reads the named resource relative to this class's package and decodes it as UTF-8; read
     * returns -1 at the end, which stops the loop.
     */
    static String resource(String name) {
        try (InputStream in = ServicesFixture.class.getResourceAsStream(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
