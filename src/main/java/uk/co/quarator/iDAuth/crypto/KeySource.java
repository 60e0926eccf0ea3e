/*
 * Supplies the AES key on demand and passes derivation failures to AesCrypter to wrap.
 */
package uk.co.quarator.iDAuth.crypto;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;

interface KeySource {
    SecretKey getKey() throws NoSuchAlgorithmException, InvalidKeySpecException;
}
