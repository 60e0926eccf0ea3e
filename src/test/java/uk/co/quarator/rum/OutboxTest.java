/*
 * Checks that every RumEvent posted by Outbox carries in its "de" field the number of failed
 * deliveries since the last successful one. A local BeaconServer answers each POST to "/rum" with
 * a status the test picks. The test then reads the posted JSON back from the server.
 */
package uk.co.quarator.rum;

import android.app.Application;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import uk.co.quarator.echo.BeaconServer;
import uk.co.quarator.echo.device.DefaultDeviceDataProvider;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OutboxTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own server and
     * outbox, and failure counts never carry over.
     */
    private final BeaconServer server;
    private final Outbox outbox;

    public OutboxTest() throws Exception {
        server = new BeaconServer();
        outbox = new Outbox(new DefaultDeviceDataProvider(RuntimeEnvironment.getApplication()), server.url("/rum"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sets the status for this send, queues one event and processes it. Returns the "de" value of
     * the first event in the body, which counts the failures before this send.
     */
    private int sendAndReadFailureCount(int status) throws Exception {
        server.answerWith("/rum", status);
        outbox.add(new RumEvent(1L, "app", "PL", "device", "1-device"));
        outbox.processQueuedMessage();
        BeaconServer.Request request = server.take("/rum");
        assertEquals("POST", request.method);
        return new JSONObject(request.body).getJSONArray("events").getJSONObject(0).getJSONObject("data").getInt("de");
    }

    @Test
    public void eachEventCarriesTheFailuresSinceTheLastDelivery() throws Exception {
        // Trace: 202 counts as failed (1), 500 fails (2), 201 is delivered, and the count resets
        // to 0 for the next send.
        assertEquals(0, sendAndReadFailureCount(202));
        assertEquals("only 200 and 201 count as delivered", 1, sendAndReadFailureCount(500));
        assertEquals(2, sendAndReadFailureCount(201));
        assertEquals(0, sendAndReadFailureCount(200));
    }
}
