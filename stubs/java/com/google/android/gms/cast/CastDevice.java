package com.google.android.gms.cast;

import android.os.Bundle;

/**
 * Stand-in for the Google Cast SDK's CastDevice: the device behind a media route, read from the
 * route's extras. A cast device is not rebuilt here and no route carries one, so getFromBundle
 * finds none unless the extras name a device id.
 */
public class CastDevice {
    private static final String EXTRA_DEVICE_ID = "com.google.android.gms.cast.EXTRA_CAST_DEVICE_ID";

    private final String deviceId;

    private CastDevice(String deviceId) {
        this.deviceId = deviceId;
    }

    public static CastDevice getFromBundle(Bundle extras) {
        // Built from a device id string; the Cast SDK reads a parcelled CastDevice from the extras
        // instead.
        String deviceId = extras == null ? null : extras.getString(EXTRA_DEVICE_ID);
        return deviceId == null ? null : new CastDevice(deviceId);
    }

    public String getDeviceId() {
        return deviceId;
    }
}
