/*
 * Receives the result of a one-shot HLS playlist fetch and hands the receiver either a ready audio
 * renderer or the fetch error, each tagged with the content id. On success it chains an HTTP
 * source, a file-or-HTTP URI source, an HLS chunk source, a sample source and a MediaCodec audio
 * renderer, all sharing one bandwidth meter.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.ExoPlayer;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.hls.HlsChunkSource;
import com.google.android.exoplayer.hls.HlsPlaylist;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.FileDataSource;
import com.google.android.exoplayer.upstream.HttpDataSource;
import com.google.android.exoplayer.upstream.UriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.IOException;

class HlsPlaylistManifestCallback implements ManifestFetcher.ManifestCallback<HlsPlaylist> {
	/**
	 * Package-private field, read only for its userAgent when the HTTP source is built.
	 */
	final HLSRendererBuilder builder;
	private final String masterUrl;
	private final AudioRendererBuilder.AudioRendererReceiver renderReceiver;

	public HlsPlaylistManifestCallback(final HLSRendererBuilder builder, final AudioRendererBuilder.AudioRendererReceiver renderReceiver, final String masterUrl) {
		this.builder = builder;
		this.renderReceiver = renderReceiver;
		this.masterUrl = masterUrl;
	}

	@Override
	public void onManifest(final String contentId, final HlsPlaylist manifest) {
		final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
		final HttpDataSource httpDataSource = new HttpDataSource(builder.userAgent, null, bandwidthMeter);
		// Asking for identity encoding stops servers from gzip-compressing segment responses.
		setNoGzipEncodingHeader(httpDataSource);

		// UriDataSource uses the file source for file URIs and the HTTP source for the rest.
		final UriDataSource uriDataSource = new UriDataSource(new FileDataSource(bandwidthMeter), httpDataSource);
		final HlsChunkSource hlsChunkSource = new HlsChunkSource(uriDataSource, masterUrl, manifest, bandwidthMeter, null, 1);
		final HlsSampleSource audioSource = new HlsSampleSource(hlsChunkSource, true, 2);
		final MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(audioSource);
		renderReceiver.onAudioRendererReady(audioRenderer, contentId);
	}

	private void setNoGzipEncodingHeader(final HttpDataSource httpDataSource) {
		httpDataSource.setRequestProperty("Accept-Encoding", "identity");
	}

	@Override
	public void onManifestError(final String contentId, final IOException e) {
		// The error is not retried here; the receiver decides what to do with it.
		renderReceiver.onError(e, contentId);
	}
}
