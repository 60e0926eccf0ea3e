/*
 * Callback contract for a video Surface or a SubtitlesHolder becoming available or going away;
 * each call receives the affected object.
 */
package uk.co.quarator.smpan.playback;

import android.view.Surface;

import uk.co.quarator.smpan.ui.subtitle.SubtitlesHolder;

public interface VideoOutputListener {
    void onSurfaceAvailable(Surface surface);
    void onSubtitlesAvailable(SubtitlesHolder subtitlesHolder);
    void onSurfaceDestroyed(Surface surface);
    void onSubtitlesCleared(SubtitlesHolder subtitlesHolder);
}
