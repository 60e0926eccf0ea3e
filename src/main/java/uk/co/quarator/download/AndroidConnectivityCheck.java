/*
 * Answers ConnectivityCheck from the system ConnectivityManager, which the constructor looks up
 * once; each isConnected call reads the active network at that moment.
 */
package uk.co.quarator.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connected while the active network, of any type, is connected.
 */
class AndroidConnectivityCheck implements ConnectivityCheck {
    private final ConnectivityManager connectivityManager;

    AndroidConnectivityCheck(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public boolean isConnected() {
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as disconnected.
        return network != null && network.isConnected();
    }
}
