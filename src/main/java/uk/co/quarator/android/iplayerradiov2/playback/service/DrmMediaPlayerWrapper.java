package uk.co.quarator.android.iplayerradiov2.playback.service;

import uk.co.quarator.drm.DrmMediaPlayer;
import uk.co.quarator.android.media.MediaPlayerApi;
import uk.co.quarator.drm.DrmPlayerErrorListener;
import uk.co.quarator.drm.DrmPlayerInfoListener;
import uk.co.quarator.drm.DrmPlayerPreparedListener;
import uk.co.quarator.drm.DrmPlayerCompletionListener;
import uk.co.quarator.drm.DrmPlayerSeekCompleteListener;

/**
 * Adapts DrmMediaPlayer to MediaPlayerApi by forwarding each call. Listeners are wrapped in the
 * forwarders below, which drop the DrmMediaPlayer argument before calling the given listener.
 */
class DrmMediaPlayerWrapper implements MediaPlayerApi {

	
		private DrmMediaPlayer mediaPlayer;

		public DrmMediaPlayerWrapper(DrmMediaPlayer mediaPlayer) {
			this.mediaPlayer = mediaPlayer;
		}

		@Override
		public void prepareAsync() {
			mediaPlayer.prepareAsync();			
		}

		@Override
		public void start() {
			mediaPlayer.start();			
		}

		@Override
		public void stop() {
			mediaPlayer.stop();			
		}

		@Override
		public void seekTo(int timeMilliseconds) {
			mediaPlayer.seekTo(timeMilliseconds);			
		}

		@Override
		public void reset() {
			mediaPlayer.release();			
		}

		public void release() {
			mediaPlayer.release();			
		}

		@Override
		public void setAudioStreamType(int streamType) {
			mediaPlayer.setAudioStreamType(streamType);			
		}

		@Override
		public void setVolume(float left, float right) {
			
		}

		@Override
		public boolean isPlaying() {
			return mediaPlayer.isPlaying();
		}

		@Override
		public int getAudioSessionId() {
			// Always reports a fixed session id
			return 1;
		}

		@Override
		public int getCurrentPosition() {
			return mediaPlayer.getCurrentPosition();
		}

		@Override
		public int getDuration() {
			return mediaPlayer.getDuration();
		}

		@Override
		public void setOnErrorListener(final MediaPlayerApi.ErrorListener onErrorListener) {
			// The boolean returned by onErrorListener is handed back to the DRM player unchanged.
			mediaPlayer.setOnErrorListener(new ErrorForwarder(this, onErrorListener));			
		}

		@Override
		public void setOnInfoListener(final MediaPlayerApi.InfoListener onInfoListener) {
			mediaPlayer.setOnInfoListener(new InfoForwarder(this, onInfoListener));			
		}

		@Override
		public void setOnPreparedListener(final MediaPlayerApi.PreparedListener onPreparedListener) {
			mediaPlayer.setOnPreparedListener(new PreparedForwarder(this, onPreparedListener));			
		}

		@Override
		public void setOnCompletionListener(final MediaPlayerApi.CompletionListener onCompletionListener) {
			mediaPlayer.setOnCompletionListener(new CompletionForwarder(this, onCompletionListener));			
		}

		@Override
		public void setOnSeekCompleteListener(final MediaPlayerApi.SeekCompleteListener onSeekCompleteListener) {
			mediaPlayer.setOnSeekCompleteListener(new SeekCompleteForwarder(this, onSeekCompleteListener));
			
		}

	/**
	 * Forwards DRM player errors to a MediaPlayerApi.ErrorListener and drops the player argument. what, extra
	 * and the returned boolean pass through unchanged.
	 */
	static class ErrorForwarder implements DrmPlayerErrorListener {

		/** Instance of the DrmMediaPlayerWrapper.*/
		final DrmMediaPlayerWrapper drmMediaPlayerWrapper;
		/** Instance of the MediaPlayerApi.ErrorListener.*/
		final MediaPlayerApi.ErrorListener onErrorListener;

		ErrorForwarder(DrmMediaPlayerWrapper drmMediaPlayerWrapper, MediaPlayerApi.ErrorListener onErrorListener) {
			super();
			this.drmMediaPlayerWrapper = drmMediaPlayerWrapper;
			this.onErrorListener = onErrorListener;
		}

