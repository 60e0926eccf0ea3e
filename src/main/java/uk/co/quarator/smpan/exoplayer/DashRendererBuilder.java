/*
 * Builds ExoPlayer renderers for DASH media items. load fetches the manifest once through a
 * ManifestFetcher, and DashManifestCallback turns it into video, audio and optional TTML subtitle
 * renderers. For a dynamic manifest with a UTC timing element, the remote clock offset is resolved
 * first and stored in clockOffset, which the live chunk sources then read, so resolution must
 * finish before buildPipeline runs. The renderers go to the RendererCallback inside a
 * PipelineBuilder marked LIVE or ON_DEMAND, and a manifest load failure goes to onMessage instead.
 * Manifest callbacks and sample-source events run on the looper supplied by the LooperProvider.
 */
package uk.co.quarator.smpan.exoplayer;

import android.content.Context;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.SingleSampleSource;
import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.chunk.ChunkSampleSource;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.chunk.FormatEvaluator;
import com.google.android.exoplayer.dash.DashChunkSource;
import com.google.android.exoplayer.dash.DefaultDashTrackSelector;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.google.android.exoplayer.dash.mpd.Period;
import com.google.android.exoplayer.dash.mpd.UtcTimingElement;
import com.google.android.exoplayer.dash.mpd.UtcTimingElementResolver;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.IOException;

import uk.co.quarator.http.useragent.UserAgent;
import uk.co.quarator.smpan.analytics.LoggingMpdParser;
import uk.co.quarator.smpan.player.media.DashMediaItem;
import uk.co.quarator.smpan.player.media.MediaItem;
import uk.co.quarator.smpan.player.media.PlaybackModeChange;
import uk.co.quarator.smpan.i.callbacks.PipelineBuilder;
import uk.co.quarator.smpan.i.callbacks.RendererBuilder;
import uk.co.quarator.smpan.playback.model.MediaChunk;
import uk.co.quarator.smpan.playback.model.MediaTime;
import uk.co.quarator.smpan.playback2.PlaybackConfig;

public final class DashRendererBuilder implements RendererBuilder
{

    private final Context context;
    private final UserAgent userAgent;
    private final LooperProvider looperProvider;
    /**
     * Replaced on each load. The same fetcher is handed to the callback so that live chunk sources
     * can refresh the manifest and the UTC resolution can read its load timestamp.
     */
    private ManifestFetcher<MediaPresentationDescription> manifestFetcher;


    public DashRendererBuilder(Context context, UserAgent userAgent, LooperProvider handlerProvider) {
        this.context = context;
        this.userAgent = userAgent;
        this.looperProvider = handlerProvider;
    }

    @Override
    public boolean isSupported(MediaItem mediaItem)
    {
        // Only DashMediaItem instances, including subclasses, are accepted, and null yields false.
        return DashMediaItem.class.isInstance(mediaItem);
    }

    @Override
    public final void load(MediaItem mediaItem,
                           RendererCallback builderCallback,
                           ProgressListener videoListener,
                           ChunkEventListener audioListener,
                           PlaybackConfig timelineListener) {

        LoggingMpdParser parser = new LoggingMpdParser();
        String contentId = mediaItem.getMediaUrl();
        DefaultHttpDataSource dataSource = new DefaultHttpDataSource(userAgent.toString(), null);
        // The media URL is used as the manifest URL, parsed by a LoggingMpdParser, and the
        // requests carry the user agent string.
        this.manifestFetcher = new ManifestFetcher<>(contentId, dataSource, parser);

        // singleLoad fetches the manifest once and reports to the callback on the given looper.
        // The subtitle URL travels with the callback for later use by buildTextRenderer.
        this.manifestFetcher.singleLoad(looperProvider.getLooper(), new DashManifestCallback(context, userAgent, mediaItem.getSubtitlesUrl(), builderCallback, videoListener, audioListener, manifestFetcher, timelineListener, looperProvider));
    }

