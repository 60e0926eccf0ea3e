/*
 * Reports a download's start, each downloaded segment, completion, stop and errors, naming the
 * requested chunks by first index and count.
 */
package com.obmelia.drmagent.v2.internal;

import com.obmelia.drmagent.v2.DRMError;

/**
 * Hears of the progress of a content's download.
 */
interface DownloadListener {

    void started(int firstRequestedChunkIndex, int numRequestedChunks, int numChunksIncludingUnprocessedCrypto);

    void segmentDownloaded(int firstRequestedChunkIndex, int segmentIndex, int numRequestedChunks, int numSegments);

    void error(DRMError drmError);

    void complete(int firstRequestedChunkIndex, int numRequestedChunks);

    void stopped(int firstRequestedChunkIndex, int numRequestedChunks, int numChunksIncludingUnprocessedCrypto);
}
