/*
 * Turns a DASH manifest URL into a MediaCodecAudioTrackRenderer and hands it back through an
 * AudioRendererReceiver. requestRenderer creates a fresh DashManifestCallback for each request,
 * and that callback loads the manifest once on the main looper. A dynamic manifest takes the live
 * path, which may first resolve a server clock through the manifest's UTC timing element. A static
 * manifest is built straight away as on-demand. Both paths build the same chain of HTTP data
 * source, track selector, adaptive evaluator, chunk source, sample source and renderer, using the
 * outer builder's handler and bitrate provider, and manifest load failures go to the receiver's
 * onError.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.ExoPlayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.chunk.ChunkSampleSource;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.chunk.FormatEvaluator;
import com.google.android.exoplayer.dash.DashChunkSource;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescriptionParser;
import com.google.android.exoplayer.dash.mpd.UtcTimingElement;
import com.google.android.exoplayer.dash.mpd.UtcTimingElementResolver;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.IOException;
import java.net.URL;

public final class DashTrackRendererBuilder implements AudioRendererBuilder
{
	/**
	 * Passed to each ChunkSampleSource as the minimum number of times a failed load is retried
	 * before the error is propagated.
	 */
	public static final int				MIN_LOADABLE_RETRY_COUNT	= 4;
	/**
	 * Allocation unit for the load control's allocator: 64 KiB, or 65,536 bytes. It is also the
	 * unit of the buffer size below.
	 */
	private static final int			BUFFER_SEGMENT_SIZE			= 64 * 1024;
	/**
	 * Target distance behind the live edge for live streams, which is 45 seconds.
	 */
	private static final int			LIVE_EDGE_LATENCY_MS		= 45000;
	/**
	 * Buffer contribution of each sample source, counted in segments: 60 × 65,536 = 3,932,160
	 * bytes, about 3.75 MiB.
	 */
	private static final int			AUDIO_BUFFER_SEGMENTS		= 60;

	private final PreferredBitrateProvider	preferredBitrateProvider;
	private final Context				context;
	private final String				userAgent;
	/**
	 * Handler on which the chunk and sample sources deliver their events; it comes from the
	 * constructor's adhandler argument.
	 */
	private final Handler				handler;

	/**
	 * @param userAgent
	 *            used for requesting a client and server Manifest file, as well as media audio data
	 */
	public DashTrackRendererBuilder(final Context context, final String userAgent, final Handler adhandler, final PreferredBitrateProvider preferredBitrateProvider)
	{
		this.context = context;
		this.userAgent = userAgent;
		this.handler = adhandler;
		this.preferredBitrateProvider = preferredBitrateProvider;
	}

	@Override
	public void requestRenderer(final URL url, final String contentId, final AudioRendererReceiver renderReceiver)
	{
		// Each request gets its own callback and ManifestFetcher, so concurrent requests keep
		// their own contentId and receiver.
		final DashManifestCallback callback = new DashTrackRendererBuilder.DashManifestCallback(context, userAgent, renderReceiver, url, contentId, handler);
		// Starts the manifest load; the result arrives later through onSingleManifest or
		// onSingleManifestError.
		callback.init();
	}

	/**
	 * Create our audio <em>renderers</em> when the Manifest file has been downloaded
	 * 
	 */
	private class DashManifestCallback implements ManifestFetcher.ManifestCallback<MediaPresentationDescription>
	{
		/**
		 * Kept after the load for two reasons: the live path hands it to DashChunkSource so the
		 * manifest can be refreshed, and UTC timing resolution reads its load-complete timestamp.
		 */
		private ManifestFetcher<MediaPresentationDescription>	manifestFetcher;
		private String											userAgent;
		final private Context									context;
		final private AudioRendererReceiver						renderReceiver;
		final private String									contentId;	
		final private Handler									handler;

		/**
		 * Listener passed to both sample sources; every callback is empty, so chunk load events
		 * are dropped.
		 */
		private class MyChunkSampleSourceEventListener implements ChunkSampleSource.EventListener
		{

			@Override
			public void onDownstreamFormatChanged(final int sourceId, final Format format, final int trigger, final long mediaTimeMs)
			{
				// Ignore
			}

			@Override
			public void onLoadCanceled(final int sourceId, final long bytesLoaded)
			{
				// Ignore
			}

			@Override
			public void onLoadCompleted(final int sourceId, final long bytesLoaded, final int type, final int trigger, final Format format, final long mediaStartTimeMs, final long mediaEndTimeMs, final long elapsedRealtimeMs, final long loadDurationMs)
			{
				// Ignore
			}

			@Override
			public void onLoadError(final int sourceId, final IOException e)
			{
				// Ignore
			}

			@Override
			public void onLoadStarted(final int sourceId, final long length, final int type, final int trigger, final Format format, final long mediaStartTimeMs, final long mediaEndTimeMs)
			{
				// Ignore
			}

			@Override
			public void onUpstreamDiscarded(final int sourceId, final long mediaStartTimeMs, final long mediaEndTimeMs)
			{
				// Ignore
			}
		}

		public DashManifestCallback(final Context context, final String userAgent, final AudioRendererReceiver renderReceiver, final URL url, final String contentId, final Handler handler)
		{
			this.context = context;
			this.userAgent = userAgent;
			this.renderReceiver = renderReceiver;
			this.contentId = contentId;
			this.handler = handler;
			// Manifest requests use the same user agent as the media requests built later.
			final DefaultUriDataSource manifestDataSource = new DefaultUriDataSource(context, userAgent);
			manifestFetcher = new ManifestFetcher<MediaPresentationDescription>(url.toString(), manifestDataSource, new MediaPresentationDescriptionParser());
		}

		public void init()
		{
			// Callbacks are delivered on the main looper, so the renderer build and the receiver
			// calls run on the main thread.
			manifestFetcher.singleLoad(Looper.getMainLooper(), this);
		}

		// ManifestCallback interface
		@Override
		public void onSingleManifest(final MediaPresentationDescription manifest)
		{
			// A dynamic manifest describes a live stream and a static one an on-demand programme.
			if (manifest.dynamic == true)
			{
				setupLiveAudioTrackRender(manifest);
			}
			else
			{
				buildOnDemandAudioTrackRender(manifest);
			}
		}

		private void setupLiveAudioTrackRender(final MediaPresentationDescription manifest)
		{
			// Passed as the clock offset when there is no UTC timing element or when resolving it
			// fails.
			long manifestOffsetFromUTCEpoch = manifest.availabilityStartTime;

			if (manifest.utcTiming != null)
			{
				// Resolves server time against the moment the manifest load completed. Both
				// callbacks build the renderer, so a renderer is produced whether resolution
				// succeeds or fails.
				UtcTimingElementResolver.resolveTimingElement(new DefaultUriDataSource(context, userAgent), manifest.utcTiming, manifestFetcher.getManifestLoadCompleteTimestamp(), new UtcTimingElementResolver.UtcTimingCallback()
				{
					@Override
					public void onTimestampResolved(final UtcTimingElement utcTiming, final long elapsedRealtimeOffset)
					{
						// Uses the server clock correction, measured from the manifest load
						// completion time.
						long offsetFromUTCEpoch = elapsedRealtimeOffset;
						// The resolved offset takes the place of the availability start time as
						// the DashChunkSource clock offset.
						buildLiveAudioTrackRender(offsetFromUTCEpoch);
					}

					@Override
					public void onTimestampError(final UtcTimingElement utcTiming, final IOException e)
					{
						// A timing failure is not reported to the receiver; playback goes ahead
						// using the manifest's availability start time.
						buildLiveAudioTrackRender(manifestOffsetFromUTCEpoch);
					}
				});
			}
			else
			{
				buildLiveAudioTrackRender(manifestOffsetFromUTCEpoch);
			}
		}

		@Override
		public void onSingleManifestError(final IOException e)
		{
			// Forwards the load failure with this request's contentId, and no renderer is built
			// for it.
			renderReceiver.onError(e, contentId);
		}

		private void buildLiveAudioTrackRender(final long offsetFromUTCEpoch)
		{
			// One meter is shared: the data source feeds it transfer measurements and the adaptive
			// evaluator reads it to choose formats.
			DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
			DefaultHttpDataSource audioDataSource = new DefaultHttpDataSource(userAgent, null, bandwidthMeter);
			// Track choice is delegated to IPRAudioDashTrackSelector using the outer builder's
			// bitrate provider.
			IPRAudioDashTrackSelector trackSelector = new IPRAudioDashTrackSelector(preferredBitrateProvider);
			FormatEvaluator.AdaptiveEvaluator audioFormatEvaluator = new FormatEvaluator.AdaptiveEvaluator(bandwidthMeter);
			// Live arguments: the fetcher so the manifest can be refreshed, 45 s live-edge
			// latency, the clock offset, true to start at the live edge, the shared handler, no
			// event listener and event source id 0.
			DashChunkSource audioChunkSource = new DashChunkSource(manifestFetcher, trackSelector, audioDataSource, audioFormatEvaluator, LIVE_EDGE_LATENCY_MS, offsetFromUTCEpoch, true, handler, null, 0);
			// Events are tagged with source id -1 for MyChunkSampleSourceEventListener. The buffer
			// contribution is 60 × 64 KiB, and failed loads get at least four retries.
			ChunkSampleSource sampleSource = new ChunkSampleSource(audioChunkSource, new DefaultLoadControl(new DefaultAllocator(BUFFER_SEGMENT_SIZE)), AUDIO_BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE, handler, new MyChunkSampleSourceEventListener(), -1, MIN_LOADABLE_RETRY_COUNT);
			// MediaCodecSelector.DEFAULT chooses the platform decoder for the stream's audio
			// format.
			MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT);
			// Let them know we're good to go!
			renderReceiver.onAudioRendererReady(audioRenderer, contentId);
		}

		private void buildOnDemandAudioTrackRender(final MediaPresentationDescription manifest)
		{
			DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
			DefaultHttpDataSource audioDataSource = new DefaultHttpDataSource(userAgent, null, bandwidthMeter);
			IPRAudioDashTrackSelector trackSelector = new IPRAudioDashTrackSelector(preferredBitrateProvider);
			FormatEvaluator.AdaptiveEvaluator audioFormatEvaluator = new FormatEvaluator.AdaptiveEvaluator(bandwidthMeter);
			// On-demand uses the fixed manifest just loaded, with no fetcher, live latency or
			// clock offset.
			DashChunkSource audioChunkSource = new DashChunkSource(manifest, trackSelector, audioDataSource, audioFormatEvaluator);
			// Uses the same load control and buffer settings as the live path.
			ChunkSampleSource sampleSource = new ChunkSampleSource(audioChunkSource, new DefaultLoadControl(new DefaultAllocator(BUFFER_SEGMENT_SIZE)), AUDIO_BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE, handler, new MyChunkSampleSourceEventListener(), -1, MIN_LOADABLE_RETRY_COUNT);
			MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT);
			// Let them know we're good to go!
			renderReceiver.onAudioRendererReady(audioRenderer, contentId);
		}
	}
}
