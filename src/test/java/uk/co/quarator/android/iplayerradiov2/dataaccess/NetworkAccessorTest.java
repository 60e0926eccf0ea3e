/*
 * Fetches through the CachableProvider that the FeedContext creates, against FeedServer, to check
 * what the network layer sends and how replies become Cachables or exceptions. setUp keeps the
 * TaskBuffer handed to FeedManager, so tasks queued by the feed code can be run by hand, and
 * collects every Status reported to the listener. Most fetches pass false to createProvider and
 * run without a loaded config. The last test passes true, and first loads a config so the service
 * status is known.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.application.AppConfiguration;
import uk.co.quarator.android.iplayerradiov2.application.ConfigUrls;
import uk.co.quarator.android.iplayerradiov2.application.UserAgentFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ForbiddenException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.HttpStatusException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.MissingDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.NotFoundException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.SimpleDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnauthorizedException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnknownDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.ByteSource;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Status;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.StorageHint;
import uk.co.quarator.android.iplayerradiov2.tasks.RetryableTask;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskBuffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The network accessor that FeedManager hands to the feeds: user agent, conditional requests,
 * expiry from Cache-Control, the HTTP error statuses and the requests it refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkAccessorTest {

    private Context context;
    private FeedServer server;
    private TaskBuffer tasks;
    private FeedManager feedManager;
    /**
     * This list is filled by the status listener from setUp; only the last test expects an entry.
     */
    private final List<Status> statuses = new ArrayList<Status>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = FeedServer.start(context);
        tasks = new TaskBuffer();
        feedManager = new FeedManager(new AppConfiguration(context), tasks);
        feedManager.setStatusListener(statuses::add);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private FeedRequest request(String path, int flags) throws Exception {
        FeedRequest request = new FeedRequest();
        request.setUrl(new URL(server.url(path)));
        request.setFlags(flags);
        return request;
    }

    private Cachable<ByteSource> fetch(FeedRequest request) throws Exception {
        return feedManager.getFeedContext().createProvider(false).getCachable(request);
    }

    @Test
    public void sendsTheUserAgentAndKeepsTheValidatorsAndTheMaxAge() throws Exception {
        // Other directives surround max-age here; only max-age=38 should set the expiry.
        server.reply(server.url("/feed"), new FeedServer.Reply(200, "hello", "public, max-age=38, no-transform", "\"e1\""));
        long before = System.currentTimeMillis();

        Cachable<ByteSource> cachable = fetch(request("/feed", 0));

        assertEquals("hello", new String(cachable.value.read(), StandardCharsets.UTF_8));
        assertEquals("\"e1\"", cachable.etag);
        // The expiry is the fetch time plus 38 000 ms. It must therefore lie between the clock
        // before the request plus 38 s and the clock after the reply plus 38 s.
        assertTrue(cachable.expiry >= before + 38000 && cachable.expiry <= System.currentTimeMillis() + 38000);
        assertEquals(UserAgentFactory.getUserAgent(context), server.requests.get(0).get("User-Agent"));
    }

    @Test
    public void aConditionalRequestAnsweredNotModifiedRevalidatesWithoutABody() throws Exception {
        server.reply(server.url("/feed"), new FeedServer.Reply(200, "hello", "max-age=10", "\"e1\""));
        FeedRequest request = request("/feed", 0);
        // The request carries the server's own etag, so FeedServer answers 304 instead of sending
        // the body.
        request.setEtag("\"e1\"");
        request.setLastModified("Wed, 21 Oct 2015 07:28:00 GMT");

        Cachable<ByteSource> cachable = fetch(request);

        // A 304 yields an already invalid Cachable that keeps the etag, so the caller can
        // revalidate its stored copy.
        assertFalse(cachable.isValid());
        assertEquals("\"e1\"", cachable.etag);
        assertEquals("\"e1\"", server.requests.get(0).get("If-None-Match"));
        // The Last-Modified value is sent back unchanged as If-Modified-Since.
        assertEquals("Wed, 21 Oct 2015 07:28:00 GMT", server.requests.get(0).get("If-Modified-Since"));
    }

    @Test
    public void cacheControlSetsTheExpiry() throws Exception {
        server.reply(server.url("/private"), new FeedServer.Reply(200, "a", "private, max-age=600", null));
        server.reply(server.url("/nocache"), new FeedServer.Reply(200, "b", "no-cache", null));
        server.reply(server.url("/plain"), new FeedServer.Reply(200, "c", null, null));
        long before = System.currentTimeMillis();

        long privateExpiry = fetch(request("/private", 0)).expiry;
        long noCacheExpiry = fetch(request("/nocache", 0)).expiry;
        long defaultExpiry = fetch(request("/plain", 0)).expiry;
        long after = System.currentTimeMillis();

        // Both private and no-cache give an expiry at the fetch time, already due, despite
        // max-age=600 on the private reply.
        assertTrue(privateExpiry >= before && privateExpiry <= after);
        assertTrue(noCacheExpiry >= before && noCacheExpiry <= after);
        // The default max age is an integer resource in seconds; multiplying by 1000L keeps the
        // product in long milliseconds.
        long defaultMaxAge = context.getResources().getInteger(uk.co.quarator.android.iplayerradio.R.integer.defaultCacheMaxAgeInSeconds) * 1000L;
        assertTrue(defaultExpiry >= before + defaultMaxAge && defaultExpiry <= after + defaultMaxAge);
    }

    @Test
    public void errorStatusesBecomeTheirExceptions() throws Exception {
        server.reply(server.url("/unauthorized"), new FeedServer.Reply(401, "", null, null));
        server.reply(server.url("/forbidden"), new FeedServer.Reply(403, "", null, null));
        server.reply(server.url("/broken"), new FeedServer.Reply(500, "", null, null));

        // Nothing is registered at /missing, so FeedServer's 404 is what produces
        // NotFoundException.
        expectFailure("/missing", NotFoundException.class);
        expectFailure("/unauthorized", UnauthorizedException.class);
        expectFailure("/forbidden", ForbiddenException.class);
        // A status without a dedicated exception class becomes a plain HttpStatusException that
        // keeps the code, 500 here.
        HttpStatusException broken = (HttpStatusException) expectFailure("/broken", HttpStatusException.class);
        assertEquals(500, broken.getStatusCode());
    }

    private Exception expectFailure(String path, Class<? extends Exception> expected) throws Exception {
        try {
            fetch(request(path, 0));
        } catch (Exception e) {
            // The exact class is compared, not assignability, so a subclass of the expected
            // exception fails the check. The exception is returned for further assertions.
            assertEquals(expected, e.getClass());
            return e;
        }
        fail(path + " did not fail");
        return null;
    }

    @Test
    public void refusesOffNetworkAndUiThreadRequestsAndWorksOnlyWhenConnected() throws Exception {
        server.reply(server.url("/feed"), new FeedServer.Reply(200, "hello", null, null));
        // Both storage hints must be refused with SimpleDataException before any request is made.
        for (int flags : new int[] {StorageHint.OFF_NETWORK, StorageHint.UI_THREAD}) {
            try {
                fetch(request("/feed", flags));
                fail("flags " + flags + " reached the network");
            } catch (SimpleDataException expected) {
            }
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing Robolectric's active network makes the device look offline, and the fetch must
        // then fail with MissingDataException.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            fetch(request("/feed", 0));
            fail("fetched with no network");
        } catch (MissingDataException expected) {
        }
        // None of the three refused attempts reached the server.
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void aServiceTheConfigTurnedOffStopsFeedsAndTellsTheStatusListener() throws Exception {
        String config = FeedServer.resource("config.json")
                .replace("{\"appStatus\": \"on\"}", "{\"appStatus\": \"off\", \"title\": \"Closed\", \"message\": \"Update the app\"}");
        server.reply(ConfigUrls.getConfigUrl(context), new FeedServer.Reply(200, config, "max-age=60", null));
        server.reply(server.url("/feed"), new FeedServer.Reply(200, "hello", null, null));
        // Asking for the config queues a load on the TaskBuffer instead of fetching inline.
        // takeTask removes it, and the test runs its background and post-execute steps in that
        // order on this thread, so the off status is applied before the checked provider is made.
        feedManager.getFeedContext().getConfig();
        RetryableTask configTask = tasks.takeTask();
        configTask.doInBackground();
        configTask.onPostExecute();
        // Passing true gives a provider that checks the config's status before it fetches.
        CachableProvider<ByteSource> checked = feedManager.getFeedContext().createProvider(true);

        try {
            checked.getCachable(request("/feed", 0));
            fail("fetched while the service is off");
        } catch (UnknownDataException expected) {
        }
        assertEquals(1, statuses.size());
        assertEquals("Update the app", statuses.get(0).getMessage());
        // The status listener was told once, with the config's message, and the only request was
        // for the config, so the feed itself was never fetched.
        assertEquals(1, server.requests.size());
    }
}
