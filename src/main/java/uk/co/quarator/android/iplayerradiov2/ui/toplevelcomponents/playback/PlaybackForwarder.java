/*
 * Keeps one ForwardingListener registered with the playback service and swaps only its target, so
 * setListener changes the receiver without registering again. The service is resolved on attach.
 * Resume adds the forwarder and shows the modal state with the current item and state, and pause
 * removes it and hides that state. The modal state is given the same forwarding listener, and the
 * target starts as NullPlaybackListener.NULL until setListener is called.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback;

import android.app.Activity;

import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.NullPlaybackListener;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackListener;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackService;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks.ActivityAttachListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks.ActivityPauseListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks.ActivityResumeListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.PlaybackModalState;
import uk.co.quarator.android.media.PlaybackState;

/**
 * Relays playback service events to one replaceable listener while the host is between resume and
 * pause.
 */
public final class PlaybackForwarder {

	private PlaybackListener listener = NullPlaybackListener.NULL;
	private ForwardingListener forwardingListener = new ForwardingListener();
	private PlaybackService playbackService;

	/**
	 * Given forwardingListener in the constructor, the same object the service calls, so both feed
	 * the current target.
	 */
	private PlaybackModalState modalState = new PlaybackModalState();

	public PlaybackForwarder(BaseFragment fragment) {
		modalState.setListener(forwardingListener);

		ActivityCallbacks callbacks = fragment.getActivityCallbacks();
		callbacks.addAttachListener(new ActivityAttachListener() {
			@Override
			public void onAttach(Activity activity) {
				// Resume and pause dereference this, so attach must run first.
				playbackService = BBCiPlayerRadioApp.playbackServiceFrom(activity);

			}
		});
		callbacks.addResumeListener(new ActivityResumeListener() {
			@Override
			public void onResume() {
				// Registered on resume and removed on pause, so nothing is forwarded while the host
				// is paused.
				playbackService.addPlaybackListener(forwardingListener);

				modalState.show(playbackService.getCurrentPlayingItem(), playbackService.getPlaybackState());
			}
		});
		callbacks.addPauseListener(new ActivityPauseListener() {
			@Override
			public void onPause() {
				playbackService.removePlaybackListener(forwardingListener);

				modalState.hide(playbackService.getCurrentPlayingItem(), playbackService.getPlaybackState());
			}
		});
	}

	/**
	 * Takes effect from the next forwarded event, because ForwardingListener reads this field on
	 * every call.
	 */
	public void setListener(PlaybackListener listener) {
		this.listener = listener;
	}

	/**
	 * Passes each of the four callbacks through unchanged to the listener current at call time.
	 */
	private class ForwardingListener implements PlaybackListener {

		@Override
		public void onPlayerStateUpdated(PlayableId playableId, PlaybackState newState,
				PlaybackState oldState) {
			listener.onPlayerStateUpdated(playableId, newState, oldState);
		}

		@Override
		public void onPositionUpdate(PlayableId playableId, int position, int totalDuration) {
			listener.onPositionUpdate(playableId, position, totalDuration);
		}

		@Override
		public void onPlaybackComplete(PlayableId playableId) {
			listener.onPlaybackComplete(playableId);
		}

		@Override
		public void onPlaybackError(PlayableId playableId, PlaybackListener.ErrorReason reason) {
			listener.onPlaybackError(playableId, reason);
		}
	};
}
