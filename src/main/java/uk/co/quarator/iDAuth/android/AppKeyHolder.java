/*
 * A process-wide app key, set by DefaultAuthClientFactory.create and read during key derivation;
 * getAppKey throws until it has been set.
 */
package uk.co.quarator.iDAuth.android;

public final class AppKeyHolder {
    private static String appKey;

    static void setAppKey(String appKey) {
        AppKeyHolder.appKey = appKey;
    }

    public static String getAppKey() {
        if (appKey != null) {
            return appKey;
        }
        throw new IllegalStateException("App key not set!");
    }
}
