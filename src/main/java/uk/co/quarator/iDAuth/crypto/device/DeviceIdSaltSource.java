/*
 * Uses the device's ANDROID_ID setting as the salt, converted to bytes with the platform default
 * charset, so the derived key is tied to that value on the device.
 */
package uk.co.quarator.iDAuth.crypto.device;

import android.content.Context;
import android.provider.Settings;

import uk.co.quarator.iDAuth.crypto.SaltSource;

public final class DeviceIdSaltSource implements SaltSource {
    private final Context context;

    public DeviceIdSaltSource(Context context) {
        this.context = context;
    }

    @Override
    public byte[] salt() {
        return Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes();
    }
}
