/*
 * Turns the device's ANDROID_ID setting into a lowercase hex SHA-1 digest for analytics. A missing
 * id gives "unknown", and a missing SHA-1 algorithm gives "unableToHash".
 */
package uk.co.quarator.android.iplayerradiov2.analytics;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

public final class AndroidIdHasher {

    public static String getHashedAndroidId(Context context) {
        return sha1Hex(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    private static String sha1Hex(String toHash) {
        String hash = "unknown";

        if (toHash != null) {
            MessageDigest mda = null;
            try {
                mda = MessageDigest.getInstance("SHA-1");
                byte[] bytes = mda.digest(toHash.getBytes());
                Formatter hashFormatter = new Formatter();
                for (byte b : bytes) {
                    // %02x keeps the leading zero, so each byte gives exactly two characters and
                    // the 20-byte SHA-1 gives 40. For example, byte 0x0a becomes "0a", and a
                    // negative byte such as -1 becomes "ff".
                    hashFormatter.format("%02x", b);
                }

                hash = hashFormatter.toString();
                hashFormatter.close();

            } catch (NoSuchAlgorithmException e) {
                hash = "unableToHash";
            }
        }

        return hash;

    }

}
