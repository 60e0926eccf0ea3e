package uk.co.quarator.smpan.i.callbacks;

import uk.co.quarator.smpan.playback2.PlaybackConfig;
import uk.co.quarator.smpan.playback.model.MediaChunk;
import uk.co.quarator.smpan.player.media.MediaItem;

/**
 * Builds track renderers for a media item. Results come back through RendererCallback rather than
 * a return value.
 */
public interface RendererBuilder {
    /**
     * Checks whether a {@link MediaItem} is supported by builder.
     *
     * @param mediaItem {@link MediaItem} in question.
     * @return Flag if the given {@code mediaItem} is supported by this builder.
     */
    boolean isSupported(MediaItem mediaItem);

    /**
     * Loads a given {@code mediaItem} building TrackRenderers for it.
     *
     * @param mediaItem The MediaItem to be played.
     * @param callback An instance of {@link RendererBuilder.RendererCallback} that will be informed when renderers have been built.
     * @param chunkEventListener A listener for MediaChunks.
     *
     * @see RendererCallback#onEvent(PipelineBuilder)
     */
    void load(MediaItem mediaItem, RendererCallback callback, ProgressListener progressListener, ChunkEventListener chunkEventListener, PlaybackConfig playbackConfig);

    /**
     * Receives the outcome of load: either a text message or a PipelineBuilder holding the built
     * renderers.
     */
    interface RendererCallback {

        void onMessage(String message);

        /**
         * @param pipeline An Instance of {@link PipelineBuilder} containing the built renderers.
         */
        void onEvent(PipelineBuilder pipeline);
    }

    interface ProgressListener {
        /**
         * Reports loading progress for one media type. The position is in milliseconds.
         */
        void onProgress(int mediaType, int currentPositionMs, MediaChunk chunk);
    }

    /**
     * Receives each MediaChunk as it is produced during load.
     */
    interface ChunkEventListener {
        void onResult(MediaChunk chunk);
    }
}
