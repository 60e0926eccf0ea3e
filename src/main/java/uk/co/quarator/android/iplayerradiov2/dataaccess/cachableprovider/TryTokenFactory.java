/*
 * Builds a TryToken from the retry settings of a CachableProviderContext.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider;

import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.TryToken;

public class TryTokenFactory {

    public static TryToken createFromCachableProviderContext(CachableProviderContext context){
        long initialOnlineDelay = context.getInitialOnlineDelay();
        int onlineDelayMultiplier = context.getOnlineDelayMultiplier();
        long offlineDelay = context.getOfflineDelay();
        int maxConsecutiveOfflineFailures = context.getMaxConsecutiveOfflineFailures();
        // The request start window counts from this call, so a window of 60000 lets tries start
        // until 60 seconds after the token is created.
        long startTime = System.currentTimeMillis();
        long requestStartWindow = context.getRequestStartWindow();
        return new TryToken(initialOnlineDelay, onlineDelayMultiplier, offlineDelay, maxConsecutiveOfflineFailures, startTime, requestStartWindow);
    }
}
