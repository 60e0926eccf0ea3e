/*
 * Checks FeedManager's debug overrides against a local FeedServer started for each test. It covers
 * three cases: a local file answered in place of the config, a per-URL file answered with an
 * emulated HTTP status until the overrides are cleared, and redirects of one URL and of the config
 * to other addresses. Each test builds a fresh FeedManager in setUp, so overrides never carry from
 * one test to the next, and tearDown stops the server. Bodies are read through the feed context's
 * provider, the layer where the overrides take effect.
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

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import uk.co.quarator.android.iplayerradiov2.application.AppConfiguration;
import uk.co.quarator.android.iplayerradiov2.application.ConfigUrls;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.NotFoundException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskBuffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Debug overrides of responses, as the debug receivers apply them through FeedManager: a file
 * served for the config or any URL with an emulated status, and redirects.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OverridesTest {

    private Context context;
    /**
     * Started anew for each test; its requests list records what actually reached the network,
     * which is how a test proves an override answered instead.
     */
    private FeedServer server;
    private FeedManager feedManager;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = FeedServer.start(context);
        // No test here takes tasks from this TaskBuffer, so every result asserted below comes from
        // calls that return it directly.
        feedManager = new FeedManager(new AppConfiguration(context), new TaskBuffer());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Writes the content as UTF-8 to a new temp file in the app's cache directory and returns its
     * path, the form the override methods take. Each call gets a unique name, so two overrides in
     * one test never share a file.
     */
    private String file(String content) throws Exception {
        File file = File.createTempFile("override", ".json", context.getCacheDir());
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    /**
     * Reads the URL through the provider and decodes the body as UTF-8. A status the provider
     * turns into an exception, such as NotFoundException for the 404 below, propagates to the
     * caller.
     */
    private String fetch(String url) throws Exception {
        FeedRequest request = new FeedRequest();
        request.setUrl(new URL(url));
        return new String(feedManager.getFeedContext().createProvider(false).getCachable(request).value.read(), StandardCharsets.UTF_8);
    }

    @Test
    public void aConfigOverrideServesTheGivenFileAsTheConfig() throws Exception {
        // The bundled config with its key text replaced, so the key read back shows which copy was
        // parsed.
        String config = FeedServer.resource("config.json").replace("nitro-key", "override-key");

        assertTrue(feedManager.overrideResponse(file(config), 200));

        assertEquals("override-key", feedManager.getConfigFeed().getModel(0).getNitroApiKey());
        // Nothing reached the server, so the config came from the file alone.
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void anUrlOverrideEmulatesItsStatusUntilTheOverridesAreCleared() throws Exception {
        // The server's own answer, seen only once the overrides are cleared.
        server.reply(server.url("/feed"), new FeedServer.Reply(200, "from the server", null, null));
        assertTrue(feedManager.overrideResponseFile(server.url("/feed"), file("from the file"), 200));
        assertEquals("from the file", fetch(server.url("/feed")));

        // A second override for the same URL replaces the first. The emulated 404 surfaces as
        // NotFoundException even though the server would answer 200.
        feedManager.overrideResponseFile(server.url("/feed"), file("gone"), 404);
        try {
            fetch(server.url("/feed"));
            fail("the 404 override was not applied");
        } catch (NotFoundException expected) {
        }

        feedManager.clearOverrides();
        assertEquals("from the server", fetch(server.url("/feed")));
    }

    @Test
    public void redirectsSendTheConfigAndOtherRequestsElsewhere() throws Exception {
        server.reply(server.url("/other.json"), new FeedServer.Reply(200, FeedServer.resource("config.json").replace("nitro-key", "other-key"), null, null));
        server.reply(server.url("/b"), new FeedServer.Reply(200, "b", null, null));

        // No reply is registered for /a, so the body "b" can only arrive through the redirect.
        feedManager.overrideRedirect(server.url("/a"), server.url("/b"));
        feedManager.overrideUrl(server.url("/other.json"));

        assertEquals("b", fetch(server.url("/a")));
        assertEquals("other-key", feedManager.getConfigFeed().getModel(0).getNitroApiKey());
        // The config now comes from other.json, yet getBaseUrl still returns the configured config
        // URL, so the override changes where the config is fetched and not the reported base.
        assertEquals(ConfigUrls.getConfigUrl(context), feedManager.getBaseUrl());
    }
}
