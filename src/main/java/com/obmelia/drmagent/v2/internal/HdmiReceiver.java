/*
 * Turns display-related broadcasts into native display-state calls: HDMI ones into setHDMIState,
 * the wireless display one into setMiracastState.
 */
package com.obmelia.drmagent.v2.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obmelia.drmagent.v2.DRMAgentException;

/**
 * Passes HDMI and wireless display broadcasts on to the native agent, which applies the output
 * policies of the content being played.
 */
final class HdmiReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action matches none of the named branches and falls through to the last one.
        String action = intent.getAction();
        try {
            if ("HDMI_CONNECTED".equals(action)) {
                DRMAgentNativeBridge.setHDMIState(true);
            } else if ("HDMI_DISCONNECTED".equals(action)) {
                DRMAgentNativeBridge.setHDMIState(false);
            } else if ("android.intent.action.WIDI_TURNED".equals(action)) {
                // A missing state extra counts as turned off.
                DRMAgentNativeBridge.setMiracastState(intent.getBooleanExtra("state", false));
            } else if ("com.motorola.intent.action.externaldisplaystate".equals(action)) {
                // The vendor external display action carries the HDMI state in an extra named hdmi
                // rather than state.
                DRMAgentNativeBridge.setHDMIState(intent.getBooleanExtra("hdmi", false));
            } else {
                // Any other action is read as an HDMI change from its state extra, false when
                // absent.
                DRMAgentNativeBridge.setHDMIState(intent.getBooleanExtra("state", false));
            }
        } catch (DRMAgentException e) {
            // Native failures are logged and not rethrown, so a failing bridge never throws out of
            // onReceive.
            AgentLog.error("HdmiReceiver", "Error while passing on " + action + ": " + e.getMessage(), e);
        }
    }
}
