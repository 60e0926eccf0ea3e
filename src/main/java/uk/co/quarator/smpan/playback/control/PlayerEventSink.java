/*
 * Receives chunk and progress events; ExoPlayerController passes it to its event forwarders.
 */
package uk.co.quarator.smpan.playback.control;

import uk.co.quarator.smpan.playback.model.ChunkEvent;
import uk.co.quarator.smpan.playback.model.ProgressEvent;

public interface PlayerEventSink {
    void onChunkEvent(ChunkEvent chunkEvent);

    void onProgressEvent(ProgressEvent progressEvent);
}
