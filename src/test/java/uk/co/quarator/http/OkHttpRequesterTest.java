/*
 * Sends requests from the OkHttp-backed Requester to a LocalServer over HTTP. The server has
 * endpoints that set a cookie, echo request headers, answer 404, and reply after a delay. The
 * client is built with callbacks on the main thread, a user agent and a 700 ms timeout. The
 * success and failure helpers make a request and then use waitFor, which idles the main looper so
 * that callbacks posted there can run. The tests cover the transformer pipeline, the cookie round
 * trip, failure codes, cancellation, a stored cookie that does not parse, and a POST without a
 * body.
 */
package uk.co.quarator.http;

import android.app.Application;
import android.os.Looper;
import android.webkit.CookieManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import uk.co.quarator.http.client.MainThreadExecutor;
import uk.co.quarator.http.client.okhttp.OkHttpClientBuilder;
import uk.co.quarator.http.pipeline.Transformer;
import uk.co.quarator.http.request.Request2;
import uk.co.quarator.http.request.RequestBuilder;
import uk.co.quarator.http.useragent.UserAgent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static uk.co.quarator.http.LocalServer.reply;
import static uk.co.quarator.http.LocalServer.waitFor;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OkHttpRequesterTest {
    private LocalServer server;
    private Requester client;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.http()
                .on("/count", exchange -> reply(exchange, 200, "41", "Set-Cookie", "session=abc; Path=/; Max-Age=600"))
                .on("/echo", exchange -> reply(exchange, 200, exchange.getRequestHeaders().getFirst("Cookie") + "|"
                        + exchange.getRequestHeaders().getFirst("User-Agent") + "|" + exchange.getRequestHeaders().getFirst("X-Test")))
                .on("/missing", exchange -> reply(exchange, 404, "gone"))
                .on("/wait", exchange -> {
                    // /wait answers after 300 ms, inside the 700 ms timeout; /slow answers after
                    // 1500 ms, well past it.
                    sleep(300);
                    reply(exchange, 200, "done");
                })
                .on("/slow", exchange -> {
                    sleep(1500);
                    reply(exchange, 200, "late");
                });
        // As ClientProvider builds the app's client.
        client = new OkHttpClientBuilder(RuntimeEnvironment.getApplication())
                .setCallbackExecutor(new MainThreadExecutor())
                .setClientInfo(new UserAgent("Radio", "2.0"))
                .setTimeout(700, TimeUnit.MILLISECONDS)
                .build();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void responseGoesThroughThePipelineToTheMainThreadAndItsCookieIsSentBack() throws Exception {
        // The transformers turn bytes into a String and then into an Integer plus one, so the body
        // "41" arrives as 42.
        Request2<Integer> request = RequestBuilder.forUrl(server.url("/count"))
                .addTransformer((Transformer<byte[], String>) String::new)
                .addTransformer((Transformer<String, Integer>) text -> Integer.parseInt(text) + 1)
                .build();
        AtomicReference<Response2<Integer>> response = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        client.request(request, result -> {
            thread.set(Thread.currentThread());
            response.set(result);
        }, error -> {
            // Throwing from the error callback makes an unexpected failure show up in the test.
            throw new AssertionError(error.message);
        });
        waitFor(() -> response.get() != null);
        assertEquals(42, (int) response.get().data);
        assertEquals(200, response.get().statusCode);
        // The callback ran on the main looper's thread, the one that waitFor drives.
        assertSame(Looper.getMainLooper().getThread(), thread.get());

        String echo = new String(success(RequestBuilder.forUrl(server.url("/echo"))
                .withHeaders(Collections.singletonMap("X-Test", "yes")).build()).body);
        // The echo reply is Cookie|User-Agent|X-Test, so each part can be checked on its own.
        String[] parts = echo.split("\\|");
        assertEquals("session=abc", parts[0]);
        // The user agent starts with the name and version given to setClientInfo, followed by the
        // client's own part and the platform.
        assertTrue(parts[1], parts[1].startsWith("Radio/2.0 HTTPClient/3.4.0 (Linux; Android "));
        assertEquals("yes", parts[2]);
    }

    @Test
    public void failuresAreReportedWithTheirCodes() throws Exception {
        NetworkError notFound = failure(RequestBuilder.forUrl(server.url("/missing")).build());
        // A 404 reply gives code 1070, and the status and body remain readable on the error's
        // response.
        assertEquals(1070, notFound.code);
        assertEquals(404, notFound.response.statusCode);
        assertEquals("gone", new String(notFound.response.body));

        // Each remaining code goes with one case here: an ftp URL gives 1050, a PUT with no body
        // 1051, a throwing transformer 1011, and /slow replying after the 700 ms timeout 1060.
        assertEquals(1050, failure(RequestBuilder.forUrl("ftp://localhost/file").build()).code);
        assertEquals(1051, failure(RequestBuilder.forUrl(server.url("/count")).setMethod("PUT").build()).code);
        assertEquals(1011, failure(RequestBuilder.forUrl(server.url("/count")).addTransformer(bytes -> {
            throw new Transformer.TransformException();
        }).build()).code);
        assertEquals(1060, failure(RequestBuilder.forUrl(server.url("/slow")).build()).code);
    }

    @Test
    public void aCancelledRequestReportsNothing() throws Exception {
        AtomicReference<Object> outcome = new AtomicReference<>();
        Cancellable call = client.request(RequestBuilder.forUrl(server.url("/wait")).build(), outcome::set, outcome::set);
        // The call is cancelled straight away. After a second, longer than /wait's 300 ms, neither
        // callback has run.
        call.cancel();
        sleep(1000);
        // A condition that always holds just idles the main looper once, so any callback that had
        // been posted would have run.
        waitFor(() -> true);
        assertNull(outcome.get());
    }

    @Test
    public void aCancelledRequestThatTimesOutReportsNothing() throws Exception {
        AtomicReference<Object> outcome = new AtomicReference<>();
        // Here the request would time out at about 700 ms, inside the one-second sleep, and the
        // cancelled call still reports no error.
        client.request(RequestBuilder.forUrl(server.url("/slow")).build(), outcome::set, outcome::set).cancel();
        sleep(1000);
        waitFor(() -> true);
        assertNull(outcome.get());
    }

    @Test
    public void aStoredCookieThatDoesNotParseIsLeftOut() throws Exception {
        // "flag" is not a name=value pair, so no Cookie header is sent, and the echo shows the
        // absent header as "null".
        CookieManager.getInstance().setCookie(server.url("/echo"), "flag");
        assertEquals("null", new String(success(RequestBuilder.forUrl(server.url("/echo")).build()).body).split("\\|")[0]);
    }

    @Test(expected = IllegalStateException.class)
    public void aPostNeedsABody() {
        // build throws for a POST that has no body, before any request is made.
        RequestBuilder.forUrl(server.url("/count")).setMethod("POST").build();
    }

    private Response2<?> success(Request2<?> request) throws InterruptedException {
        AtomicReference<Response2<?>> response = new AtomicReference<>();
        // The cast to Request2<Object> lets one helper serve a request of any response type.
        client.request((Request2<Object>) request, response::set, error -> {
            throw new AssertionError(error.message);
        });
        waitFor(() -> response.get() != null);
        return response.get();
    }

    private NetworkError failure(Request2<?> request) throws InterruptedException {
        AtomicReference<NetworkError> error = new AtomicReference<>();
        client.request((Request2<Object>) request, response -> {
            throw new AssertionError("succeeded");
        }, error::set);
        waitFor(() -> error.get() != null);
        return error.get();
    }

    /**
     * HttpHandler.handle may only throw IOException, so InterruptedException is wrapped to allow
     * this sleep inside the server's handler lambdas.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
