/*
 * Reads and writes one persisted refresh time as a long.
 */
package uk.co.quarator.auth;

interface RefreshTimeStorage {
    long getRefreshTime();
    void setRefreshTime(long time);
}
