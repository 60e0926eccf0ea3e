/*
 * Supplies a new PlayerEngine; HssDownloadLoader calls it once per load.
 */
package bbc.co.uk.mobiledrm.v3.hss;

public interface PlayerEngineFactory {
    PlayerEngine createPlayer();
}