    /**
     * Holds everything needed to build renderers once the manifest arrives. The renderer fields
     * start null and are filled only by the build methods.
     */
    public static class DashManifestCallback implements ManifestFetcher.ManifestCallback<MediaPresentationDescription>
    {
        private final ProgressListener videoListener;
        private final ChunkEventListener audioListener;

        private final Context context;
        private UserAgent userAgent;
        private RendererCallback builderCallback;

        private MediaCodecAudioTrackRenderer audioRenderer;
        private MediaCodecVideoTrackRenderer videoRenderer;
        private TrackRenderer textRenderer;
        private SubtitleRenderer subtitleRenderer;
        private ManifestFetcher<MediaPresentationDescription> manifestFetcher;
        private PlaybackConfig timelineListener;
        private LooperProvider handlerProvider;
        private String subtitleUrl;

        /**
         * Filled by a successful UTC timing resolution. It stays 0 for static manifests, for
         * manifests without a timing element, and when resolution fails.
         */
        public long clockOffset = 0;

        @Override
        public void onSingleManifest(MediaPresentationDescription manifest) {
            processManifest(manifest);
        }

        public DashManifestCallback(Context context, UserAgent userAgent, String url, RendererCallback builderCallback, ProgressListener videoListener, ChunkEventListener audioListener, ManifestFetcher<MediaPresentationDescription> manifestFetcher, PlaybackConfig timelineListener, LooperProvider handlerProvider) {
            this.context = context;
            this.userAgent = userAgent;
            this.subtitleUrl = url;
            this.builderCallback = builderCallback;
            this.videoListener = videoListener;
            this.audioListener = audioListener;
            this.manifestFetcher = manifestFetcher;
            this.timelineListener = timelineListener;
            this.handlerProvider = handlerProvider;

        }

        public void processManifest(final MediaPresentationDescription manifest) {
            // Live manifests with a UTC timing element resolve the remote clock offset
            // before the pipeline is built.
            if(manifest.dynamic && manifest.utcTiming != null) {
                // The manifest's load-complete timestamp anchors the offset calculation. Both the
                // success and the error path go on to buildPipeline; the error path leaves the
                // offset at 0.
                UtcTimingElementResolver.resolveTimingElement(new DefaultUriDataSource(context, userAgent.toString()), manifest.utcTiming, manifestFetcher.getManifestLoadCompleteTimestamp(), new UtcTimingElementResolver.UtcTimingCallback() {
                    @Override
                    public void onTimestampResolved(UtcTimingElement utcTiming, long elapsedRealtimeOffset) {
                        clockOffset = elapsedRealtimeOffset;
                        buildPipeline(manifest);
                    }

                    @Override
                    public void onTimestampError(UtcTimingElement utcTiming, IOException e) {
                        buildPipeline(manifest);
                    }
                });
            } else {
                buildPipeline(manifest);
            }
        }

        private void buildPipeline(MediaPresentationDescription manifest) {
            // Created before buildTextRenderer because the text renderer outputs its cues into it.
            // It is set as the subtitle presenter even when there is no subtitle URL.
            subtitleRenderer = new SubtitleRenderer();
            buildVideoRenderer(manifest);
            buildAudioRenderer(manifest);
            buildTextRenderer();

            // dynamic decides both the mode reported here and whether the chunk sources follow the
            // fetcher or a fixed manifest.
            PlaybackModeChange.Mode mode = manifest.dynamic ? PlaybackModeChange.Mode.LIVE : PlaybackModeChange.Mode.ON_DEMAND;
            PipelineBuilder pipelineBuilder = new PipelineBuilder(mode);
            pipelineBuilder.setSubtitlePresenter(subtitleRenderer);
            // Video is primary, audio secondary and text the subtitle renderer. Any renderer that
            // was not built is passed as null.
            builderCallback.onEvent(pipelineBuilder.setPrimaryRenderer(videoRenderer).setSecondaryRenderer(audioRenderer).setSubtitleRenderer(textRenderer));
        }

