/*
 * Receives player state changes: ready, buffering and ended, plus errors carried as a
 * ContentTitle.
 */
package uk.co.quarator.smpan.playback.control;

import uk.co.quarator.smpan.playback.ContentTitle;

public interface PlaybackListener2 {

    void onReady();

    void onError(ContentTitle contentTitle);

    void onBuffering();

    void onEnded();

}
