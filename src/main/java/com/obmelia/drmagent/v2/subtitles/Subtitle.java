/*
 * Immutable value for one cue of a named track. Its public final fields are set once by the
 * constructor and never change.
 */
package com.obmelia.drmagent.v2.subtitles;

/**
 * A subtitle cue: its text, shown from mStartTime up to mEndTime (milliseconds of playback).
 */
public class Subtitle {

    public final String mTrackName;
    public final long mStartTime;
    public final long mEndTime;
    public final String mText;

    public Subtitle(String trackName, long startTime, long endTime, String text) {
        mTrackName = trackName;
        mStartTime = startTime;
        mEndTime = endTime;
        mText = text;
    }
}