        @Override
        public void onSingleManifestError(IOException e) {
            // Only the exception message is forwarded, and no renderers are built.
            builderCallback.onMessage(e.getMessage());
        }

        private void buildVideoRenderer(MediaPresentationDescription manifest) {

            MediaCodecVideoTrackRenderer videoRenderer;

            // Only the first period is used. If getAdaptationSetIndex(0) returns -1, no video
            // renderer is built and the videoRenderer field stays null.
            Period period = manifest.getPeriod(0);
            int adaptationSetIndex = period.getAdaptationSetIndex(0);
            if (adaptationSetIndex > -1) {

                // Each renderer gets its own bandwidth meter, shared between its data source and
                // its adaptive evaluator. Format choices therefore follow the bandwidth measured
                // on that renderer's own downloads.
                DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                DefaultDashTrackSelector trackSelector = DefaultDashTrackSelector.newVideoInstance(null, false, false);
                DefaultHttpDataSource dataSource = new DefaultHttpDataSource(userAgent.toString(), null, bandwidthMeter);
                DashChunkSource chunkSource;
                FormatEvaluator formatEvaluator = new FormatEvaluator.AdaptiveEvaluator(bandwidthMeter);

                if(manifest.dynamic) {
                    // 45000 ms, three times 15000.
                    long liveEdgeLatencyMs = 15000 * 3;
                    final boolean canIncludeChunkFromPreviousPeriod = true;
                    // Live sources read from the manifest fetcher rather than a fixed manifest and
                    // apply clockOffset. The listener reports changes to the available range on
                    // the provider's looper.
                    DashChunkSource dashChunkSource = new DashChunkSource(manifestFetcher, trackSelector, dataSource, formatEvaluator, liveEdgeLatencyMs, clockOffset, canIncludeChunkFromPreviousPeriod, new Handler(handlerProvider.getLooper()), new DashChunkSource.EventListener() {
                        @Override
                        public void onAvailableRangeChanged(int sourceId, TimeRange availableRange) {
                            // getCurrentBoundsMs returns the range's start and end. The start is
                            // passed as duration and the end as windowSize, so a range of 1000 to
                            // 61000 ms reaches onRangeChanged as (1000, 61000).
                            MediaTime duration = MediaTime.fromMillis(availableRange.getCurrentBoundsMs(null)[0]);
                            MediaTime windowSize = MediaTime.fromMillis(availableRange.getCurrentBoundsMs(null)[1]);
                            timelineListener.onRangeChanged(duration, windowSize);
                        }
                    }, 0);
                    chunkSource = dashChunkSource;

                }
                else {
                    // On-demand sources read only the already parsed manifest.
                    chunkSource = new DashChunkSource(manifest, trackSelector, dataSource, formatEvaluator);
                }

                // 13107200 bytes is 200 blocks of the 64 * 1024 allocator size.
                ChunkSampleSource sampleSource = new ChunkSampleSource(chunkSource,
                        new DefaultLoadControl(new DefaultAllocator(64 * 1024)),
                        13107200,
                        new Handler(handlerProvider.getLooper()), new ChunkSampleSource.EventListener() {
                    @Override
                    public void onLoadError(int sourceId, IOException e) {

                    }

                    @Override
                    public void onLoadStarted(int sourceId, long length, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs) {

                    }

                    @Override
                    public void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs) {

                    }

                    @Override
                    public void onLoadCanceled(int sourceId, long bytesLoaded) {

                    }

                    @Override
                    public void onUpstreamDiscarded(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs) {

                    }

                    @Override
                    public void onDownstreamFormatChanged(int sourceId, Format format, int trigger, long mediaTimeMs) {

                        // Integer division turns bits per second into kilobits, truncating:
                        // 2500000 gives 2500 and 999 gives 0. Width and height go with it to the
                        // ProgressListener.
                        MediaChunk mediaChunk = new MediaChunk(format.bitrate/1000);
                        videoListener.onProgress(format.width, format.height, mediaChunk);
                    }
                }, -1, 4);
                // The video is scaled to fit the surface, and 1000 is passed as the allowed
                // joining time in milliseconds.
                videoRenderer = new MediaCodecVideoTrackRenderer(context, sampleSource,
                        MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 1000);
                // The local variable shadows the field, and only this assignment makes the
                // renderer visible to buildPipeline.
                this.videoRenderer = videoRenderer;
            }
        }

