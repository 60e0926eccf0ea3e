/*
 * Encrypts and decrypts byte arrays with AES, asking its KeySource for the key on every call so
 * that a changed password or salt takes effect. Each call builds a new Cipher from the bare "AES"
 * transformation, so the provider's default mode and padding apply. Encrypt and decrypt must
 * therefore share a provider and key to round-trip. Every checked failure from key lookup or the
 * cipher is turned into a CryptoException by its static helpers.
 */
package uk.co.quarator.iDAuth.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public final class AesCrypter implements Crypter {
    private final KeySource keyAdapter;

    public AesCrypter(KeySource keyAdapter) {
        this.keyAdapter = keyAdapter;
    }

    @Override
    public byte[] encrypt(byte[] decrypted) throws uk.co.quarator.iDAuth.crypto.CryptoException {
        byte[] encrypted;
        try {
            // When the KeySource comes from CrypterFactory, this derives a PBKDF2 key, or reuses
            // KeyDerivation's cached one if nothing changed.
            SecretKey key = this.keyAdapter.getKey();
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            encrypted = cipher.doFinal(decrypted);
        } catch (NoSuchAlgorithmException e) {
            // failEncrypt always throws, so the following return null is never reached and only
            // satisfies the compiler.
            uk.co.quarator.iDAuth.crypto.CryptoException.failEncrypt(e);
            return null;
        } catch (InvalidKeySpecException e) {
            uk.co.quarator.iDAuth.crypto.CryptoException.failEncrypt(e);
            return null;
        } catch (IllegalBlockSizeException e) {
            uk.co.quarator.iDAuth.crypto.CryptoException.failEncrypt(e);
            return null;
        } catch (BadPaddingException e) {
            uk.co.quarator.iDAuth.crypto.CryptoException.failEncrypt(e);
            return null;
        } catch (InvalidKeyException e) {
            uk.co.quarator.iDAuth.crypto.CryptoException.failEncrypt(e);
            return null;
        } catch (NoSuchPaddingException e) {
            uk.co.quarator.iDAuth.crypto.CryptoException.failEncrypt(e);
            return null;
        }
        return encrypted;
    }

    @Override
    public byte[] decrypt(byte[] encrypted) throws uk.co.quarator.iDAuth.crypto.CryptoException {
        byte[] decrypted;
        try {
            SecretKey key = this.keyAdapter.getKey();
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            // Decryption needs the key that encrypt used.
            decrypted = cipher.doFinal(encrypted);
        } catch (NoSuchAlgorithmException e) {
            // Each caught exception becomes a CryptoException with the message "failed to
            // decrypt"; failDecrypt always throws, so return null is never reached.
            uk.co.quarator.iDAuth.crypto.CryptoException.failDecrypt(e);
            return null;
        } catch (InvalidKeySpecException e) {
            uk.co.quarator.iDAuth.crypto.CryptoException.failDecrypt(e);
            return null;
        } catch (InvalidKeyException e) {
            uk.co.quarator.iDAuth.crypto.CryptoException.failDecrypt(e);
            return null;
        } catch (BadPaddingException e) {
            uk.co.quarator.iDAuth.crypto.CryptoException.failDecrypt(e);
            return null;
        } catch (NoSuchPaddingException e) {
            uk.co.quarator.iDAuth.crypto.CryptoException.failDecrypt(e);
            return null;
        } catch (IllegalBlockSizeException e) {
            uk.co.quarator.iDAuth.crypto.CryptoException.failDecrypt(e);
            return null;
        }
        return decrypted;
    }
}
