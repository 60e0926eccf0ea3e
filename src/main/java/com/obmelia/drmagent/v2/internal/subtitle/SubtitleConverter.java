/*
 * Converts fragment cues to Subtitle objects under one track name, adding the fragment's start
 * offset to both cue times.
 */
package com.obmelia.drmagent.v2.internal.subtitle;

import com.obmelia.drmagent.v2.subtitles.Subtitle;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the cues of a fragment into subtitles on the playback's time line.
 */
public final class SubtitleConverter {

    private SubtitleConverter() {
    }

    public static List<Subtitle> toSubtitles(String trackName, List<SubtitleFragmentParser$Cue> cues, long offsetInMsec) {
        List<Subtitle> subtitles = new ArrayList<Subtitle>();
        for (SubtitleFragmentParser$Cue cue : cues) {
            // Example: a cue at 1000–3000 ms in a fragment starting at 60000 ms becomes
            // 61000–63000 ms; the order follows the cue list.
            subtitles.add(new Subtitle(trackName, offsetInMsec + cue.begin, offsetInMsec + cue.end, cue.text));
        }
        return subtitles;
    }
}
