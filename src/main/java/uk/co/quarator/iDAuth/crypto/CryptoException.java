/*
 * A checked exception, because it extends Throwable rather than RuntimeException, so callers must
 * declare or catch it. The static helpers always throw, attaching a fixed encrypt or decrypt
 * message to the cause.
 */
package uk.co.quarator.iDAuth.crypto;

public final class CryptoException extends Throwable {
    public static void failEncrypt(Throwable cause) throws uk.co.quarator.iDAuth.crypto.CryptoException {
        throw new uk.co.quarator.iDAuth.crypto.CryptoException("failed to encrypt", cause);
    }

    public static void failDecrypt(Throwable cause) throws uk.co.quarator.iDAuth.crypto.CryptoException {
        throw new uk.co.quarator.iDAuth.crypto.CryptoException("failed to decrypt", cause);
    }

    public CryptoException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
