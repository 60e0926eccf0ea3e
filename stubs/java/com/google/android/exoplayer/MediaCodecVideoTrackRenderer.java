// Stand-in for ExoPlayer r1's MediaCodecVideoTrackRenderer (r1 is not served).
package com.google.android.exoplayer;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;
import android.view.Surface;

public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {
    public static final int MSG_SET_SURFACE = 1;

    public interface EventListener {
        void onDroppedFrames(int count, long elapsed);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onDrawnToSurface(Surface surface);

        void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e);

        void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs);

        void onCryptoError(MediaCodec.CryptoException e);
    }

    public MediaCodecVideoTrackRenderer(Context context, SampleSource source, MediaCodecSelector selector, int scalingMode, long allowedJoiningTimeMs) {
        super(source);
    }

    /**
     * Only the source is kept: the handler and listener are ignored, so none of the EventListener
     * callbacks ever fire, unlike r1.
     */
    public MediaCodecVideoTrackRenderer(Context context, SampleSource source, MediaCodecSelector selector, int scalingMode, long allowedJoiningTimeMs, Handler handler, EventListener listener, int maxDroppedFrameCountToNotify) {
        super(source);
    }
}
