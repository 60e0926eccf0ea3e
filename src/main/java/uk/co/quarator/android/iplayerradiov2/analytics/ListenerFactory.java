/*
 * Supplies StatsListener instances; StatsReporter asks for one each time it applies an active Echo
 * config.
 */
package uk.co.quarator.android.iplayerradiov2.analytics;

public interface ListenerFactory {
    StatsListener createListener();
}
