/*
 * A symmetric byte-array transform in which decrypt reverses encrypt; both report failure with
 * CryptoException.
 */
package uk.co.quarator.iDAuth.crypto;

public interface Crypter {
    byte[] encrypt(byte[] plain) throws uk.co.quarator.iDAuth.crypto.CryptoException;

    byte[] decrypt(byte[] cipher) throws uk.co.quarator.iDAuth.crypto.CryptoException;
}
