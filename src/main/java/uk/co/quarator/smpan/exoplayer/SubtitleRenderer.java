/*
 * Receives subtitle cues from the text renderer and relays each cue list, unchanged, to every
 * registered SubtitleCueListener in the order they were added.
 */
package uk.co.quarator.smpan.exoplayer;

import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.TextRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.co.quarator.smpan.ui.subtitle.cues.SubtitleCueSource;

public final class SubtitleRenderer implements TextRenderer, SubtitleCueSource {
    private List<SubtitleCueListener> listeners = new ArrayList<>();

    @Override
    public void onCues(List<Cue> list) {
        for (SubtitleCueListener listener : listeners) {
            listener.onCues(list);
        }
    }

    @Override public void addListener(SubtitleCueListener listener) {
        // Null is ignored; the same listener may be added twice and then receives each cue list
        // twice.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override public void removeListener(SubtitleCueListener listener) {
        if (listener != null) {
            // Removes every occurrence, so a listener added twice is removed by one call.
            listeners.removeAll(Collections.singleton(listener));
        }
    }
}
