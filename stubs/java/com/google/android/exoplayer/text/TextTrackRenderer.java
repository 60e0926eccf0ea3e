// Stand-in for ExoPlayer r1's text.TextTrackRenderer (r1 is not served): holds the subtitle
// source and the renderer that cues would be sent to.
package com.google.android.exoplayer.text;

import android.os.Looper;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;

public final class TextTrackRenderer extends TrackRenderer {
    /**
     * Ignores its arguments, so onCues is never called, unlike ExoPlayer's renderer, which passes
     * decoded cues to textRenderer on textRendererLooper.
     */
    public TextTrackRenderer(SampleSource source, TextRenderer textRenderer, Looper textRendererLooper) {
    }
}
