/*
 * Builds an audio renderer for an HLS stream asynchronously: it fetches the playlist at the given
 * URL once, and HlsPlaylistManifestCallback turns the parsed playlist into either a renderer or an
 * error for the receiver.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.ExoPlayer;

import android.content.Context;

import com.google.android.exoplayer.hls.HlsPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylistParser;
import com.google.android.exoplayer.util.ManifestFetcher;

import java.net.URL;

public final class HLSRendererBuilder implements AudioRendererBuilder {

	private final Context context;
	String userAgent;

	public HLSRendererBuilder(final Context context, final String userAgent) {
		this.context = context;
		this.userAgent = userAgent;
	}

	@Override
	public void requestRenderer(final URL url, final String streamId, final AudioRendererReceiver renderReceiver) {
		final HlsPlaylistParser parser = new HlsPlaylistParser();
		final String masterUrl = url.toExternalForm();
		final ManifestFetcher<HlsPlaylist> manifestFetcher = new ManifestFetcher<>(parser, streamId, masterUrl, userAgent);
		// singleLoad returns at once; the callback later runs on the main looper's thread, with
		// the stream id passed back as the content id.
		manifestFetcher.singleLoad(context.getMainLooper(), new HlsPlaylistManifestCallback(this,renderReceiver, masterUrl));
	}
}
