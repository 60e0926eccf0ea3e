/*
 * Delivers a download-complete event with its chunk range to the content's listener when run;
 * EventListener.complete posts it to the content's dispatch handler.
 */
package com.obmelia.drmagent.v2.internal;

final class CompleteTask implements Runnable {
	final EventListener listener;
	final int firstRequestedChunkIndex;
	final int numRequestedChunks;
	
	CompleteTask( EventListener listener, final int firstRequestedChunkIndex, final int numRequestedChunks ) {
		this.listener = listener;
		this.firstRequestedChunkIndex = firstRequestedChunkIndex;
		this.numRequestedChunks = numRequestedChunks;
	}
	
	@Override
	public final void run() {
		// Any exception from the listener is logged as a warning instead of escaping run.
		try {
			listener.content.contentListener.complete( this.firstRequestedChunkIndex, this.numRequestedChunks );
		}catch(final Exception e){
			AgentLog.warn("DRMContent","Error while propagating event: " + e.getMessage());
		}
	}
}
