package uk.co.quarator.android.iplayerradiov2.playback.service;

import android.media.AudioManager;

/**
 * A helper class to deal with {@link AudioManager} audio focus gain and losses.
 */
public class AudioFocusHelper {

	AudioManager audioManager;
	AudioFocusHelperListener audioFocusHelperListener;

	/**
	 * Creates a new AudioFocusHelper
	 * @param audioManager The {@link AudioManager}
	 * @param audioFocusHelperListener The callback for audio focus changes
	 */
	public AudioFocusHelper(AudioManager audioManager, AudioFocusHelperListener audioFocusHelperListener) {
		this.audioManager = audioManager;
		this.audioFocusHelperListener = audioFocusHelperListener;
	}

	/**
	 * Callback for onAudioFocusChanged, and the result from requesting audio focus.
	 */
	public interface AudioFocusHelperListener extends AudioManager.OnAudioFocusChangeListener {
		/**
		 * Called by requestAudioFocusGain with the built in android result
		 * @param focus the result of the audio focus request
		 */
		public void onRequestAudioFocusGainResult(int focus);
	}

	/**
	 * Request Audio Focus gain to stop other applications from playing music
	 * @return the result code of the audio focus request
	 */
	public int requestAudioFocusGain() {
		// The listener registered here also receives later focus changes, and the same instance
		// must be passed to abandonAudioFocus for the release to match.
		int result = audioManager.requestAudioFocus(audioFocusHelperListener,
				// Use the music stream.
				AudioManager.STREAM_MUSIC,
				// Request permanent focus.
				AudioManager.AUDIOFOCUS_GAIN);

		// The listener hears the request result synchronously before the caller does, whether or
		// not focus was granted.
		audioFocusHelperListener.onRequestAudioFocusGainResult(result);

		return result;
	}

	/**
	 * Abandon the audio focus
	 */
	public void abandonAudioFocus() {
		audioManager.abandonAudioFocus(audioFocusHelperListener);
	}
}
