/*
 * Callback contract that LiveTracker calls on a looper thread in a fixed order: the result
 * callbacks first, then flushPendingMetadata only for the newest lookup.
 */
package uk.co.quarator.echo.interfaces;

import java.util.HashMap;

import uk.co.quarator.echo.Media;
import uk.co.quarator.echo.enums.EssError;

/**
 * What a playback tracker reports back to the tracker that created it: the live timestamp, the
 * result of an enrichment (ESS) lookup, and when a deferred play may be sent.
 */
public interface MediaEventListener {

    void setLiveTimestamp(long timestamp);

    void setMediaPosition(Media media, long startPosition, long mediaLength);

    void onMetadata(HashMap<String, String> metadata);

    void onEssResult(Boolean success);

    void onEssError(EssError error, String statusCode);

    void flushPendingMetadata();
}
