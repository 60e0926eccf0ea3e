/*
 * Runnable that delivers one DRMError to the content's listener from the dispatch handler, logging
 * any exception the listener throws instead of passing it on.
 */
package com.obmelia.drmagent.v2.internal;

import com.obmelia.drmagent.v2.DRMError;

final class ErrorTask implements Runnable {
	final EventListener listener;
	final DRMError e;
	
	ErrorTask( EventListener listener, DRMError e ) {
		this.listener = listener;
		this.e = e;
	}
	
	@Override
	public final void run() {
		try {
			listener.content.contentListener.error( e );
		}catch(final Exception e){
			AgentLog.warn("DRMContent","Error while propagating event: " + e.getMessage());
		}
	}
}
