/*
 * Callbacks for one content's download and playback: start, each downloaded segment, error,
 * completion, stop, new subtitles and bitrate switches. Chunk ranges come as a first index plus a
 * count.
 */
package com.obmelia.drmagent.v2;

import com.obmelia.drmagent.v2.subtitles.Subtitle;

/**
 * Hears of the progress of a content's download and playback.
 */
public interface DRMContentListener {

    void started(int firstRequestedChunkIndex, int numRequestedChunks, int numChunksIncludingUnprocessedCrypto);

    void segmentDownloaded(int firstRequestedChunkIndex, int segmentIndex, int numRequestedChunks, int numSegments);

    void error(DRMError drmError);

    void complete(int firstRequestedChunkIndex, int numRequestedChunks);

    void stopped(int firstRequestedChunkIndex, int numRequestedChunks, int numChunksIncludingUnprocessedCrypto);

    void subtitleAvailable(Subtitle subtitle);

    void bitrateSwitch(int fromBitrate, int toBitrate);
}
