package uk.co.quarator.android.iplayerradiov2.playback.service;

import uk.co.quarator.drm.DrmMediaPlayer;
import uk.co.quarator.android.media.MediaPlayerApi;

/**
 * Adapts DrmMediaPlayer to MediaPlayerApi by forwarding each call. Listeners are wrapped in
 * DrmMediaPlayerWrapper$1 to $5, which drop the DrmMediaPlayer argument before calling the given
 * listener.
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
			mediaPlayer.setOnErrorListener(new DrmMediaPlayerWrapper$1(this, onErrorListener));			
		}

		@Override
		public void setOnInfoListener(final MediaPlayerApi.InfoListener onInfoListener) {
			mediaPlayer.setOnInfoListener(new DrmMediaPlayerWrapper$2(this, onInfoListener));			
		}

		@Override
		public void setOnPreparedListener(final MediaPlayerApi.PreparedListener onPreparedListener) {
			mediaPlayer.setOnPreparedListener(new DrmMediaPlayerWrapper$3(this, onPreparedListener));			
		}

		@Override
		public void setOnCompletionListener(final MediaPlayerApi.CompletionListener onCompletionListener) {
			mediaPlayer.setOnCompletionListener(new DrmMediaPlayerWrapper$4(this, onCompletionListener));			
		}

		@Override
		public void setOnSeekCompleteListener(final MediaPlayerApi.SeekCompleteListener onSeekCompleteListener) {
			mediaPlayer.setOnSeekCompleteListener(new DrmMediaPlayerWrapper$5(this, onSeekCompleteListener));
			
		}
}
