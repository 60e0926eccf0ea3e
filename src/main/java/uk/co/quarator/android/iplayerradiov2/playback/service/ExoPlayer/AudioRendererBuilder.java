/*
 * Declares an asynchronous contract for building an audio renderer from a URL. The receiver gets
 * either the renderer or an exception, each tagged with the caller's contentId.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.ExoPlayer;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;

import java.net.URL;

public interface AudioRendererBuilder
{
	public interface AudioRendererReceiver
	{
		void onAudioRendererReady(MediaCodecAudioTrackRenderer aatr, String contentId);

		void onError(Exception exception, String contentId);
	}

	void requestRenderer(URL url, String contentId, AudioRendererReceiver renderReceiver);
}
