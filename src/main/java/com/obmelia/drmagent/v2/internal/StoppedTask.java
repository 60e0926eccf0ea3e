/*
 * Carries a download-stopped event with the same three counts as the started event;
 * EventListener.stopped posts it after closing a downloading content.
 */
package com.obmelia.drmagent.v2.internal;

final class StoppedTask implements Runnable {
	final EventListener listener;
	final int firstRequestedChunkIndex;
	final int numRequestedChunks;
	final int numChunksIncludingUnprocessedCrypto;
	
	StoppedTask( EventListener listener, final int firstRequestedChunkIndex, final int numRequestedChunks, final int numChunksIncludingUnprocessedCrypto ) {
		this.listener = listener;
		this.firstRequestedChunkIndex = firstRequestedChunkIndex;
		this.numRequestedChunks = numRequestedChunks;
		this.numChunksIncludingUnprocessedCrypto = numChunksIncludingUnprocessedCrypto;
	}
	
	@Override
	public final void run() {
		// Any exception thrown while notifying the listener is logged as a DRMContent warning and
		// not rethrown.
		try {
			listener.content.contentListener.stopped( this.firstRequestedChunkIndex, this.numRequestedChunks, this.numChunksIncludingUnprocessedCrypto);
		}catch(final Exception e){
			AgentLog.warn("DRMContent","Error while propagating event: " + e.getMessage());
		}
	}
}
