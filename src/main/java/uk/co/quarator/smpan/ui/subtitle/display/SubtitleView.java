/*
 * A TextView anchored at the bottom centre that turns a list of cues into one block of text, one
 * line per cue.
 */
package uk.co.quarator.smpan.ui.subtitle.display;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.exoplayer.text.Cue;

import java.util.List;

/**
 * Shows the current subtitle cues, one line each, at the bottom of its container.
 */
public class SubtitleView extends TextView {
    public SubtitleView(Context context) {
        super(context);
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    public void showCues(List<Cue> cues) {
        StringBuilder text = new StringBuilder();
        for (Cue cue : cues) {
            // A newline goes before every cue but the first, so two cues give one line break. An
            // empty list sets empty text and clears what was shown.
            text.append(text.length() == 0 ? "" : "\n").append(cue.text);
        }
        setText(text);
    }
}
