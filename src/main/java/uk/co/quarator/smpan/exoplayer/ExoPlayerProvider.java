/*
 * Supplies the ExoPlayer instance that a new controller wraps.
 */
package uk.co.quarator.smpan.exoplayer;

import com.google.android.exoplayer.ExoPlayer;

public interface ExoPlayerProvider {

    ExoPlayer getPlayer();

}
