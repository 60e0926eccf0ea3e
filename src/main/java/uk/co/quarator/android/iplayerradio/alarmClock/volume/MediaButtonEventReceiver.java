/*
 * Shows a toast for every broadcast it receives, and a second identical toast when the broadcast
 * is a media-button event carrying a volume down, up or mute key.
 */
package uk.co.quarator.android.iplayerradio.alarmClock.volume;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

public class MediaButtonEventReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "Media button pressed", Toast.LENGTH_SHORT).show();

        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Other key codes, such as play or pause, get only the first toast.
            if (KeyEvent.KEYCODE_VOLUME_DOWN == event.getKeyCode() || KeyEvent.KEYCODE_VOLUME_UP == event.getKeyCode() || KeyEvent.KEYCODE_VOLUME_MUTE == event.getKeyCode()) {
                Toast.makeText(context, "Media button pressed", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
