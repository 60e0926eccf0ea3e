/*
 * Supplies the application version that UserAgentFactory puts into the user agent.
 */
package uk.co.quarator.smpan.analytics;

public interface AppVersionProvider {
    String appVersion();
}
