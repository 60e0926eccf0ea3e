/*
 * Declares the analytics sink that the reporters in this package write to: plain, valued and
 * counted events, plain and counted properties, and elapsed times, each under a string key.
 */
package uk.co.quarator.smpan.analytics;

import uk.co.quarator.smpan.playback.model.MediaTime;

public interface AnalyticsCounter {
    void reportEvent(String key);
    void reportEventWithValue(String key, int ticks, String value);
    void reportProperty(String key, String value);
    void reportTime(String key, MediaTime time);
    void reportCountedEvent(String event, int ticks, String label);
    void reportCountedProperty(String key, String value);
}
