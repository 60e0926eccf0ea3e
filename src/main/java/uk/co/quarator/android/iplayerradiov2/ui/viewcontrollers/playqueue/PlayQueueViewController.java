/*
 * Connects a play-queue view to the shared PlayQueue and the message bus. bindView fills the list
 * and wires taps on items, the close control and the title bar to queue updates and messages. It
 * also registers a queue listener that closes the view and refreshes its title whenever the
 * queue's item changes. That listener stays registered on the queue until onViewDestroyed removes
 * it.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.playqueue;

import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueue;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.QueueItemChangedListener;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ClosePlayQueueMessage;
import uk.co.quarator.android.iplayerradiov2.ui.e.playqueue.PlayQueueView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.TapListener;
import uk.co.quarator.android.iplayerradiov2.ui.playqueue.PlayQueueItemSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.playqueue.PlayQueueMessageRouter;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;

public class PlayQueueViewController extends BaseViewController {

	private PlayQueue playQueue;
	private MessageHandler messageBus;
	/**
	 * Kept in a field so onViewDestroyed can remove the same instance that bindView registered.
	 */
	private QueueItemChangedListener queueItemChangedListener;

	@Override
	public void onViewInflated(Object view) {
		bindView((PlayQueueView) view);
	}

	public PlayQueueViewController(PlayQueue playQueue, MessageHandler messageBus){
		this.playQueue=playQueue;
		this.messageBus=messageBus;
	}

	public void bindView(final PlayQueueView view) {
		// Calls the base class directly rather than this.onViewInflated, which would call bindView
		// again and loop.
		super.onViewInflated(view);
		view.setupList(playQueue);
		view.setPlayQueueClickListener(new PlayQueueView.PlayQueueClickListener() {
            @Override
			public void onItemClicked(PlayableId itemId) {
                playQueue.setCurrentItem(itemId);
                messageBus.handle(new PlayQueueItemSelectedMsg());
                messageBus.handle(new ClosePlayQueueMessage());
                playQueue.queueItemSelected();
            }
        });
		queueItemChangedListener = new QueueItemChangedListener(){
			@Override
			public void onPlayQueueItemChanged() {
				// Guarded by hasView because the listener can fire at any point until
				// onViewDestroyed removes it.
				if(hasView()) {
					view.close();
					view.setTitle(playQueue.getContextLabel());
				}
			}
		};
		playQueue.addQueueItemChangedListener(queueItemChangedListener);
		view.setTitle(playQueue.getContextLabel());
		view.setCloseListener(new TapListener() {
			@Override public void onTap() {
				messageBus.handle(new ClosePlayQueueMessage());
			}
		});

		view.setTitleBarClickListener(new TapListener() {

			@Override
			public void onTap() {
				// A new router is built on each tap and given the queue's origin message as it
				// stands at that moment.
				new PlayQueueMessageRouter(messageBus).route(playQueue.getPlayQueueOriginMsg());
			}
		});
	}

	@Override
	public void onViewDestroyed() {
		playQueue.removeQueueItemChangedListener(queueItemChangedListener);
	}


}
