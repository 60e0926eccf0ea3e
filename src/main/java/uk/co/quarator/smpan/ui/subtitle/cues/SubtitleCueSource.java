/*
 * An observer contract. Listeners are added and removed by reference, and each one receives the
 * list of ExoPlayer cues that are current at every update.
 */
package uk.co.quarator.smpan.ui.subtitle.cues;

import com.google.android.exoplayer.text.Cue;

import java.util.List;

/**
 * Source of subtitle cues: each listener is told of the cues to show now.
 */
public interface SubtitleCueSource {
    void addListener(SubtitleCueListener listener);

    void removeListener(SubtitleCueListener listener);

    interface SubtitleCueListener {
        void onCues(List<Cue> cues);
    }
}
