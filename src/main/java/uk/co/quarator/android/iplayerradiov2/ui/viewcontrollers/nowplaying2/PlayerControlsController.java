/*
 * Wires the expanded player-controls view to the message bus. A clock tap posts
 * ClockButtonMessage, and play-queue and autoplay taps post their own messages. The volume slider
 * posts each level as an IntMessage, and the end of a volume interaction posts a VOLUME_SLIDER
 * action. Two flags, volumeVisible and playQueueVisible, decide what updateVolumeView shows, and
 * every method that changes a flag calls it afterwards. bindView must come first, because
 * setupClockButton, setupVolumeControls, updatePacControls and updateAutoplayButton cast getView
 * without a hasView check.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying2;

import uk.co.quarator.android.iplayerradiov2.alarm.AlarmController;
import uk.co.quarator.android.iplayerradiov2.application.SettingsReader;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.modelServices.AudioVolumeManager;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackStateService;
import uk.co.quarator.android.iplayerradiov2.playback.service.AutoStopService;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ClockButtonMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.PlayQueueButtonMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.PlayableMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.commands.IntMessage;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.PacExpandedView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.PacInteractionListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.PacVolumeChangedListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.PacVolumeHiddenCallback;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.TapListener;
import uk.co.quarator.android.iplayerradiov2.ui.playqueue.PlayQueueTrackMsg;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

public class PlayerControlsController extends BaseViewController {

	/**
	 * Flipped by the volume icon; hideVolume, disableVolume and the view's volume-hidden callback
	 * set it to false.
	 */
	private boolean volumeVisible;
	/**
	 * Set only through setPlayQueueVisible. While volumeVisible is false, it chooses between the
	 * expanded and the paused layout.
	 */
	private boolean playQueueVisible;
	private final AutoStopService autoStopService;
	private final AlarmController sleepTimerService;
	private final SettingsReader appSettings;
	private final MessageHandler messageBus;
	private final AudioVolumeManager audioVolumeManager;

	/**
	 * One listener shared by every binding; each level is forwarded unchanged as an IntMessage.
	 */
	private PacVolumeChangedListener volumeListener = new PacVolumeChangedListener() {

		@Override
		public void onVolumeChangedValue(int level) {
			messageBus.handle(new IntMessage(level));
		}
	};
	private final PlaybackStateService playbackStateService;


	@Override
	public void onViewInflated(Object view) {
		bindView((PacExpandedView)view);
	}

	public PlayerControlsController(Dependencies dependencies, MessageHandler messageBus) {
		super(dependencies);
		audioVolumeManager = dependencies.getAudioVolumeManager();
		autoStopService = dependencies.getAutoStopService();
		sleepTimerService = dependencies.getAlarmService();
		appSettings = dependencies.getSettings();
		this.messageBus = messageBus;
		playbackStateService = dependencies.getPlaybackStateService();
	}

	public void bindView(PacExpandedView oView)
	{
		// The base registration comes first so that the setup helpers' unchecked getView calls
		// find the view. The final updateVolumeView applies flags that were set before binding.
		super.onViewInflated(oView);
		setupClockButton();
		setupVolumeControls();
		oView.setVolumeIconButtonListener( new TapListener() {

			@Override
			public void onTap() {
				volumeVisible = !volumeVisible;
				updateVolumeView();
			}
		});

		updateVolumeView();
	}

	public void setPlayQueueVisible(boolean visible) {
		playQueueVisible = visible;
		updateVolumeView();
	}

	/**
	 * Without a view this does nothing, though the flags have already changed. While the play
	 * queue is visible, the play-queue and autoplay listeners are set again on each call, so a
	 * newly bound view receives them through bindView.
	 */
	private void updateVolumeView() {
		if (hasView()) {
			PacExpandedView view = (PacExpandedView) getView();
			if (volumeVisible) {
				view.showPacControls();
				view.showClock();
				view.showPacPlaying();
			} else {
				view.showVolume();

				view.hideVolume();
				if (playQueueVisible) {
					view.setPlayQueueButtonListener(new TapListener() {

						@Override
						public void onTap() {
							messageBus.handle(new PlayQueueButtonMessage());
						}
					});

					view.setAutoplayToggleButtonListener(new TapListener() {

						@Override
						public void onTap() {
							// Posts the track message, then a PlayableMessage with the autoplay
							// setting and the item playing now. The button is redrawn from the
							// setting as read after both messages.
							messageBus.handle(new PlayQueueTrackMsg());

							Playable currentPlayingItem = playbackStateService.getCurrentPlayingItem();
							messageBus.handle(new PlayableMessage(appSettings.isAutoplayEnabled(), currentPlayingItem));

							updateAutoplayButton();
						}
					});

					view.showPacExpanded();
					updateAutoplayButton();
				} else {
					view.showPacPaused();
				}
			}
		}
	}

	public void hideVolume() {
		volumeVisible = false;
		updateVolumeView();
	}

	/**
	 * Buffering is shown while the alarm is ringing or an auto-stop is pending. This needs a bound
	 * view because it casts getView without checking.
	 */
	public void updatePacControls() {
		if (sleepTimerService.isRinging() || autoStopService.willAutoStop()) {
			((PacExpandedView) getView()).showPacBuffering();

		}
		else {
			((PacExpandedView) getView()).hidePacControls();
		}
	}

	public void disableVolume() {
		// Also collapses the panel. enableVolume only re-enables the button and leaves the panel
		// collapsed.
		volumeVisible = false;
		updateVolumeView();
		if (hasView()) {
			((PacExpandedView) getView()).setVolumeButtonEnabled(false);
		}
	}

	public void enableVolume() {
		if (hasView()) {
			((PacExpandedView) getView()).setVolumeButtonEnabled(true);
		}
	}

	public void updateVolumeLevel() {
		// Does nothing without a view; the level comes from the music stream volume.
		if (hasView()) {
			((PacExpandedView) getView()).setPacProgress(audioVolumeManager.getMusicStreamVolume());
		}
	}

	private void updateAutoplayButton() {
		((PacExpandedView) getView()).setAutoplayToggleButtonState(appSettings.isAutoplayEnabled());
	}

	private void setupClockButton() {
		updatePacControls();
		((PacExpandedView) getView()).setClockButtonListener(new TapListener() {
			@Override
			public void onTap() {
				messageBus.handle(new ClockButtonMessage());
			}
		});
	}

	private void setupVolumeControls() {
		((PacExpandedView) getView()).setVolumeChangedListener(volumeListener);
		((PacExpandedView) getView()).setPacProgressAndDuration(audioVolumeManager.getMaxVolume(),audioVolumeManager.getMusicStreamVolume());
		((PacExpandedView) getView()).setOnVolumeHiddenCallback(new PacVolumeHiddenCallback() {
			// Dismissing the panel from the view resets the flag so the next redraw matches.
			@Override
			public void onVolumeHidden() {
				volumeVisible = false;
				updateVolumeView();
			}
		});

		((PacExpandedView) getView()).setPacInteractionListener(new PacInteractionListener() {

			@Override
			public void onBarClicked() {
				// Not needed
			}

			@Override
			public void onReleasedMovingDown() {
				// Not needed
			}

			@Override
			public void onChevronClicked() {
				// Not needed
			}

			@Override
			public void onChevronTouched() {
				// Not needed
			}

			@Override
			public void onDrawerDragged() {
				// Not needed
			}

			@Override
			public void onVolumeInteractionEnded() {
				// Only the end of a volume interaction is reported; the other interaction
				// callbacks in this listener do nothing.
				messageBus.handle(new PacActionMessage(PacActionMessage.PacAction.VOLUME_SLIDER));
			}
		});
	}
}