        /**
         * Mirrors buildVideoRenderer without the adaptation-set check, so an audio renderer is
         * always built.
         */
        private void buildAudioRenderer(MediaPresentationDescription manifest) {


            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            DefaultDashTrackSelector trackSelector = DefaultDashTrackSelector.newAudioInstance();
            DefaultHttpDataSource dataSource = new DefaultHttpDataSource(userAgent.toString(), null, bandwidthMeter);
            DashChunkSource chunkSource;
            FormatEvaluator formatEvaluator = new FormatEvaluator.AdaptiveEvaluator(bandwidthMeter);

            if(manifest.dynamic) {
                long liveEdgeLatencyMs = 15000 * 3;
                final boolean canIncludeChunkFromPreviousPeriod = true;
                // Handler and listener are null, so only the video source reports changes to the
                // available range.
                DashChunkSource dashChunkSource = new DashChunkSource(manifestFetcher, trackSelector, dataSource, formatEvaluator, liveEdgeLatencyMs, clockOffset, canIncludeChunkFromPreviousPeriod, null, null, 0);
                chunkSource = dashChunkSource;

            }
            else {
                chunkSource = new DashChunkSource(manifest, trackSelector, dataSource, formatEvaluator);
            }

            ChunkSampleSource sampleSource = new ChunkSampleSource(chunkSource,
                    new DefaultLoadControl(new DefaultAllocator(64 * 1024)),
                    13107200,
                    new Handler(handlerProvider.getLooper()), new ChunkSampleSource.EventListener() {
                @Override
                public void onLoadError(int sourceId, IOException e) {

                }

                @Override
                public void onLoadStarted(int sourceId, long length, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs) {

                }

                @Override
                public void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs) {

                }

                @Override
                public void onLoadCanceled(int sourceId, long bytesLoaded) {

                }

                @Override
                public void onUpstreamDiscarded(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs) {

                }

                @Override
                public void onDownstreamFormatChanged(int sourceId, Format format, int trigger, long mediaTimeMs) {

                    // Uses the same kilobit truncation as video, but only the MediaChunk goes to
                    // the ChunkEventListener.
                    MediaChunk mediaChunk = new MediaChunk(format.bitrate/1000);
                    audioListener.onResult(mediaChunk);
                }
            }, -1, 4);
            MediaCodecAudioTrackRenderer audioRendererer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT);
            this.audioRenderer = audioRendererer;
        }

        private void buildTextRenderer() {

            // A null or empty subtitle URL leaves textRenderer null.
            if(subtitleUrl == null || subtitleUrl.equals(""))
                return;

            Uri textFile = Uri.parse(subtitleUrl);
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            DefaultHttpDataSource dataSource = new DefaultHttpDataSource(userAgent.toString(), null, bandwidthMeter);
            // The whole subtitle file is loaded as a single sample with the TTML MIME type.
            SingleSampleSource sampleSource = new SingleSampleSource(textFile, dataSource, MediaFormat.createTextFormat("", "application/ttml+xml", -1, -2L, null));
            // Decoded cues go to subtitleRenderer and are delivered on the provider's looper.
            textRenderer = new TextTrackRenderer(sampleSource, subtitleRenderer, handlerProvider.getLooper());
        }
    }
}
