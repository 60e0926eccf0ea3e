/*
 * Holds shared tracking values. The private constructor stops instances from being made, and
 * NO_CONTEXT is an immutable empty map.
 */
package uk.co.quarator.smpan.tracking;

import java.util.Collections;
import java.util.Map;

/**
 * Shared values for analytics tracking.
 */
public final class TrackingConstants {
    /**
     * The context of an action that carries none.
     */
    public static final Map<String, String> NO_CONTEXT = Collections.emptyMap();

    private TrackingConstants() {
    }
}
