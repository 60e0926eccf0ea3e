/*
 * Shows the play queue as a fragment styled as a dialog and sized from two dimension resources.
 * onAttach fetches the stats reporter before onCreate uses it to record the page view. onCreate
 * also builds the dependencies, resolves the play queue and creates the view controller that
 * onCreateView later binds to the inflated PlayQueueView. A subscribed handler records a click
 * action for each PlayQueueItemSelectedMsg, labelled play or select according to whether playback
 * is active.
 */
package uk.co.quarator.android.iplayerradiov2.ui.playqueue;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.lookup.PlayQueueLookup;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueue;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageSubscriber;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseDialogFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ComponentProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.DialogSizer;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ComponentController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.playqueue.PlayQueueViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.e.playqueue.PlayQueueView;

public class PlayQueueFragment extends BaseDialogFragment {

	private StatsReporter analytics;
	private Dependencies popoverHelper;
	private PlayQueueViewController playQueueViewController;
	private PlayQueue playQueue;

	public PlayQueueFragment() {}

	public static PlayQueueFragment newInstance() {
		return new PlayQueueFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Set here because onAttach runs before onCreate, so the page-view report in onCreate and
		// the selection handler both find it ready.
		analytics = StatsReporter.getInstance(activity);
	}

	/**
	 * Initialised with the fragment instance, so its task queue already exists when onCreate
	 * builds the dependencies from it.
	 */
	ComponentController busSubscriber = new ComponentController(this, this);
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The selection handler later asks these dependencies for the playback state service.
		popoverHelper = ComponentProvider.createDependencies(getActivity(), busSubscriber.getTaskQueue());

		playQueue = PlayQueueLookup.resolvePlayQueue(getContext());
		// Built before any view exists, because onCreateView binds the inflated view to this
		// controller.
		playQueueViewController = new PlayQueueViewController(playQueue, this);

		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog);

		final int dialogWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.popover_dialog_width);
		final int dialogHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.popover_dialog_height);

		analytics.trackPage("radio.play_queue.page");
		
		DialogSizer.setSizeOnStart(this, dialogWidth, dialogHeight);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View viewRoot = inflater.inflate(R.layout.playqueue_fragment_view, container, false);

		PlayQueueView v = (PlayQueueView) viewRoot.findViewById(R.id.playqueue_view);
		playQueueViewController.bindView(v);

		return viewRoot; 
	}

	@MessageSubscriber.Subscribe private void onItemSelectedFromQueueView(PlayQueueItemSelectedMsg msg) {
		// When playback is active the action is play and carries the queue type as an extra
		// argument; otherwise it is select with no queue type.
		if (popoverHelper.getPlaybackStateService().isPlaying()) {
			analytics.trackAction("radio.play_queue.page", "click", "play", playQueue.getQueueType());
		} else {
			analytics.trackAction("radio.play_queue.page", "click", "select");
		}
	}
}
