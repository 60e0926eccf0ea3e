// Stand-in for ExoPlayer r1's chunk.FormatEvaluator (r1 is not served).
package com.google.android.exoplayer.chunk;

import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;

public interface FormatEvaluator {

    final class AdaptiveEvaluator implements FormatEvaluator {
        /**
         * The bandwidth meter is ignored here, unlike ExoPlayer's evaluator, which picks formats
         * from its bandwidth estimate.
         */
        public AdaptiveEvaluator(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
