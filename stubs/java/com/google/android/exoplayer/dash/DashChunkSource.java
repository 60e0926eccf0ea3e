// Stand-in for ExoPlayer r1's dash.DashChunkSource (r1 is not served): holds the manifest (or
// its fetcher) and the track selector; it loads no chunks.
package com.google.android.exoplayer.dash;

import android.os.Handler;

import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.chunk.ChunkSource;
import com.google.android.exoplayer.chunk.FormatEvaluator;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.util.ManifestFetcher;

public final class DashChunkSource implements ChunkSource {

    public interface EventListener {
        void onAvailableRangeChanged(int sourceId, TimeRange availableRange);
    }

    /**
     * Both constructors ignore their arguments, so no available-range event reaches eventListener,
     * unlike ExoPlayer's DashChunkSource.
     */
    public DashChunkSource(MediaPresentationDescription manifest, DashTrackSelector trackSelector, DataSource dataSource, FormatEvaluator adaptiveFormatEvaluator) {
    }

    public DashChunkSource(ManifestFetcher<MediaPresentationDescription> manifestFetcher, DashTrackSelector trackSelector,
                           DataSource dataSource, FormatEvaluator adaptiveFormatEvaluator, long liveEdgeLatencyMs,
                           long elapsedRealtimeOffsetMs, boolean startAtLiveEdge, Handler eventHandler,
                           EventListener eventListener, int eventSourceId) {
    }
}
