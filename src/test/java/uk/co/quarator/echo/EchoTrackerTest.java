/*
 * Builds EchoTracker against a BeaconServer and checks what reaches its RUM and /cs endpoints:
 * event ids, names, cleaned labels and query fields. It also covers configs that leave no
 * delegates or throw, user-state events under idv5, and live plays that wait for an enrichment
 * lookup answered by the same server. Requests go out on background threads, so tests block in
 * take, and results posted to the main looper are run by idling it.
 */
package uk.co.quarator.echo;

import android.app.Application;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import uk.co.quarator.echo.enumerations.ApplicationType;
import uk.co.quarator.echo.enumerations.MediaAvType;
import uk.co.quarator.echo.enums.MediaType2;
import uk.co.quarator.echo.interfaces.EventDelegate;
import uk.co.quarator.echo.interfaces.PlayerDelegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EchoTrackerTest {

    private BeaconServer server;
    private HashMap<String, String> config;

    @Before
    public void setUp() throws Exception {
        server = new BeaconServer();
        config = new HashMap<String, String>();
        // Both reporting endpoints point at the local server; ati.enabled is false to turn that
        // delegate off.
        config.put("rum.url", server.url("/rum"));
        config.put("comscore.url", server.url("/cs"));
        config.put("comscore.site", "radio");
        config.put("ati.enabled", "false");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private EchoTracker tracker() {
        // Rebuilt from the current config on each call, so a test can change the config and
        // construct again.
        return new EchoTracker("Radio App", ApplicationType.MOBILE_APP, "radio.start.page", RuntimeEnvironment.getApplication(), config, null);
    }

    /** The single event of the next RUM request. */
    private JSONObject nextRumEvent() throws Exception {
        // Each RUM request is expected to carry one event; take returns requests in arrival order.
        return new JSONObject(server.take("/rum").body).getJSONArray("events").getJSONObject(0);
    }

    /** Runs what was posted to the main looper until the condition holds; fails after 10 s. */
    private static void idleMainLooperUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about 10 s, running what the main looper holds after each
        // sleep.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static HashMap<String, String> labels(String key, String value) {
        HashMap<String, String> labels = new HashMap<String, String>();
        labels.put(key, value);
        return labels;
    }

    @Test
    public void eventsWithCleanedLabelsGoToEachEnabledDelegateOverHttp() throws Exception {
        EchoTracker tracker = tracker();

        // The first RUM event read below is the view, so this action, sent before any view, does
        // not reach RUM ahead of it.
        tracker.onUserActionEvent("click", "before-any-view", null);
        tracker.onViewEvent("Home Page", labels("Page Section", "Live|Now"));
        tracker.onUserActionEvent("click", "play", null);
        Media media = new Media(MediaAvType.AUDIO, MediaType2.ON_DEMAND);
        media.setEpisodeId("p0abc123");
        tracker.setMedia2(media);
        tracker.onPlay(5000, labels("Bitrate", "128"));

        JSONObject view = nextRumEvent();
        assertEquals("PL", view.getString("id"));
        // "Home Page" becomes "home_page.page": lower case, spaces to underscores, and a ".page"
        // suffix.
        assertEquals("home_page.page", view.getJSONObject("data").getString("cn"));
        // The label key "Page Section" becomes page_section, and the '|' in the value becomes '!'.
        assertEquals("Live!Now", view.getJSONObject("l").getString("page_section"));
        JSONObject action = nextRumEvent();
        assertEquals("UA", action.getString("id"));
        assertEquals("play", action.getJSONObject("data").getString("uan"));
        JSONObject play = nextRumEvent();
        assertEquals("AVPL", play.getString("id"));
        assertEquals(5000, play.getJSONObject("data").getLong("pos"));
        assertEquals("p0abc123", play.getJSONObject("data").getString("pid"));
        assertEquals("128", play.getJSONObject("l").getString("bitrate"));
        // The enrichment lookup is off here because use_ess is unset, so the play reports it as
        // disabled.
        assertEquals("false", play.getJSONObject("l").getString("ess_enabled"));

        String csView = server.take("/cs").uri;
        // The view goes to /cs with the same cleaned name and the configured site in its query
        // string.
        assertTrue(csView, csView.contains("echo_event=view") && csView.contains("name=home_page.page") && csView.contains("ns_site=radio"));
        assertTrue(server.take("/cs").uri.contains("action_name=play"));
    }

    @Test
    public void configsThatCannotReportLeaveNoDelegates() {
        // With debug off, an invalid flag value leaves the tracker with no delegates instead of
        // throwing.
        config.put("auto-start", "maybe");
        assertTrue(tracker().delegates.isEmpty());

        // The same invalid flag with debug "1" makes construction throw.
        config.put("debug", "1");
        try {
            tracker();
            fail("an invalid flag throws in debug mode");
        } catch (IllegalArgumentException expected) {
        }

        config.put("debug", "0");
        config.put("auto-start", "true");
        // Valid flags but a disabled reporting profile also leave no delegates.
        config.put("reporting_profile", "disabled");
        assertTrue(tracker().delegates.isEmpty());
    }

    @Test
    public void userStateChangesAreReportedUnderIdv5() throws Exception {
        config.put("idv5.enabled", "true");
        EchoTracker tracker = tracker();

        // With idv5 on, construction itself sends a first-install event for the device id.
        JSONObject install = nextRumEvent().getJSONObject("data");
        assertEquals("echo_device_id", install.getString("uat"));
        assertEquals("first_install", install.getString("uan"));

        tracker.update(new Session(true, "user-1", new Date()));
        JSONObject signIn = nextRumEvent();
        assertEquals("user_state_change", signIn.getJSONObject("data").getString("uat"));
        assertEquals("signed_in", signIn.getJSONObject("data").getString("uan"));
        // Signing in is reported with the device-id reset label set to "1".
        assertEquals("1", signIn.getJSONObject("l").getString("device_id_reset"));

        tracker.update(new Session(true, "user-1", new Date()));
        tracker.onViewEvent("home", null);
        // Only the view reaches RUM, which shows that an unchanged session sends no second state
        // event.
        assertEquals("the same state again is not reported", "PL", nextRumEvent().getString("id"));
    }

    @Test
    public void livePlayAfterPauseWaitsForTheEnrichmentLookup() throws Exception {
        config.put("use_ess", "true");
        config.put("ess_https_enabled", "false");
        // Plain http with host:port/ess, so the lookup reaches the local server.
        config.put("ess_url", server.host() + "/ess");
        EchoTracker tracker = tracker();
        tracker.setPlayerDelegate(new PlayerDelegate() {
            @Override
            public long getPosition() {
                return 0;
            }

            @Override
            public long getTimestamp() {
                // The live timestamp label on the resumed play comes from this value.
                return 1234L;
            }
        });
        tracker.onViewEvent("live", null);
        Media media = new Media(MediaAvType.AUDIO, MediaType2.LIVE);
        media.setServiceId("radio_one");
        tracker.setMedia2(media);

        final HashMap<String, String> metadata = new HashMap<String, String>();
        final AtomicInteger plays = new AtomicInteger();
        // Added directly to the delegate list to see metadata additions and count the plays that
        // are delivered.
        tracker.delegates.add(new EventDelegate() {
            @Override
            public void addMetadata(HashMap<String, String> added) {
                metadata.putAll(added);
            }

            @Override
            public void onPlay(long position, HashMap<String, String> labels) {
                plays.incrementAndGet();
            }
        });

        // One-shot: only the first lookup gets 500, and later ones get 200.
        server.answerWith("/ess", 500);
        tracker.onPlay(0, null);
        // A live play triggers a lookup keyed by the service id.
        assertEquals("/ess?service_id=radio_one", server.take("/ess").uri);
        // The lookup result is added as metadata on the main looper, so the test idles until it
        // arrives.
        idleMainLooperUntil(() -> metadata.containsKey("ess_success"));
        tracker.onPause(0, null);

        // The next lookup returns a new episode id in its body.
        server.answerBody("{\"episode_id\":\"p0next\"}");
        tracker.onPlay(0, labels("resumed", "yes"));
        // The resumed play is held until its lookup returns, so only the first play has been
        // counted.
        assertEquals("the play waits for the lookup", 1, plays.get());
        server.take("/ess");
        // Once the lookup is served and the main looper has run, the held play is delivered.
        idleMainLooperUntil(() -> plays.get() == 2);

        assertEquals("PL", nextRumEvent().getString("id"));
        assertEquals("AVPL", nextRumEvent().getString("id"));
        assertEquals("AVPS", nextRumEvent().getString("id"));
        JSONObject resumed = nextRumEvent();
        assertEquals("AVPL", resumed.getString("id"));
        JSONObject l = resumed.getJSONObject("l");
        assertEquals("yes", l.getString("resumed"));
        assertEquals("1234", l.getString("bbc_st_live_ts"));
        assertEquals("p0next", l.getString("episode_id"));
        assertEquals("true", l.getString("ess_enriched"));
        // The resumed play carries both the error fields from the earlier 500 lookup and success
        // from the latest one.
        assertEquals("status_code", l.getString("ess_error"));
        assertEquals("500", l.getString("ess_status_code"));
        assertEquals("true", l.getString("ess_success"));
    }
}
