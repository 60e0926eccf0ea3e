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
        Throwable cause;
        try {
            SecretKey key = this.keyAdapter.getKey();
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(1, key);
            encrypted = cipher.doFinal(decrypted);
        } catch (NoSuchAlgorithmException e) {
            cause = e;
            uk.co.quarator.iDAuth.crypto.CryptoException.failEncrypt(cause);
            encrypted = null;
            return encrypted;
        } catch (InvalidKeySpecException e) {
            cause = e;
            uk.co.quarator.iDAuth.crypto.CryptoException.failEncrypt(cause);
            encrypted = null;
            return encrypted;
        } catch (IllegalBlockSizeException e) {
            cause = e;
            uk.co.quarator.iDAuth.crypto.CryptoException.failEncrypt(cause);
            encrypted = null;
            return encrypted;
        } catch (BadPaddingException e) {
            cause = e;
            uk.co.quarator.iDAuth.crypto.CryptoException.failEncrypt(cause);
            encrypted = null;
            return encrypted;
        } catch (InvalidKeyException e) {
            cause = e;
            uk.co.quarator.iDAuth.crypto.CryptoException.failEncrypt(cause);
            encrypted = null;
            return encrypted;
        } catch (NoSuchPaddingException e) {
            cause = e;
            uk.co.quarator.iDAuth.crypto.CryptoException.failEncrypt(cause);
            encrypted = null;
            return encrypted;
        }
        return encrypted;
    }

    @Override
    public byte[] decrypt(byte[] encrypted) throws uk.co.quarator.iDAuth.crypto.CryptoException {
        byte[] decrypted;
        Throwable cause;
        try {
            SecretKey key = this.keyAdapter.getKey();
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(2, key);
            decrypted = cipher.doFinal(encrypted);
        } catch (NoSuchAlgorithmException e) {
            cause = e;
            uk.co.quarator.iDAuth.crypto.CryptoException.failDecrypt(cause);
            decrypted = null;
            return decrypted;
        } catch (InvalidKeySpecException e) {
            cause = e;
            uk.co.quarator.iDAuth.crypto.CryptoException.failDecrypt(cause);
            decrypted = null;
            return decrypted;
        } catch (InvalidKeyException e) {
            cause = e;
            uk.co.quarator.iDAuth.crypto.CryptoException.failDecrypt(cause);
            decrypted = null;
            return decrypted;
        } catch (BadPaddingException e) {
            cause = e;
            uk.co.quarator.iDAuth.crypto.CryptoException.failDecrypt(cause);
            decrypted = null;
            return decrypted;
        } catch (NoSuchPaddingException e) {
            cause = e;
            uk.co.quarator.iDAuth.crypto.CryptoException.failDecrypt(cause);
            decrypted = null;
            return decrypted;
        } catch (IllegalBlockSizeException e) {
            cause = e;
            uk.co.quarator.iDAuth.crypto.CryptoException.failDecrypt(cause);
            decrypted = null;
            return decrypted;
        }
        return decrypted;
    }
}
