/*
 * Per-request state that SegmentSource fills before muxing: tracks, start times, chunks, counts
 * and the active loader.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.dash;

import java.util.List;

final class SegmentState
{
	Track _videoTrack;
	Track _audioTrack;
	long _startPts;
	double _startTime;
	List<Chunk> _chunks;
	int _segmentOffset;
	int _chunkCount;
	int _totalChunks;
	int _audioChunkCount;
	long _audioStartTime;
	SegmentLoader loader;
}
