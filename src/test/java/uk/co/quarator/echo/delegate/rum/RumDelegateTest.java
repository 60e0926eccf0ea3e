/*
 * Sends one view event and one AV play event through RumDelegate under each cache_mode, and counts
 * what reaches a KeptOutbox. KeptOutbox records the string form of each event instead of sending
 * it.
 */
package uk.co.quarator.echo.delegate.rum;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.quarator.rum.Outbox;
import uk.co.quarator.rum.RumEvent;

import static org.junit.Assert.assertEquals;

public class RumDelegateTest {

    /** Keeps what the delegate queues instead of sending it. */
    static class KeptOutbox extends Outbox {
        final List<String> kept = new ArrayList<String>();

        KeptOutbox() {
            // add is overridden below, so events given to this outbox are only recorded in kept.
            super(null, "http://unused");
        }

        @Override
        public void add(RumEvent e) {
            kept.add(e.toString());
        }
    }

    private List<String> queuedWith(String cacheMode) {
        HashMap<String, String> config = new HashMap<String, String>();
        config.put("cache_mode", cacheMode);
        config.put("device_id", "device");
        KeptOutbox outbox = new KeptOutbox();
        RumDelegate rum = new RumDelegate("app", null, outbox, config);
        rum.viewEvent("home.page", null);
        rum.avPlayEvent(1000L, null);
        return outbox.kept;
    }

    @Test
    public void theCacheModeChoosesWhichEventsAreQueued() {
        // Worked cases: "offline" queues both events, "non-av" queues only the AV play (its text
        // holds the AVPL id), and "all" queues none.
        assertEquals(2, queuedWith("offline").size());
        List<String> avOnly = queuedWith("non-av");
        assertEquals(1, avOnly.size());
        assertEquals(true, avOnly.get(0).contains("\"id\":\"AVPL\""));
        assertEquals(0, queuedWith("all").size());
    }
}
