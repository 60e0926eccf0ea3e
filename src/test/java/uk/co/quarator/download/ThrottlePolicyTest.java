/*
 * Checks when ThrottlePolicy consults its callback: once per megabyte of growth in bytes done,
 * again after any shrink, never caching a rejection, and on every call when the length is unknown.
 * A Download with one stub task is fed progress and then passed to accepts, while the callback
 * counts how often it is asked.
 */
package uk.co.quarator.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.util.Collections;

import org.junit.Test;

public class ThrottlePolicyTest {
    private static final long MB = 1024 * 1024;
    private int asked;
    private boolean accept = true;
    /**
     * Counts each consultation and returns whatever accept holds at that moment.
     */
    private final ThrottlePolicy throttle = new ThrottlePolicy(download -> {
        asked++;
        return accept;
    });
    private final Task task = new Task() {
        @Override public void addListener(TaskListener listener) { }
        @Override public boolean isReady() { return false; }
        @Override public void start() { }
        @Override public int getType() { return 1; }
        @Override public URI getUri() { return URI.create("http://127.0.0.1/a"); }
        // The stub task reports zero length, so any total comes only from onProgress.
        @Override public long getLength() { return 0; }
        @Override public void cancel() { }
        @Override public void pause() { }
    };
    private final Download download = new Download("d", Collections.<String, String>emptyMap(),
            Collections.singletonMap("a", task), new SystemStopwatch(new SystemClock2()));

    @Test
    public void asksAgainOnlyAfterAMegabyteOfGrowthOrAShrink() {
        // 5 MB asks (1), 6 MB − 1 is under a megabyte of growth and is answered without asking, 6
        // MB asks (2), and dropping 10 bytes asks again (3).
        assertTrue(accepts(5 * MB));
        assertTrue(accepts(6 * MB - 1));
        assertEquals(1, asked);

        assertTrue(accepts(6 * MB));
        assertEquals(2, asked);

        assertTrue(accepts(6 * MB - 10));
        assertEquals(3, asked);
    }

    @Test
    public void aRejectionIsNotRemembered() {
        accept = false;
        assertFalse(accepts(5 * MB));
        // After a false answer, even one more byte asks again, so the count reaches 2.
        assertFalse(accepts(5 * MB + 1));
        assertEquals(2, asked);
    }

    @Test
    public void anUnknownLengthIsAlwaysAsked() {
        // A total of 0 counts as unknown, so each accepts call consults the callback.
        download.onProgress(task, 10, 0);
        assertTrue(throttle.accepts(download));
        assertTrue(throttle.accepts(download));
        assertEquals(2, asked);
    }

    private boolean accepts(long bytesDone) {
        // Progress is reported against a 100 MB total before asking.
        download.onProgress(task, bytesDone, 100 * MB);
        return throttle.accepts(download);
    }
}
