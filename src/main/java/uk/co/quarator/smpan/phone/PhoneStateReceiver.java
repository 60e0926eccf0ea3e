/*
 * Android broadcast receiver that pauses the given player when the phone-state extra reports
 * ringing. Any other state leaves the player untouched.
 */
package uk.co.quarator.smpan.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import uk.co.quarator.smpan.SmpPlayer;

public class PhoneStateReceiver extends BroadcastReceiver {

    private final SmpPlayer player;

    public PhoneStateReceiver(SmpPlayer player) {
        this.player = player;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Compares the extra against the ringing constant, ignoring case.
        if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
            player.pause();
        }
    }

}
