/*
 * Reports error and info events tagged with service, platform, id, event and detail.
 */
package bbc.co.uk.mobiledrm.v3.logging;

public interface AnalyticsTracker {
    void error(String serviceName, String platform, String id, String event, String info);

    void info(String serviceName, String platform, String id, String event, String info);
}
