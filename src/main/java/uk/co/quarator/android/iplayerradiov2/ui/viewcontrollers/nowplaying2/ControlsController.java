/*
 * Drives a transport view from the playback service's queue. bindView reads the queue once, paints
 * the controls, and then registers two listeners, so every item change or queue clear repaints
 * them through updateControls. The listeners repaint through getView(), so onViewDestroyed removes
 * both from the queue before the view goes away. bindView has to run before onViewDestroyed,
 * because the queue and listeners are only set there.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying2;

import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueue;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.QueueClearedListener;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.QueueItemChangedListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.PacTransportListener;

/*
 * Keeps the transport controls in step with the play queue.
 */

public class ControlsController extends BaseViewController {

	private QueueClearedListener queueClearedListener;
	private QueueItemChangedListener queueChangedListener;
	private Dependencies viewContext;
	private PlayQueue playQueue;

	@Override
	public void onViewInflated(final Object view) {
		// The framework passes an untyped view, and it must be a PacTransportListener or the cast
		// throws.
		bindView((PacTransportListener) view);
	}

	public ControlsController(final Dependencies dependencies) {
		super(dependencies);
		this.viewContext = dependencies;
	}

	public void bindView(final PacTransportListener view) {
		super.onViewInflated(view);

		// The queue is fetched from the service at each bind, not in the constructor.
		playQueue = viewContext.getPlaybackStateService().getQueue();

		// Paints the controls before any listener exists, so the view matches the queue without
		// waiting for a change.
		updateControls(playQueue);

		queueChangedListener = new QueueItemChangedListener() {

			@Override
			public void onPlayQueueItemChanged() {
				updateControls(playQueue);
			}

		};

		playQueue.addQueueItemChangedListener(queueChangedListener);

		queueClearedListener = new QueueClearedListener() {

			@Override
			public void onQueueCleared() {
				updateControls(playQueue);
			}

		};

		playQueue.addQueueClearedListener(queueClearedListener);

	}

	@Override
	public void onViewDestroyed() {
		super.onViewDestroyed();

		// Both listeners call getView(), so they are unhooked here to stop queue events reaching a
		// destroyed view.
		playQueue.removeQueueClearedListener(queueClearedListener);
		playQueue.removeQueueItemChangedListener(queueChangedListener);
	}

	private void updateControls(final PlayQueue playQueue) {
		// A missing queue or a queue of exactly one item takes the first branch. An empty queue
		// (size 0) falls to the else branch, which calls onStop and then lets hasNextItem choose
		// between the remaining two calls.
		if (playQueue == null || playQueue.size() == 1) {
			((PacTransportListener) getView()).onRewind();
		} else {
			((PacTransportListener) getView()).onStop();
			if (playQueue.hasNextItem()) {
				((PacTransportListener) getView()).onFastForward();
			} else {
				((PacTransportListener) getView()).onPlayPause();
			}
		}
	}

}
