/*
 * Holds all subtitles of a content in insertion order. Once start is called, a daemon thread polls
 * the callback for the playback position and delivers each subtitle that newly becomes current.
 * Subtitles arrive ready-made through addSubtitles, or as TTML/DFXP or SRT/WebVTT bytes through
 * addRawSubtitles. isLoaded and markLoaded let callers skip fragments they have already added. All
 * state is guarded by the manager's lock; release stops the thread, drops the callback and clears
 * everything, after which start may be called again.
 */
package com.obmelia.drmagent.v2.internal.subtitle;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.AgentLog;
import com.obmelia.drmagent.v2.internal.playback.PlaybackCallback;
import com.obmelia.drmagent.v2.subtitles.Subtitle;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The subtitles of a content. Once started, it follows the playback position and hands each
 * subtitle that becomes current to the playback callback.
 */
public class SubtitleManager {

    private static final String TAG = "SubtitleManager";

    /**
     * A subtitle reaches the callback up to this many milliseconds after it begins.
     */
    private static final long POLL_INTERVAL_MS = 200;

    /**
     * Groups 1 to 4 are the start's optional hours, minutes, seconds and milliseconds, and groups
     * 5 to 8 are the end's. A comma or a dot before the milliseconds lets one pattern serve both
     * SRT and WebVTT.
     */
    private static final Pattern SRT_TIMES = Pattern.compile(
            "(?:(\\d+):)?(\\d{1,2}):(\\d{2})[,.](\\d{3})\\s*-->\\s*(?:(\\d+):)?(\\d{1,2}):(\\d{2})[,.](\\d{3})");

    private final List<Subtitle> subtitles = new ArrayList<Subtitle>();

    /**
     * Entries are trackName@startTime and stay until clear or release.
     */
    private final Set<String> loaded = new HashSet<String>();

    private PlaybackCallback callback;

    private Thread follower;

    public synchronized boolean isLoaded(String trackName, long startTime) {
        // A fragment counts as loaded only for the exact track name and start time it was marked
        // with.
        return loaded.contains(trackName + "@" + startTime);
    }

    public synchronized void markLoaded(String trackName, long startTime) {
        loaded.add(trackName + "@" + startTime);
    }

    public synchronized void addSubtitles(List<Subtitle> newSubtitles) {
        subtitles.addAll(newSubtitles);
    }

    /**
     * Adds the subtitles of a TTML/DFXP or SRT/WebVTT document, shifted by the offset.
     */
    public void addRawSubtitles(DRMContent.FourCC format, String language, byte[] data, long offsetInMsec) {
        List<SubtitleFragmentParser$Cue> cues;
        switch (format) {
            case TTML:
            case DFXP:
                cues = SubtitleFragmentParser.parse(data);
                break;
            case SRT:
            case VTT:
                // WebVTT goes through the SRT parser; its header block has no timing line and so
                // yields no cue.
                cues = parseSrt(new String(data, StandardCharsets.UTF_8));
                break;
            default:
                throw new DRMAgentException("Unsupported subtitle format: " + format, DRMError.NOT_SUPPORTED);
        }
        // The language is used as the track name of the resulting subtitles.
        addSubtitles(SubtitleConverter.toSubtitles(language, cues, offsetInMsec));
    }

    private static List<SubtitleFragmentParser$Cue> parseSrt(String text) {
        List<SubtitleFragmentParser$Cue> cues = new ArrayList<SubtitleFragmentParser$Cue>();
        // Carriage returns are removed first so CRLF files split the same way. Blocks are
        // separated by lines that are empty or hold only whitespace.
        for (String block : text.replace("\r", "").split("\n\\s*\n")) {
            String[] lines = block.split("\n");
            for (int i = 0; i < lines.length; i++) {
                Matcher m = SRT_TIMES.matcher(lines[i]);
                // The first timing line in a block is used, and the number or identifier above it
                // is ignored. A block without a timing line adds nothing. Cue settings after the
                // end time are ignored, because find matches only the times.
                if (m.find()) {
                    StringBuilder cueText = new StringBuilder();
                    for (int j = i + 1; j < lines.length; j++) {
                        // Every later line of the block is cue text, joined with line breaks.
                        cueText.append(j > i + 1 ? "\n" : "").append(lines[j]);
                    }
                    cues.add(new SubtitleFragmentParser$Cue(millis(m, 1), millis(m, 5), cueText.toString()));
                    break;
                }
            }
        }
        return cues;
    }

    private static long millis(Matcher m, int group) {
        long hours = m.group(group) == null ? 0 : Long.parseLong(m.group(group));
        // Example: 00:01:02,500 gives ((0*60+1)*60+2)*1000+500 = 62500 ms. Without the hours part,
        // hours count as 0.
        return ((hours * 60 + Long.parseLong(m.group(group + 1))) * 60 + Long.parseLong(m.group(group + 2))) * 1000
                + Long.parseLong(m.group(group + 3));
    }

    /** The subtitle shown at the position, null when none is. */
    public synchronized Subtitle getSubtitle(int positionInMsec) {
        // A linear scan in insertion order, so among overlapping subtitles the one added first
        // wins. The start is inclusive and the end exclusive.
        for (Subtitle subtitle : subtitles) {
            if (positionInMsec >= subtitle.mStartTime && positionInMsec < subtitle.mEndTime) {
                return subtitle;
            }
        }
        return null;
    }

    public synchronized void clear() {
        subtitles.clear();
        loaded.clear();
    }

    public synchronized void setPlaybackCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    public synchronized void start() {
        // Calling start a second time keeps the follower already running.
        if (follower != null) {
            return;
        }
        follower = new Thread("SubtitleFollower") {
            @Override
            public void run() {
                // Holds the last subtitle seen, so each is delivered once per stretch that it is
                // current.
                Subtitle shown = null;
                while (!isInterrupted()) {
                    PlaybackCallback current;
                    // Only the read of callback is locked. The callback itself runs outside the
                    // lock, so the manager's other methods stay usable while it runs.
                    synchronized (SubtitleManager.this) {
                        current = callback;
                    }
                    if (current != null) {
                        Subtitle subtitle = getSubtitle((int) current.getCurrentTime());
                        // Compared by identity, so a different Subtitle object with the same text
                        // counts as new.
                        if (subtitle != null && subtitle != shown) {
                            try {
                                current.subtitleAvailable(subtitle);
                            } catch (Exception e) {
                                AgentLog.error(TAG, "Error while handing on subtitle: " + e.getMessage(), e);
                            }
                        }
                        // Set even to null, so a subtitle that becomes current again after a gap
                        // is delivered again.
                        shown = subtitle;
                    }
                    try {
                        Thread.sleep(POLL_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        // A daemon thread does not keep the JVM from exiting if release is never called.
        follower.setDaemon(true);
        follower.start();
    }

    public synchronized void release() {
        if (follower != null) {
            follower.interrupt();
            // Clearing the reference lets a later start create a new thread. The old one exits at
            // its next loop test or sleep.
            follower = null;
        }
        callback = null;
        // Subtitles and loaded marks are removed too, so a reused manager starts empty.
        clear();
    }
}
