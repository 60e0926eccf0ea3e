// Stand-in for ExoPlayer r1's text.TextRenderer (r1 is not served).
package com.google.android.exoplayer.text;

import java.util.List;

public interface TextRenderer {
    void onCues(List<Cue> cues);
}
