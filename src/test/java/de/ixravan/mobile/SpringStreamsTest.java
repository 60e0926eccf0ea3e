/*
 * Covers the offline path of stream tracking and the persistent ring buffer it writes to. The
 * first test tracks a stream offline, stops it and unloads, then opens the buffer in the app's
 * .springstreams directory to find the request kept for later sending. The second drives
 * PersistentRingBuffer directly through push, pop and reopening from disk, with StreamComparator
 * deciding which entries match.
 */
package de.ixravan.mobile;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import de.ixravan.util.android.BufferObject;
import de.ixravan.util.android.PersistentRingBuffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpringStreamsTest {

    @Test
    public void offlineAStoppedStreamIsKeptInTheBufferForLater() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SpringStreams streams = SpringStreams.getInstance("radiosite", "radioapp", app);
        // In offline mode the stopped stream's request is buffered instead of sent.
        streams.setOfflineMode(true);
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("stream", "live/radio4");
        Stream stream = streams.track(new Player(), attributes);
        stream.stop();
        // The buffer is read only after unload, through a new PersistentRingBuffer on the same
        // directory, so the entry must have reached disk.
        streams.unload();

        PersistentRingBuffer buffer = new PersistentRingBuffer(500, app.getDir(".springstreams", Context.MODE_PRIVATE), new StreamComparator());
        BufferredStreamRequest request = (BufferredStreamRequest) ((BufferObject) buffer.peek()).getObject();
        assertEquals(stream.getUid(), request.getUid());
        assertTrue(request.getRequest(), request.getRequest().startsWith("radiosite.2cnt.net/j0=,,"));
        // The attribute value is URL-encoded, with the slash in live/radio4 becoming %2F.
        assertTrue(request.getRequest(), request.getRequest().contains("stream=live%2Fradio4"));
        // pl carries the player name from the adapter's Meta.
        assertTrue(request.getRequest(), request.getRequest().contains("pl=TestPlayer"));
    }

    @Test
    public void theRingBufferReplacesARepeatedTailDropsTheOldestAndPersists() throws Exception {
        File dir = Files.createTempDirectory("ring").toFile();
        PersistentRingBuffer buffer = new PersistentRingBuffer(2, dir, new StreamComparator());
        // Capacity 2: the second a entry replaces the first because it repeats the tail's uid, and
        // b, c and d are appended while the oldest entry is dropped, so five pushes leave three
        // entries with b at the head.
        buffer.push(entry("a", "first"));
        buffer.push(entry("a", "second"));
        buffer.push(entry("b", "third"));
        buffer.push(entry("c", "fourth"));
        buffer.push(entry("d", "fifth"));
        assertEquals(3, buffer.size());

        // A new buffer on the same directory reads back all three entries.
        PersistentRingBuffer reopened = new PersistentRingBuffer(2, dir, new StreamComparator());
        assertEquals(3, reopened.size());
        // pop removes the head only when it matches the given entry; c is not the head, so this
        // returns null and removes nothing.
        assertNull(reopened.pop(entry("c", "")));
        BufferObject head = (BufferObject) reopened.pop(entry("b", ""));
        assertEquals("third", ((BufferredStreamRequest) head.getObject()).getRequest());
        // Reopening after the pop shows two entries, so the removal was written to disk.
        assertEquals(2, new PersistentRingBuffer(2, dir, new StreamComparator()).size());
    }

    private static BufferObject entry(String uid, String request) {
        return new BufferObject(new BufferredStreamRequest(uid, request), 0);
    }

    /**
     * Adapter with zero position, duration and size whose Meta reports the player name TestPlayer
     * and a 320 by 480 screen.
     */
    private static class Player implements StreamAdapter {
        @Override
        public int getPosition() {
            return 0;
        }

        @Override
        public int getDuration() {
            return 0;
        }

        @Override
        public int getWidth() {
            return 0;
        }

        @Override
        public int getHeight() {
            return 0;
        }

        @Override
        public Meta getMeta() {
            return new Meta() {
                @Override
                public String getPlayerName() {
                    return "TestPlayer";
                }

                @Override
                public String getPlayerVersion() {
                    return "1";
                }

                @Override
                public int getScreenWidth() {
                    return 320;
                }

                @Override
                public int getScreenHeight() {
                    return 480;
                }
            };
        }
    }
}
