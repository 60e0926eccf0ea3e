/*
 * Registers a new WrappedWifiStateReceiver for connectivity-change broadcasts through the supplied
 * Context each time register is called.
 */
package bbc.co.uk.mobiledrm.v3.hss;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

public final class ConnectivityRegistrar implements ConnectivityCallback {
    private final Context context;

    public ConnectivityRegistrar(Context context) {
        this.context = context;
    }

    @Override public void register() {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Sets priority 999, one below SYSTEM_HIGH_PRIORITY (1000), which the platform reserves
        // for system use.
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
        WrappedWifiStateReceiver receiver = new WrappedWifiStateReceiver();
        context.registerReceiver(receiver, intentFilter);
    }
}
