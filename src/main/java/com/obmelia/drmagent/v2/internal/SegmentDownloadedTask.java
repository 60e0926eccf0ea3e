/*
 * Carries one segment-downloaded event, with its chunk range and segment counts, from
 * EventListener to the content listener when the dispatch handler runs it.
 */
package com.obmelia.drmagent.v2.internal;

final class SegmentDownloadedTask implements Runnable {
	final EventListener listener;
	final int firstRequestedChunkIndex;
	final int segmentIndex;
	final int numRequestedChunks;
	final int numSegments;
	
	SegmentDownloadedTask( EventListener listener, final int firstRequestedChunkIndex, final int segmentIndex, final int numRequestedChunks, final int numSegments ) {
		this.listener = listener;
		this.firstRequestedChunkIndex = firstRequestedChunkIndex;
		this.segmentIndex = segmentIndex;
		this.numRequestedChunks = numRequestedChunks;
		this.numSegments = numSegments;
	}
	
	@Override
	public final void run() {
		// The listener field is read at run time; any exception, including one from a listener
		// that is null by then, is logged as a warning instead of propagating out of run.
		try {
			listener.content.contentListener.segmentDownloaded(this.firstRequestedChunkIndex, this.segmentIndex, this.numRequestedChunks, this.numSegments);
		}catch(final Exception e){
			AgentLog.warn("DRMContent","Error while propagating event: " + e.getMessage());
		}
	}
}
