/*
 * Builds an ExoPlayer pipeline for video items. One extractor sample source, read from the item's
 * media URL, feeds both a video and an audio MediaCodec renderer, and an optional TTML text
 * renderer is built from the subtitle URL. The renderers and a SubtitleRenderer presenter are
 * packed into an on-demand PipelineBuilder and passed to the caller's RendererCallback. Video size
 * changes are reported through the ProgressListener. buildTextRenderer hands its result back
 * through the textRenderer field, so it must run inside load before the pipeline is assembled.
 */
package uk.co.quarator.smpan.exoplayer;

import android.content.Context;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.SingleSampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

import uk.co.quarator.http.useragent.UserAgent;
import uk.co.quarator.smpan.player.media.MediaItem;
import uk.co.quarator.smpan.player.media.PlaybackModeChange;
import uk.co.quarator.smpan.player.media.VideoMediaItem;
import uk.co.quarator.smpan.playback2.PlaybackConfig;
import uk.co.quarator.smpan.playback.model.MediaChunk;
import uk.co.quarator.smpan.i.callbacks.PipelineBuilder;
import uk.co.quarator.smpan.i.callbacks.RendererBuilder;

public class ExoPlayerRendererBuilder implements RendererBuilder {


    private final Context context;
    private final UserAgent userAgent;
    /**
     * Text renderer for the item being loaded, or null if that item has no subtitles.
     */
    private TrackRenderer textRenderer;

    public ExoPlayerRendererBuilder(Context context, UserAgent userAgent) {
        this.context = context;
        this.userAgent = userAgent;
    }

    /**
     * Accepts only VideoMediaItem instances, subclasses included; null and any other MediaItem
     * give false, so a RendererRegistry skips this builder for them.
     */
    @Override
    public boolean isSupported(MediaItem item) {
        return VideoMediaItem.class.isInstance(item);
    }

    @Override
    public void load(
            MediaItem item,
            final RendererCallback rendererCallback,
            final ProgressListener progressListener,
            ChunkEventListener chunkListener,
            PlaybackConfig config)
    {
        // Each allocation handed out is 65536 bytes; with the 16777216-byte buffer requested
        // below, the source may hold up to 256 such allocations.
        DefaultAllocator allocator = new DefaultAllocator(65536);
        // The user agent string is sent on HTTP requests; no transfer listener is attached.
        DefaultUriDataSource uriDataSource = new DefaultUriDataSource(context, null, userAgent.toString());
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(Uri.parse(item.getMediaUrl()), uriDataSource,
                allocator, 16777216);
        // Video and audio renderers share one sample source, so both tracks come from the same
        // extracted stream. Renderer events are posted to a Handler on the main looper, so the
        // listener below runs on the main thread.
        MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(
                context,
                sampleSource,
                MediaCodecSelector.DEFAULT,
                MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT,
                0,
                new Handler(Looper.getMainLooper()),
                new MediaCodecVideoTrackRenderer.EventListener() {
                    @Override
                    public void onDroppedFrames(int i, long l) {

                    }

                    @Override
                    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                        // Only the dimensions are passed on: a MediaChunk of 0 is sent, and
                        // rotation and pixel aspect ratio are dropped, so ProgressForwarder
                        // derives the ratio from width and height alone.
                        progressListener.onProgress(width, height, new MediaChunk(0));
                    }

                    @Override
                    public void onDrawnToSurface(Surface surface) {

                    }

                    @Override
                    public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {

                    }

                    @Override
                    public void onDecoderInitialized(String s, long l, long l2) {

                    }

                    @Override
                    public void onCryptoError(MediaCodec.CryptoException e) {

                    }
                }, -1);

        MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT);

        // The pipeline is always labelled on-demand, whatever the item.
        PipelineBuilder representation = new PipelineBuilder(PlaybackModeChange.Mode.ON_DEMAND);

        SubtitleRenderer subtitleRenderer = new SubtitleRenderer();
        // Must run before the chain below, which reads the textRenderer field this call sets; the
        // presenter is registered even when no text renderer is made.
        buildTextRenderer(new DefaultBandwidthMeter(), subtitleRenderer, item);
        representation.setSubtitlePresenter(subtitleRenderer);

        // Renderers are handed over synchronously, before load returns.
        rendererCallback.onEvent(representation.setPrimaryRenderer(videoRenderer).setSecondaryRenderer(audioRenderer).setSubtitleRenderer(textRenderer));
    }

    private void buildTextRenderer(DefaultBandwidthMeter meter, SubtitleRenderer subtitleRenderer, MediaItem item) {
        // Null or empty subtitle URLs leave textRenderer null.
        textRenderer = null;
        if (item.getSubtitlesUrl() != null && !item.getSubtitlesUrl().equals("")) {
            Uri url = Uri.parse(item.getSubtitlesUrl());
            DefaultHttpDataSource dataSource = new DefaultHttpDataSource(userAgent.toString(), null, meter);

            // A single TTML sample is loaded from the subtitle URL through an HTTP source that
            // reports to the given bandwidth meter.
            SingleSampleSource sampleSource =
                    new SingleSampleSource(url, dataSource,
                            MediaFormat.createTextFormat("", "application/ttml+xml", -1, -2L, null));

            // Cues are delivered to subtitleRenderer on the main looper, which then fans them out
            // to its listeners.
            textRenderer = new TextTrackRenderer(sampleSource,
                    subtitleRenderer,
                    Looper.getMainLooper());
        }
    }
}
