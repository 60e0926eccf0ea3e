/*
 * An immutable value built by SubtitleFragmentParser and SubtitleManager.parseSrt, then shifted
 * onto the time line by SubtitleConverter.
 */
package com.obmelia.drmagent.v2.internal.subtitle;

/**
 * A cue of a subtitle fragment: its text and when it shows, in milliseconds from the fragment's
 * start.
 */
public class SubtitleFragmentParser$Cue {

    public final long begin;
    public final long end;
    public final String text;

    public SubtitleFragmentParser$Cue(long begin, long end, String text) {
        this.begin = begin;
        this.end = end;
        this.text = text;
    }
}
