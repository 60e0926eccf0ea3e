/*
 * Runs a real FeedManager against FeedServer, which listens on the port of the app's root
 * directory, so the config URL the app computes reaches canned replies. setUp starts the server
 * before building the FeedManager. tearDown stops it so the next test can bind the same port. Each
 * test loads the config synchronously through getConfigFeed().getModel(0). It then checks the
 * parsed Config, the headers FeedServer recorded, or the request count, which shows whether the
 * server was asked again.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess;

import android.app.Application;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import uk.co.quarator.android.iplayerradiov2.application.AppConfiguration;
import uk.co.quarator.android.iplayerradiov2.application.ConfigUrls;
import uk.co.quarator.android.iplayerradiov2.application.UserAgentFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ClientDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationOutletId;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationImageType;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskBuffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The config job: FeedManager, built on the app's AppConfiguration, loads the config document
 * from the config URL, refreshes it with conditional requests, and falls back to the stored copy
 * when it cannot reach the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigFeedTest {

    private Context context;
    private FeedServer server;
    private FeedManager feedManager;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = FeedServer.start(context);
        feedManager = new FeedManager(new AppConfiguration(context), new TaskBuffer());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private void serveConfig(String body, String cacheControl, String etag) {
        // Registers the body at the path of the app's config URL. cacheControl sets how long the
        // stored copy stays fresh, and a non-null etag lets FeedServer answer 304.
        server.reply(ConfigUrls.getConfigUrl(context), new FeedServer.Reply(200, body, cacheControl, etag));
    }

    @Test
    public void loadsTheConfigAndBuildsFeedUrlsFromItsEndpoints() throws Exception {
        // max-age=60 keeps the copy fresh for a minute; with no etag, the server never answers
        // 304.
        serveConfig(FeedServer.resource("config.json"), "max-age=60", null);

        uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config config = feedManager.getConfigFeed().getModel(0);
        FeedContext feedContext = feedManager.getFeedContext();

        assertTrue(config.getStatus().isEnabled());
        assertEquals("nitro-key", config.getNitroApiKey());
        assertEquals("radio-app", config.getIdv5Config().clientId);
        assertEquals("feedback@example.com", config.getFeedbackEmailTemplate().getTo());
        assertEquals(server.url("/stations.json"), config.getStationsUrlBuilder().forSigned(feedContext));
        // The sample's endpoints resolve to this server, so builder results are compared with
        // server.url. The end value T1 appears as end_from.
        assertEquals(server.url("/nitro/schedules?mixin=titles&mixin=images&api_key=nitro-key&sid=bbc_radio_one_fm&end_from=T1"),
                config.getNitroNowAndNextUrlBuilder().buildStationOutletUrl("nitro-key", new StationOutletId("bbc_radio_one_fm"), "T1"));
        // Station images are built on the versioned config URL, not on the root directory.
        assertEquals(ConfigUrls.getVersionedConfigUrl(context) + "/images/rectangular/xhdpi/bbc_radio_one.png",
                config.getStationImagesUrlBuilder().forStationImage(StationImageType.RECTANGULAR, "xhdpi", "bbc_radio_one", feedContext));
        assertNull(config.getNitroSchedulesUrlBuilder());
        // The first request, the config load, must carry the app's user agent.
        assertEquals(UserAgentFactory.getUserAgent(context), server.requests.get(0).get("User-Agent"));
    }

    @Test
    public void aRefreshRevalidatesTheStoredConfigWithItsEtag() throws Exception {
        // max-age=0 makes the stored copy stale at once, and the etag gives it a validator for the
        // refresh.
        serveConfig(FeedServer.resource("config.json"), "max-age=0", "\"v1\"");
        feedManager.getConfigFeed().getModel(0);
        // The short sleep lets the clock pass the expiry set at load time, so the second load sees
        // a stale copy rather than one from the same millisecond.
        Thread.sleep(5);

        uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config refreshed = feedManager.getConfigFeed().getModel(0);

        // The refresh is a second, conditional request. FeedServer answers it with 304 because the
        // etag matches, and the stored body is reused and still parses.
        assertEquals(2, server.requests.size());
        assertEquals("\"v1\"", server.requests.get(1).get("If-None-Match"));
        assertEquals("nitro-key", refreshed.getNitroApiKey());
    }

    @Test
    public void startsFromTheStoredConfigWithoutWaitingForTheServer() throws Exception {
        serveConfig(FeedServer.resource("config.json"), "max-age=0", null);
        feedManager.getConfigFeed().getModel(0);

        // A second FeedManager on the same context stands for an app restart and reads the config
        // the first one stored.
        FeedManager restarted = new FeedManager(new AppConfiguration(context), new TaskBuffer());
        uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config config = restarted.getFeedContext().getConfig();

        assertNotNull(config);
        assertEquals("nitro-key", config.getNitroApiKey());
        assertTrue(restarted.hasConfig());
        // The restarted manager answered from storage without making a request of its own.
        assertEquals(1, server.requests.size());
    }

    @Test
    public void aMalformedConfigFailsAndIsNotKept() throws Exception {
        // This is truncated JSON, which parsing must reject with ClientDataException.
        serveConfig("{\"status\": ", "max-age=60", null);
        try {
            feedManager.getConfigFeed().getModel(0);
            fail("malformed config accepted");
        } catch (ClientDataException expected) {
        }

        serveConfig(FeedServer.resource("config.json"), "max-age=60", null);

        // The bad document was not stored, so this load goes back to the server instead of
        // answering from a cache, which makes two requests in all.
        assertEquals("nitro-key", feedManager.getConfigFeed().getModel(0).getNitroApiKey());
        assertEquals(2, server.requests.size());
    }
}
