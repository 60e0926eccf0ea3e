/*
 * Casts the application context to BBCiPlayerRadioApp and returns the PlayQueueStore from
 * getQueueSource. A different application class throws ClassCastException.
 */
package uk.co.quarator.android.iplayerradiov2.lookup;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.podcast.playqueue.PlayQueueStore;

public final class ProgrammeLookup {

    public static PlayQueueStore resolveProgramme(Context context) {
        return ((BBCiPlayerRadioApp) context.getApplicationContext()).getQueueSource();
    }
}
