/*
 * Derives the store's two keys with SHA-256 and serves random hex strings and random bytes from
 * one shared SecureRandom. The first key hashes the package name and ANDROID_ID joined by a colon,
 * so it repeats for one install on one device; the second hashes the first key's 32 bytes followed
 * by the key part's characters, so it changes whenever either input does.
 */
package com.cytavex.tools.security.utils;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;

/**
 * Random values and the keys of the local encrypted store. The first key is bound to the application
 * and the device; the second one adds the random key part kept in the store's metadata.
 */
public final class Generator {
    /** Metadata entry holding the store's random key part (128 hex characters). */
    private static final String KEY_PART = "klmno";

    /**
     * One instance serves every call rather than seeding a new generator each time.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private Generator() {
    }

    public static byte[] generateFirstKey(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // getBytes() uses the platform default charset; a different charset would derive different
        // keys, and those keys would no longer open the existing store.
        return sha256((context.getPackageName() + ":" + androidId).getBytes());
    }

    /**
     * Null when the metadata holds no key part yet.
     */
    public static byte[] generateSecondKey(Context context, Map<String, Object> metadata) {
        Object keyPart = metadata == null ? null : metadata.get(KEY_PART);
        // Anything other than a String yields null rather than a key, including a missing entry or
        // null metadata.
        if (!(keyPart instanceof String)) {
            return null;
        }
        byte[] firstKey = generateFirstKey(context);
        byte[] part = ((String) keyPart).getBytes();
        byte[] both = new byte[firstKey.length + part.length];
        System.arraycopy(firstKey, 0, both, 0, firstKey.length);
        System.arraycopy(part, 0, both, firstKey.length, part.length);
        return sha256(both);
    }

    /** length random hexadecimal characters. */
    public static String getRandomHexString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Character.forDigit with radix 16 gives lowercase 0-9 and a-f; for example, length 4
            // yields a string such as 3f0a.
            sb.append(Character.forDigit(RANDOM.nextInt(16), 16));
        }
        return sb.toString();
    }

    /** length random bytes. */
    public static byte[] generateSecretKeyBytes(int length) {
        byte[] key = new byte[length];
        RANDOM.nextBytes(key);
        return key;
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is required on every Java platform, so this path only signals a broken
            // runtime.
            throw new IllegalStateException(e);
        }
    }
}
