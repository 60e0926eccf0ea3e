/*
 * Supplies the operating system version that UserAgentFactory puts into the user agent.
 */
package uk.co.quarator.smpan.analytics;

public interface OsVersionProvider {
    String osVersion();
}
