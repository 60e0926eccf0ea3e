/*
 * Carries a download-started event, with the requested chunk range and the chunk count including
 * unprocessed crypto, to the content listener when the dispatch handler runs it.
 */
package com.obmelia.drmagent.v2.internal;

final class StartedTask implements Runnable {
	final EventListener listener;
	final int firstRequestedChunkIndex;
	final int numRequestedChunks;
	final int numChunksIncludingUnprocessedCrypto;
	
	StartedTask( EventListener listener, final int firstRequestedChunkIndex,	final int numRequestedChunks, final int numChunksIncludingUnprocessedCrypto ) {
		this.listener = listener;
		this.firstRequestedChunkIndex = firstRequestedChunkIndex;
		this.numRequestedChunks = numRequestedChunks;
		this.numChunksIncludingUnprocessedCrypto = numChunksIncludingUnprocessedCrypto;
	}
	
	@Override
	public final void run() {
		// Exceptions from the listener, or from a listener that is null by run time, are caught
		// and logged as warnings rather than leaving run.
		try {
			listener.content.contentListener.started( this.firstRequestedChunkIndex, this.numRequestedChunks, this.numChunksIncludingUnprocessedCrypto );
		}catch(final Exception e){
			AgentLog.warn("DRMContent","Error while propagating event: " + e.getMessage());
		}
	}
}
