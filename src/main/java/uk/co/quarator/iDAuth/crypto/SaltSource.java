/*
 * Supplies salt bytes for key derivation; CrypterFactory's key source calls it on every key
 * request.
 */
package uk.co.quarator.iDAuth.crypto;

public interface SaltSource {
    byte[] salt();
}
