/*
 * Forwards each received broadcast to the library's WifiStateReceiver only while that receiver
 * component is enabled for this package, so disabling it through PackageManager or the manifest
 * also silences this dynamically registered copy.
 */
package bbc.co.uk.mobiledrm.v3.hss;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.cytavex.hss.receivers.WifiStateReceiver;

public final class WrappedWifiStateReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
        ComponentName componentName = new ComponentName(context, "com.cytavex.hss.receivers.WifiStateReceiver");
        PackageManager packageManager = context.getPackageManager();
        int state = packageManager.getComponentEnabledSetting(componentName);
        // Enabled explicitly, or left at the default state with the manifest entry marked enabled;
        // disabled states skip forwarding.
        if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                || (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                        && isEnabledInManifest(packageManager, componentName))) {
            new WifiStateReceiver().onReceive(context, intent);
        }
    }

    private static boolean isEnabledInManifest(PackageManager packageManager, ComponentName componentName) {
        try {
            return packageManager.getReceiverInfo(componentName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            // A receiver not declared in this package counts as disabled.
            return false;
        }
    }
}
