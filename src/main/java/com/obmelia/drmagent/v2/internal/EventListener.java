/*
 * Receives download callbacks for one content object and turns each into a task posted to that
 * content's dispatchHandler, so the content listener is called from that handler. Every callback
 * posts only when contentListener is set at call time, and the task reads the listener again when
 * it runs. complete and stopped first move the content from DOWNLOADING to CLOSED, whether or not
 * a listener is set. error also files a QoS ErrorReport with the current playback position and
 * time, but only when a listener exists.
 */
package com.obmelia.drmagent.v2.internal;

import com.obmelia.drmagent.v2.DRMContentState;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DownloadListener;
import com.obmelia.drmagent.v2.internal.qos.ErrorReport;
import com.obmelia.drmagent.v2.qos.QOSInfo;

/**
 * Listens for download updates of a {@link DRMContentImpl} and forwards them
 * to the content listener through the content's dispatch handler.
 */
final class EventListener implements DownloadListener {
	
	/**
	 * Owning content; its listener, dispatch handler, state and session data are read on every
	 * callback.
	 */
	final DRMContentImpl content;
	EventListener(DRMContentImpl content) {
		this.content = content;
	}

	@Override
	public final void started(final int firstRequestedChunkIndex, final int numRequestedChunks, final int numChunksIncludingUnprocessedCrypto) {
		if(content.contentListener != null) {
			content.dispatchHandler.post( new StartedTask(this, firstRequestedChunkIndex,
				numRequestedChunks, numChunksIncludingUnprocessedCrypto) );
		}
	}

	@Override
	public final void segmentDownloaded(final int firstRequestedChunkIndex, final int segmentIndex, final int numRequestedChunks, final int numSegments) {
		if(content.contentListener != null) {
			content.dispatchHandler.post( new SegmentDownloadedTask(this, firstRequestedChunkIndex, segmentIndex, 
					numRequestedChunks, numSegments) );
		}
	}

	@Override
	public final void error(final DRMError drmError) {
		if(content.contentListener != null) {

	        final int documentOffset = content.getPlaybackPosition();

	        final QOSInfo.Error error = new QOSInfo.Error(drmError, documentOffset, System.currentTimeMillis() );
	        AgentLog.reporter.report( new ErrorReport( content.getSessionID(), content.contentUri, error ) );

	        content.dispatchHandler.post( new ErrorTask(this, drmError) );
		}
	}

	@Override
	public final void complete(final int firstRequestedChunkIndex, final int numRequestedChunks) {
		// Only DOWNLOADING moves to CLOSED, and other states are left as they are. The change is
		// made before posting, so the state is already CLOSED when the listener's complete runs.
		if(content.state == DRMContentState.DOWNLOADING) {
			content.state = DRMContentState.CLOSED;
		}

		if(content.contentListener != null) {
			content.dispatchHandler.post( new CompleteTask(this, firstRequestedChunkIndex, numRequestedChunks));
		}
	}

	@Override
	public final void stopped(final int firstRequestedChunkIndex, final int numRequestedChunks, final int numChunksIncludingUnprocessedCrypto) {
		if(content.state == DRMContentState.DOWNLOADING) {
			content.state = DRMContentState.CLOSED;
		}

		if(content.contentListener != null) {
			content.dispatchHandler.post( new StoppedTask(this, firstRequestedChunkIndex,
					numRequestedChunks, numChunksIncludingUnprocessedCrypto ));
		}
	}
}
