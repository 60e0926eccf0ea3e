/*
 * Endpoint configuration whose URL is already resolved and ready for a request.
 */
package uk.co.quarator.android.iplayerradio.model.config;

public class Asset extends AssetBase {

    public Asset(String baseUrl) {
        super(baseUrl);
    }

    /**
     * Copies the title and every timing, retry and cache setting from the template but not its
     * path or params. The copy's getQuery therefore starts from an empty map.
     */
    public Asset(AssetBase clone, String resolvedUrl) {
        url = resolvedUrl;
        title = clone.title;
        connectionTimeout = clone.connectionTimeout;
        cacheClearancePriority = clone.cacheClearancePriority;
        initialOnlineDelay = clone.initialOnlineDelay;
        maxConsecutiveOfflineFailures = clone.maxConsecutiveOfflineFailures;
        offlineDelay = clone.offlineDelay;
        onlineDelayMultiplier = clone.onlineDelayMultiplier;
        requestStartWindow = clone.requestStartWindow;
    }

}
