/*
 * Tracks one media stream by polling a StreamAdapter for its play position and recording play
 * segments in playStates. Each segment is an array of segment start position, latest position and
 * a base-36 wall-clock second. update() is called repeatedly and decides when a segment ends or a
 * send is due by setting doSync. sync() then sends the copied attributes with the segment list
 * through the SpringStreams collector. stop() forces a last send and unregisters the stream.
 */
package de.ixravan.mobile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Stream {

    String streamname;
    private SpringStreams collector;
    private String uid;
    private long start;
    private Map<String, Object> attributes;
    private int lastSync;
    private StreamAdapter adapter;
    private List<Object[]> playStates;
    private int syncrate;
    private int syncrates[];
    private int duration;
    private Object[] state = null;
    private int pause;
    private boolean doSync = true;
    private boolean closed = false;
    private int syncratesIndex = 0;

    public Stream(SpringStreams collector, String streamname, StreamAdapter adapter, Map<String, Object> attributes) {
        this.collector = collector;
        this.adapter = adapter;
        this.streamname = streamname;
        uid = generateUid();
        start = (System.currentTimeMillis() / 1000);
        // The first segment starts at position 0, and its timestamp is the stream start in
        // seconds, written in base 36.
        state = new Object[]{new Integer(0), new Integer(0), "" + Long.toString(start, 36)};
        this.attributes = new HashMap<String, Object>(attributes);
        playStates = new ArrayList<Object[]>();
        playStates.add(state);
        syncratesIndex = 0;
        syncrate = collector.syncrate;
        syncrates = collector.getSyncRates();
        // Takes the first configured sync rate, if there is one, in place of the collector's
        // single syncrate.
        switchSyncRate();
        // "dur" wins over "duration". A value that is not a number is parsed as text, and if none
        // is given, duration stays 0 so sync() asks the adapter later.
        Object dur = attributes.get("dur");
        if (dur == null) dur = attributes.get("duration");
        if (dur != null) {
            if (dur instanceof Number) {
                duration = ((Number) dur).intValue();
            } else {
                try {
                    duration = Integer.parseInt(dur.toString());
                } catch (Exception e) {
                    throw new IllegalArgumentException("could not parse duration: " + dur.toString());
                }
            }
        }
    }


    public static String generateUid() {
        // The result is the base-36 millisecond time followed directly by a base-36 random number
        // below 10^10, with no separator between them.
        String randomPart = Long.toString(Math.round(Math.random() * 10000000000L), 36);
        String timePart = Long.toString(System.currentTimeMillis(), 36);
        return timePart + randomPart;
    }

    private void addPlayState(Integer state, Integer time) {
        this.state = new Object[]{state, time, Integer.toString((int) (System.currentTimeMillis() / 1000), 36)};
        // The state that exceeds maxstates is still kept, and closing makes every later update()
        // return at once.
        if (playStates.size() < collector.maxstates) {
            playStates.add(this.state);
        } else {
            playStates.add(this.state);
            collector.debug("warn: reached maxstates " + collector.maxstates + " - close stream");
            closed = true;
        }
    }

    private void addState(int now) {
        addPlayState(now, now);
        doSync = true;
        pause = 0;
    }

    private void switchSyncRate() {
        // Each configured rate is used once, in order; after the last one, syncrate keeps its
        // final value.
        if (syncrates != null && syncratesIndex < syncrates.length) {
            syncrate = syncrates[syncratesIndex++];
            collector.debug("switch syncrate to " + syncrate);
        }
    }

    void update(long time) {
        if (closed) return;
        try {
            int now = adapter.getPosition();
            int last = (Integer) state[1];
            // While the position is unchanged, pause counts polls, and doSync is set only on the
            // poll where the count equals pausesync.
            if (last == now) {
                if (pause >= 0) {
                    pause++;
                    if (pause == collector.pausesync) {
                        doSync = true;
                    }
                }
                return;
            }
            // A new segment starts after a long pause, a forward jump of more than one, or any
            // backward seek. For example, last 10 and now 12 starts a new segment, while now 11
            // extends the current one.
            if (pause >= collector.pausesync) {
                addState(now);
            } else if (last < now - 1) {
                addState(now);
            } else if (last > now) {
                addState(now);
            } else {
                state[1] = now;
                // Both the segment length and the distance since the last send must reach
                // syncrate. With syncrate 20, segment 0..20 and lastSync 0, a send is triggered
                // and the next rate is taken.
                if (((Integer) state[1] - (Integer) state[0]) >= syncrate && now - lastSync >= syncrate) {
                    doSync = true;
                    switchSyncRate();
                }
                pause = 0;
            }
        } catch (Exception e) {
            // A failure while polling the adapter ends tracking for good.
            closed = true;
            collector.error("Stream:" + e.getMessage(), e);
        }
    }

    public void stop() {
        if (closed) {
            return;
        }
        // Forces a final send even if nothing changed since the last one.
        doSync = true;
        sync(0);
        closed = true;
        collector.unregister(this);
    }

    void sync(long time) {
        if (doSync) {

            // A fresh copy each time keeps the added keys out of the stored attributes.
            Map<String, Object> sdata = new HashMap<String, Object>(attributes);

            sdata.put("uid", uid);
            sdata.put("pst", playStates);
            sdata.put("vt", System.currentTimeMillis() / 1000 - start);
            if(duration==0)duration= adapter.getDuration();
            sdata.put("dur", duration);
            sdata.put("sx", adapter.getWidth());
            sdata.put("sy", adapter.getHeight());
            collector.send(adapter.getMeta(), sdata);
            // Saves the sent position so update() can space out later sends by syncrate.
            lastSync = (Integer) state[1];
        }
        doSync = false;
    }

    public String getUid() {
        return new String(uid);
    }
}
