/*
 * Holds only the string key under which FeatureGate stores this setting's default and looks up its
 * device override.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer;

/**
 * The feature setting of how long, in milliseconds, before it expires a headless HLS key's
 * license is renewed.
 */
public final class FeatureGate$Config$LicenseRenewalThreshold {

    public static final String KEY = "LICENSE_RENEWAL_THRESHOLD";

    private FeatureGate$Config$LicenseRenewalThreshold() {
    }
}
