/*
 * Robolectric tests of the analytics beacon. One test uses a beacon from the factory. One wires a
 * beacon by hand to a sender that records URLs and a SQLite cache. One runs the real HTTP sender
 * against a local server. Together they check that offline tracking lands in the cache and that
 * going online replays it in order.
 */
package bbc.beacon.android;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.echo.BeaconServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BBCBeaconTest {

    /** Keeps the URLs it is given instead of requesting them. */
    static class KeptSender extends HttpRequestSender {
        final List<String> urls = new ArrayList<String>();

        KeptSender() {
            super("agent");
        }

        @Override
        void newHttpGetTask(String url) {
            urls.add(url);
        }
    }

    private final StatsCache cache = new SQLiteStatsCache(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() {
        // The cache is a SQLite store on the Robolectric application, so its rows are deleted
        // after each test and do not carry over.
        cache.deleteAll();
    }

    @Test
    public void aFactoryBeaconKeepsSessionEventsInItsCacheWhileOffline() {
        BBCBeacon beacon = new BBCBeaconFactory().makeBeacon(RuntimeEnvironment.getApplication(), "Radio", "2.1");
        // While offline nothing is sent, and of the four calls below, the test expects exactly two
        // to leave cache entries.
        beacon.goOffline();
        IStatsAvSession session = beacon.startNewAudioSession("p0episode", "p0version");

        beacon.trackPageView("Home");
        beacon.trackPlayInitiated(session);
        beacon.trackPause(session, 1, 2, 3);
        beacon.trackOpenConnection(session);

        assertEquals(2, beacon.getCacheSize());
        beacon.clearCache();
        assertEquals(0, beacon.getCacheSize());
    }

    @Test
    public void urlsAreSentOnlineAndCachedOnesReplayedInOrderWithTheOfflineMark() {
        KeptSender sender = new KeptSender();
        BBCBeacon beacon = new BBCBeacon(new SitestatUrlMaker("Radio", "2.1", "BBCBeacon_Android", "1.0.0", "visitor"),
                new IStatsAvUrlMaker("visitor", "model"), sender, cache);
        IStatsAvSession session = beacon.startNewAudioSession("p0episode", "p0version");

        beacon.setNonLiveEnvironment("radio");
        // The expected URL shows the name lowercased, the run of spaces turned into one underscore
        // and the exclamation mark dropped.
        beacon.trackPageView("News  Home!");
        String view = sender.urls.get(0);
        assertTrue(view, view.startsWith("http://stats-collector.example/bbc/radio/s?name=news_home&ml_name=BBCBeacon_Android"));
        assertTrue(view, view.endsWith("&app_name=Radio&app_version=2.1&istats_visitor_id=visitor"));

        beacon.goOffline();
        beacon.trackPlayInitiated(session);
        beacon.trackAction("page", "click", "play");
        beacon.trackClose(session, true, 1, 2, 3, 4);
        // Still one URL, so nothing tracked offline was sent.
        assertEquals(1, sender.urls.size());

        beacon.goOnline();
        // The replay adds two URLs, so two of the three offline calls were cached. They come back
        // in tracking order, play before close, and the cache ends up empty.
        beacon.sendCachedStats();
        assertEquals(3, sender.urls.size());
        assertTrue(sender.urls.get(1), sender.urls.get(1).contains("emSt_Play") && sender.urls.get(1).endsWith("&xco=0"));
        assertTrue(sender.urls.get(2), sender.urls.get(2).contains("R_EMP_P_Close") && sender.urls.get(2).contains("xs1=1"));
        assertEquals(0, beacon.getCacheSize());
    }

    @Test
    public void theSenderGetsTheUrlWithItsUserAgent() throws Exception {
        BeaconServer server = new BeaconServer();
        try {
            // The real sender sends a GET, and the server captures its method, its path with the
            // query, and its User-Agent header.
            new HttpRequestSender("BBCBeacon/1.0.0 (test) Radio/2.1").getUrl(server.url("/s?name=home"));
            BeaconServer.Request request = server.take("/s");
            assertEquals("GET", request.method);
            assertEquals("/s?name=home", request.uri);
            assertEquals("BBCBeacon/1.0.0 (test) Radio/2.1", request.userAgent);
        } finally {
            server.stop();
        }
    }
}
