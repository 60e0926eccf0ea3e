/*
 * Loads the stations feed through the same pieces the screens use, with a local FeedServer
 * answering the config URL and the stations endpoint. setUp serves the config, asks the feed
 * context for it and runs the one task that queues, so every test starts with the config loaded.
 * loadStations then builds a ModelLoader on FeedManager's StationsFeed, queues it on the shared
 * TaskBuffer and runs its single task by hand. Results and errors arrive through the loader's
 * listeners into the loaded and errors lists.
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

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.application.AppConfiguration;
import uk.co.quarator.android.iplayerradiov2.application.ConfigUrls;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoader;
import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.StationType;
import uk.co.quarator.android.iplayerradiov2.model.StationsList;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationKey;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsFeed;
import uk.co.quarator.android.iplayerradiov2.tasks.RetryableTask;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskBuffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A feed loaded as the screens load one: the stations list from the stations endpoint of the
 * config, through FeedManager's feed and a ModelLoader queued on the app's task buffer; a server
 * failure reported at once, as the screens show it with their Retry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StationsFeedJobTest {

    /**
     * One service in the stations JSON; its key, short title, sub_type and default outlet are what
     * the first test reads back.
     */
    private static final String STATIONS = "{\"services\": [{\"id\": \"bbc_radio_one\", \"key\": \"radio1\", \"short_title\": \"Radio 1\","
            + " \"title\": \"BBC Radio 1\", \"sub_type\": \"national\", \"default_outlet\": \"bbc_radio_one_fm\"}]}";

    private Context context;
    private FeedServer server;
    private TaskBuffer tasks;
    private FeedManager feedManager;
    /**
     * Filled by the loader's listeners in call order; JUnit creates a new instance for each test,
     * so both lists start empty.
     */
    private final List<StationsList> loaded = new ArrayList<StationsList>();
    private final List<BaseDataException> errors = new ArrayList<BaseDataException>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = FeedServer.start(context);
        server.reply(ConfigUrls.getConfigUrl(context), new FeedServer.Reply(200, FeedServer.resource("config.json"), "max-age=60", null));
        tasks = new TaskBuffer();
        feedManager = new FeedManager(new AppConfiguration(context), tasks);
        // getConfig only queues the load; running the single task taken next completes it before
        // any test body runs.
        feedManager.getFeedContext().getConfig();
        run(tasks.takeTask());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Runs a task as a worker would, but on the test thread: the background work first, then the
     * main-thread callback. It returns the same task so that a failed one can be run again.
     */
    private static RetryableTask run(RetryableTask task) {
        task.doInBackground();
        task.onPostExecute();
        return task;
    }

    private RetryableTask loadStations() {
        ModelFeed<StationsList> feed = feedManager.getFeed(StationsFeed.class);
        ModelLoader<StationsList> loader = new ModelLoader<StationsList>(feed, new ModelFeed.FeedParams(), feedManager);
        loader.setOnModelLoadedListener(loaded::add);
        loader.setOnErrorListener(errors::add);
        // The validity check always answers true, so no result is held back on that check.
        loader.setValidityChecker(() -> true);
        loader.enqueue(tasks);
        // Relies on enqueue adding exactly one task; running it here means the listeners have
        // fired before this returns.
        return run(tasks.takeTask());
    }

    @Test
    public void loadsTheStationsListFromTheStationsEndpoint() throws Exception {
        server.reply(server.url("/stations.json"), new FeedServer.Reply(200, STATIONS, "max-age=60", null));

        loadStations();

        assertTrue(errors.isEmpty());
        Station station = loaded.get(0).getStation(new StationKey("radio1"));
        assertEquals("Radio 1", station.getShortTitle());
        assertEquals("bbc_radio_one_fm", station.getOutletId().stringValue());
        assertEquals(StationType.National, station.getStationType());
        assertEquals(0x80112233, station.getHexFillColour().getRGBAValue());
    }

    @Test
    public void aServerErrorIsReportedAndTheLoadRunAgainLoadsTheFeed() throws Exception {
        // A 500 with an empty body and no cache header.
        server.reply(server.url("/stations.json"), new FeedServer.Reply(500, "", null, null));

        RetryableTask failed = loadStations();

        // shouldRetry is false after the 500, so the task does not retry on its own; the single
        // error reaches the listener at once.
        assertFalse(failed.shouldRetry());
        assertEquals(1, errors.size());
        // the failed-to-load view's Retry runs the load again
        server.reply(server.url("/stations.json"), new FeedServer.Reply(200, STATIONS, "max-age=60", null));
        // The same task object runs again after the reply is changed. The second run fetches the
        // new 200 reply rather than reusing the failure, and it delivers one list.
        run(failed);
        assertEquals(1, loaded.size());
    }
}
