/*
 * Callback that DrmMediaPlayer calls when its session reports playback completed.
 */
package uk.co.quarator.drm;

/**
 * Told when playback reaches the end.
 */
public interface DrmPlayerCompletionListener {
    void onCompletion(DrmMediaPlayer player);
}
