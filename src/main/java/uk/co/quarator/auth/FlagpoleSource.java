/*
 * Supplies an integer flag, either fetched anew or taken from cache.
 */
package uk.co.quarator.auth;

public interface FlagpoleSource {
    int fetchFlag();

    int cachedFlag();
}
