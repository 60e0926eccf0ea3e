/*
 * Adds its own PlaybackState and automatic restarts to an InternalMediaPlayer. play asks the
 * current PlayableProvider for the item asynchronously. Once an item with the same id arrives, it
 * hands it to the inner player, seeks to any remembered position for non-live items and starts.
 * Inner events come back through internalPlaybackEventListener and are mapped onto state, which
 * reaches the PlaybackListener only when it changes. On a retryable error the wrapper holds
 * BUFFERING, stops the player and re-runs play after 2 s, within 40 s of the first error; reaching
 * PLAYING closes that window. A listener and a provider must be set before play.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service;

import android.os.Handler;
import android.os.SystemClock;

import uk.co.quarator.android.media.PlaybackListener2;
import uk.co.quarator.android.media.PlaybackState;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackListener;

public final class RetryMediaPlayerWrapper implements MediaPlayer
{
	/**
	 * Delay between a retryable error and the restart through mRetryStartRunnable.
	 */
	private static final int			MEDIAPLAYER_ERROR_RETRY_INTERVAL_MILLIS	= 2000;
	/**
	 * Retry window of 40 s, counted from the first error in a run of retries.
	 */
	private static final long			RETRY_DURATION							= (1000 * 40);
	private static final String			TAG										= RetryMediaPlayerWrapper.class.getCanonicalName();

	private final InternalMediaPlayer	mediaPlayer;
	private PlaybackListener			playbackListener;
	/**
	 * The wrapper's own state, changed only through onStateChange; the inner player's states are
	 * mapped onto it.
	 */
	private PlaybackState				state									= PlaybackState.IDLE;

	/**
	 * True from the first retry until PLAYING, stop or an error that isn't retried. While it is
	 * set, IDLE from the inner player is hidden.
	 */
	private boolean						retrying;
	/**
	 * Uptime after which no further retry is made; for example, a first error at uptime 100,000
	 * gives 140,000.
	 */
	private long						retryEndTime;
	private PlayableProvider			playableProvider;
	private PlayableId					playableId;
	/**
	 * Last duration reported by the inner player, reused for position updates the wrapper sends
	 * itself.
	 */
	private int							lastDuration;
	/**
	 * Set by play and cleared by stop, so a playable that arrives after stop isn't started.
	 */
	private boolean						shouldStartWhenPlayableReceived			= false;
	/**
	 * Position to apply on the next start, bound to one playable id. It is kept current from
	 * position reports while PLAYING, so a retry resumes where playback broke off.
	 */
	private PlayablePosition			desiredStartPosition;

	public RetryMediaPlayerWrapper(final InternalMediaPlayer mediaPlayer)
	{
		this.mediaPlayer = mediaPlayer;
		// Field initialisers run before this constructor body, so the listener registered here is
		// already built.
		this.mediaPlayer.addPlaybackEventListener(internalPlaybackEventListener);
	}

	private void onInternalPlayerStateUpdated(final String playableId, final PlaybackState newState, final PlaybackState previousState)
	{// If we're not on our playable, just pass the update on
		final PlayableId mPlayableId = new PlayableId(playableId);
		// Events for the current provider's id, or any event when no provider is set, are mapped
		// onto state. Events for another id go to the listener unchanged and leave state alone.
		if (playableProvider == null || mPlayableId.equals(playableProvider.getPlayableId()) == true)
		{
			// Any other state value falls through the switch without an update.
			switch (newState)
			{
				case IDLE:// Don't send Idle if we're restarting
					// Keeping state at BUFFERING during a retry also lets shouldRetry accept the
					// next error.
					if (retrying == false)
					{
						onStateChange(mPlayableId, PlaybackState.IDLE);
					}
					break;
				case PLAYING:
					onStateChange(mPlayableId, PlaybackState.PLAYING);
					// Reaching PLAYING ends the current run of retries, so a later error opens a
					// fresh 40 s window.
					resetRetry();
					break;

				case BUFFERING:
					onStateChange(mPlayableId, PlaybackState.BUFFERING);
					break;
			}
		}
		else
		{
			playbackListener.onPlayerStateUpdated(mPlayableId, newState, previousState);
		}
	}

	private void onError(final PlayableId quickRef, final PlaybackListener.ErrorReason reason)
	{
		// A retry keeps the state and schedules a restart. Otherwise the run ends, IDLE is
		// reported, and then the error.
		if (shouldRetry(reason))
		{
			retry(MEDIAPLAYER_ERROR_RETRY_INTERVAL_MILLIS);
		}
		else
		{
			retrying = false;
			onStateChange(quickRef, PlaybackState.IDLE);
			playbackListener.onPlaybackError(quickRef, reason);
		}
	}

	private void onPlayItemExpired(final PlayableId quickRef)
	{
		// Expiry is never retried: the error is reported first, then IDLE.
		playbackListener.onPlaybackError(quickRef, PlaybackListener.ErrorReason.EXPIRED);
		onStateChange(quickRef, PlaybackState.IDLE);
	}

	@Override
	public void play()
	{
		// Also true during a retry, because state stays BUFFERING.
		if (isPlaying() == true)
		{
			mediaPlayer.stop();
		}

		// The listener keeps the id at request time, so failures are reported against it even if
		// the provider changes before they arrive.
		final OnPlayableReceivedListener listener = new MyOnPlayableReceivedListener(playableProvider.getPlayableId());
		shouldStartWhenPlayableReceived = true;
		playableProvider.requestPlayable(listener);
		onStateChange(playableProvider.getPlayableId(), PlaybackState.BUFFERING);
	}

	/**
	 * Called by playableListener once we receive the current PlayableItem to play
	 */
	private void onPlayableReceivedForPlay(final BBCiPlayerRadioPlayableItem item)
	{// Ignroe if we're not going to start yet
		if (shouldStartWhenPlayableReceived == true)
		{
			// Records the id used by sendManualPositionUpdate.
			playableId = new PlayableId(item.getId());
			mediaPlayer.setPlayable(item);

			if (item.isLive() == false)
			{// If live, don't try and set our start position
				if (gotStartPositionFor(playableId) == true)
				{// We're already configured to have a start position - use it
					final int startPosition = getStartPosition();
					// A stored zero, as set when switching items, causes no seek.
					if (startPosition != 0)
					{
						mediaPlayer.seekTo(startPosition);
					}
				}
			}
			// Volume is reset to full on every start, overriding any earlier setVolume.
			mediaPlayer.setVolume(1.0f);
			mediaPlayer.start();
		}
	}

	private int getStartPosition()
	{
		return desiredStartPosition.position;
	}

	private boolean gotStartPositionFor(final PlayableId playableId)
	{
		// A position stored for another playable is ignored.
		return desiredStartPosition != null && playableId.equals(desiredStartPosition.playableId) == true;
	}

	private void setDesiredStartPosition(final PlayableId id, final int position)
	{
		// A null id leaves the previous stored position in place.
		if (id != null)
		{
			desiredStartPosition = new PlayablePosition(id, position);
		}
	}

	@Override
	public void seekTo(final PlayableId id, final int position)
	{
		if (shouldApplySeekFor(id) == true)
		{// And set the new desired positon
			// Storing the position means a later play or retry starts from it.
			setDesiredStartPosition(id, position);// And duplicate to mediaplayer to ensure applied as soon as possible
			mediaPlayer.seekTo(position);
		}
	}

	@Override
	public void seekBy(final PlayableId id, int position)
	{
		if (shouldApplySeekFor(id) == true)
		{
			// With a stored position for this id the value is an offset from it. For example,
			// stored 30,000 plus -45,000 gives -15,000, which is clamped to 0. Without a stored
			// position the value is used as an absolute position.
			if (gotStartPositionFor(id) == true)
			{
				position += getStartPosition();
			}
			if (position < 0)
			{
				position = 0;
			}
			seekTo(id, position);

			if (isMediaPlayerPausedForUpdates() == true)
			{// The player isn't reporting positions, so report the new one ourselves
				sendManualPositionUpdate(position);
			}
		}
	}

	@Override
	public void resetPosition()
	{
		// With the position cleared, the next start doesn't seek.
		desiredStartPosition = null;
		mediaPlayer.seekTo(0);
	}

	/**
	 * If we're:<br>
	 * A) on the right track <i>or</i> <br>
	 * B) no track is set yet<br>
	 * <i>Then</i><br>
	 * apply the seek
	 */
	private boolean shouldApplySeekFor(final PlayableId id)
	{
		final PlayableId pid = (playableProvider != null) ? playableProvider.getPlayableId() : null;
		// A null id is rejected whenever the provider has an id.
		return (pid == null || (id != null && id.equals(pid) == true));
	}

	private void sendManualPositionUpdate(final int position)
	{
		playbackListener.onPositionUpdate(playableId, position, lastDuration);
	}

	private boolean isMediaPlayerPausedForUpdates()
	{
		// Any state other than PLAYING counts as the inner player not sending position reports.
		return (state != PlaybackState.PLAYING);
	}

	@Override
	public void stop()
	{
		// Ends retrying and drops any pending restart, so mRetryStartRunnable can't undo the stop.
		resetRetry();
		handler.removeCallbacks(mRetryStartRunnable);
		mediaPlayer.stop();
		shouldStartWhenPlayableReceived = false;
		if (hasPlayable() == true)
		{
			onStateChange(playableProvider.getPlayableId(), PlaybackState.IDLE);
		}
	}

	private boolean hasPlayable()
	{
		return (this.playableProvider != null);
	}

	@Override
	public void setPlayable(final PlayableProvider provider)
	{
		if (isNewPlayable(provider) == true)
		{// Reset the start position of the new track
			setDesiredStartPosition(provider.getPlayableId(), 0);
			if (isPlaying() == true)
			{
				mediaPlayer.stop();
			}
			// IDLE is reported under the outgoing id before the provider is replaced. Setting the
			// first provider, or one with the same id, causes no reset and no IDLE.
			onStateChange(this.playableProvider.getPlayableId(), PlaybackState.IDLE);
		}
		playableProvider = provider;
	}

	private boolean isNewPlayable(final PlayableProvider provider)
	{
		return hasPlayable() == true && (provider.getPlayableId().equals(playableProvider.getPlayableId()) == false);
	}

	@Override
	public void setPlaybackEventListener(final PlaybackListener listener)
	{
		playbackListener = listener;
	}

	@Override
	public PlaybackState getState()
	{
		return state;
	}

	@Override
	public boolean isPlaying()
	{
		// BUFFERING counts as playing, and that covers waiting for the playable and retrying.
		return (getState() != null && (getState() == PlaybackState.BUFFERING || getState() == PlaybackState.PLAYING));
	}

	@Override
	public void release()
	{
		mediaPlayer.release();
	}

	/**
	 * Retry with interval (ms)
	 */
	private void retry(final long interval)
	{
		// Reported as BUFFERING so listeners see a restart rather than a stop.
		onStateChange(playableProvider.getPlayableId(), PlaybackState.BUFFERING);
		// Only the first error sets the window; later retries don't extend it.
		if (retrying == false)
		{
			retrying = true;
			retryEndTime = SystemClock.uptimeMillis() + RETRY_DURATION;
		}
		mediaPlayer.stop();
		// Removing before posting keeps at most one restart pending.
		handler.removeCallbacks(mRetryStartRunnable);
		handler.postDelayed(mRetryStartRunnable, interval);
	}

	private void resetRetry()
	{
		retrying = false;
		retryEndTime = 0;
	}

	private boolean shouldRetry(final PlaybackListener.ErrorReason errorReason)
	{
		// Forbidden and expired errors never retry, and neither do errors when state isn't PLAYING
		// or BUFFERING. Otherwise the first error always retries, and later ones retry only before
		// retryEndTime.
		return errorReason != PlaybackListener.ErrorReason.MEDIA_SELECTOR_REQUEST_FORBIDDEN && errorReason != PlaybackListener.ErrorReason.EXPIRED && (state == PlaybackState.PLAYING || state == PlaybackState.BUFFERING) && (retrying == false || SystemClock.uptimeMillis() < retryEndTime);
	}

	private void onStateChange(final PlayableId playableId, final PlaybackState newState)
	{
		// Repeated states are dropped, so the listener sees each transition once.
		if (newState != state)
		{
			final PlaybackState oldState = state;
			state = newState;
			playbackListener.onPlayerStateUpdated(playableId, state, oldState);
		}
	}

	@Override
	public void setVolume(final float volume)
	{
		mediaPlayer.setVolume(volume);
	}

	private void onPlayableReceived(final BBCiPlayerRadioPlayableItem item)
	{
		// Items for an id other than the provider's current one are ignored, so an answer to an
		// older request can't start the wrong item.
		if (item.getId().equals(playableProvider.getPlayableId().stringValue()) == true)
		{
			onPlayableReceivedForPlay(item);
		}
	}

	/**
	 * Operations the wrapper needs from the underlying player; events come back with string ids
	 * through the registered PlaybackListener2.
	 */
	public interface InternalMediaPlayer
	{
		public void seekTo(int position);

		public void setVolume(float volume);

		public void start();

		public void stop();

		public void release();

		public void addPlaybackEventListener(PlaybackListener2 internalPlaybackEventListener);

		void setPlayable(BBCiPlayerRadioPlayableItem item);
	}

	private class MyOnPlayableReceivedListener implements OnPlayableReceivedListener
	{
		/**
		 * Id at request time, used when reporting playlist failures.
		 */
		final PlayableId	mInitialId;

		MyOnPlayableReceivedListener(final PlayableId initialId)
		{
			mInitialId = initialId;
		}

		@Override
		public void onPlayableReceived(final BBCiPlayerRadioPlayableItem item)
		{
			RetryMediaPlayerWrapper.this.onPlayableReceived(item);
		}

		@Override
		public void onRetrievePlaylistFailed()
		{
			// Reported as OTHER, so it is subject to retry.
			onError(mInitialId, PlaybackListener.ErrorReason.OTHER);
		}

		@Override
		public void onRetrievePlaylistForbidden()
		{
			// A forbidden request is never retried.
			onError(mInitialId, PlaybackListener.ErrorReason.MEDIA_SELECTOR_REQUEST_FORBIDDEN);
		}

		@Override
		public void onPlayListExpired()
		{
			onPlayItemExpired(mInitialId);
		}
	}

	private PlaybackListener2				internalPlaybackEventListener			= new PlaybackListener2()
																					{
	

																						@Override
																						public void onPlayerStateUpdated(String id, PlaybackState newState, PlaybackState previousState)
																						{
																							onInternalPlayerStateUpdated(id, newState, previousState);
																						}

																						@Override
																						public void onPositionUpdate(final String id, final int position, final int duration)
																						{
																							final PlayableId pid = new PlayableId(id);
																							playbackListener.onPositionUpdate(pid, position, duration);
																							// Recorded for use by sendManualPositionUpdate.
																							lastDuration = duration;
																							// Only positions reported while PLAYING become the
																							// resume point.
																							if (state == PlaybackState.PLAYING)
																							{
																								setDesiredStartPosition(pid, position);
																							}
																						}

																						@Override
																						public void onPlaybackComplete(String id)
																						{
																							playbackListener.onPlaybackComplete(new PlayableId(id));
																						}

																						@Override
																						public void onPlaybackError(String id)
																						{
																							// Inner player errors carry no reason, so they are
																							// treated as OTHER and may be retried.
																							onError(new PlayableId(id), PlaybackListener.ErrorReason.OTHER);
																						}
																					};

	/**
	 * Pairs a position with the playable id it belongs to.
	 */
	private class PlayablePosition
	{
		public PlayablePosition(final PlayableId id, final int pos)
		{
			this.playableId = id;
			this.position = pos;
		}

		private PlayableId	playableId;
		private int			position		= 0;
	}

	private Runnable	mRetryStartRunnable	= new Runnable()
											{
												@Override
												public void run()
												{
													// Fetches the playable again and starts from the
													// stored position, the same way a user-triggered
													// play does.
													play();
												}
											};
	/**
	 * Bound to the constructing thread's Looper, which is where retries run, so that thread needs
	 * a Looper.
	 */
	private Handler		handler				= new Handler();

}
