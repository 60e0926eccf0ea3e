/*
 * Casts the application context to BBCiPlayerRadioApp and returns the PlayQueue from getPlayQueue.
 * A different application class throws ClassCastException.
 */
package uk.co.quarator.android.iplayerradiov2.lookup;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueue;

public class PlayQueueLookup {

    public static PlayQueue resolvePlayQueue(Context context) {
        return ((BBCiPlayerRadioApp) context.getApplicationContext()).getPlayQueue();
    }
}