		@Override
		public boolean onError(DrmMediaPlayer player, int what, int extra) {
			return onErrorListener.onError(what, extra);
		}

	}

	/**
	 * Forwards DRM player info events to a MediaPlayerApi.InfoListener and drops the player argument. what,
	 * extra and the returned boolean pass through unchanged.
	 */
	static class InfoForwarder implements DrmPlayerInfoListener {

		/** Instance of the DrmMediaPlayerWrapper.*/
		final DrmMediaPlayerWrapper drmMediaPlayerWrapper;
		/** Instance of the MediaPlayerApi.InfoListener.*/
		final MediaPlayerApi.InfoListener onInfoListener;

		InfoForwarder(DrmMediaPlayerWrapper drmMediaPlayerWrapper, MediaPlayerApi.InfoListener onInfoListener) {
			super();
			this.drmMediaPlayerWrapper = drmMediaPlayerWrapper;
			this.onInfoListener = onInfoListener;
		}

		@Override
		public boolean onInfo(DrmMediaPlayer player, int what, int extra) {
			return onInfoListener.onInfo(what, extra);
		}

	}

	/**
	 * Forwards the DRM prepared callback to a MediaPlayerApi.PreparedListener. That listener takes no
	 * arguments, so the player reference is dropped.
	 */
	static class PreparedForwarder implements DrmPlayerPreparedListener {

		/** Instance of the DrmMediaPlayerWrapper.*/
		final DrmMediaPlayerWrapper drmMediaPlayerWrapper;
		/** Instance of the MediaPlayerApi.PreparedListener.*/
		final MediaPlayerApi.PreparedListener onPreparedListener;

		PreparedForwarder(DrmMediaPlayerWrapper drmMediaPlayerWrapper, MediaPlayerApi.PreparedListener onPreparedListener) {
			super();
			this.drmMediaPlayerWrapper = drmMediaPlayerWrapper;
			this.onPreparedListener = onPreparedListener;
		}

		@Override
		public void onPrepared(DrmMediaPlayer player) {
			onPreparedListener.onPrepared();	
		}

	}

	/**
	 * Forwards the DRM completion callback to a MediaPlayerApi.CompletionListener. That listener takes no
	 * arguments, so the player reference is dropped.
	 */
	static class CompletionForwarder implements DrmPlayerCompletionListener {

		/** Instance of the DrmMediaPlayerWrapper.*/
		final DrmMediaPlayerWrapper drmMediaPlayerWrapper;
		/** Instance of the MediaPlayerApi.CompletionListener.*/
		final MediaPlayerApi.CompletionListener onCompletionListener;

		CompletionForwarder(DrmMediaPlayerWrapper drmMediaPlayerWrapper, MediaPlayerApi.CompletionListener onCompletionListener) {
			super();
			this.drmMediaPlayerWrapper = drmMediaPlayerWrapper;
			this.onCompletionListener = onCompletionListener;
		}

		@Override
		public void onCompletion(DrmMediaPlayer player) {
			onCompletionListener.onCompletion();
		}

	}

	/**
	 * Forwards the DRM seek-complete callback to a MediaPlayerApi.SeekCompleteListener. That listener takes no
	 * arguments, so the player reference is dropped.
	 */
	static class SeekCompleteForwarder implements DrmPlayerSeekCompleteListener {

		/** Instance of the DrmMediaPlayerWrapper.*/
		final DrmMediaPlayerWrapper drmMediaPlayerWrapper;
		/** Instance of the MediaPlayerApi.SeekCompleteListener.*/
		final MediaPlayerApi.SeekCompleteListener onSeekCompleteListener;

		SeekCompleteForwarder(DrmMediaPlayerWrapper drmMediaPlayerWrapper, MediaPlayerApi.SeekCompleteListener onSeekCompleteListener) {
			super();
			this.drmMediaPlayerWrapper = drmMediaPlayerWrapper;
			this.onSeekCompleteListener = onSeekCompleteListener;
		}

		@Override
		public void onSeekComplete(DrmMediaPlayer player) {
			onSeekCompleteListener.onSeekComplete();
		}

	}
}
