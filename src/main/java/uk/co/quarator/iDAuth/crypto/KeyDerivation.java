/*
 * Keeps one process-wide cache of the last derived key, together with the password and salt it
 * came from. derive compares the inputs and reruns the costly derivation only when one differs.
 * The state is static, so every Crypter shares it, and alternating between two salts re-derives
 * the key each time.
 */
package uk.co.quarator.iDAuth.crypto;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

// Derives a key with PBKDF2 and reuses it while password and salt stay the same.
final class KeyDerivation {
    private static String lastPassword;
    private static byte[] lastSalt;
    private static SecretKey cachedKey;

    static SecretKey derive(String password, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        refreshKey(password, salt);
        return cachedKey;
    }

    private static void refreshKey(String password, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        if (needsRegeneration(password, salt)) {
            // The derived bytes are labelled as an AES key, as AesCrypter's cipher requires.
            cachedKey = new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(password.toCharArray(), salt, 1024, 256)).getEncoded(), "AES");
            lastPassword = password;
            // The salt is cloned so that later changes to the caller's array cannot make the cache
            // look current for different bytes.
            lastSalt = salt.clone();
        }
    }

    private static boolean needsRegeneration(String password, byte[] salt) {
        boolean noKey = cachedKey == null;
        // On first use lastPassword is null, which counts as a change.
        boolean passwordChanged = !password.equals(lastPassword);
        boolean saltChanged = !Arrays.equals(lastSalt, salt);
        return noKey || saltChanged || passwordChanged;
    }
}
