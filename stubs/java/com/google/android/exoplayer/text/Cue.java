// Stand-in for ExoPlayer r1's text.Cue (r1 is not served): one subtitle cue.
package com.google.android.exoplayer.text;

public class Cue {
    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
