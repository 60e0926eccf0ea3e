/*
 * Casts the application context to BBCiPlayerRadioApp and returns the TaskDispatcher from
 * getEventBus. A different application class throws ClassCastException.
 */
package uk.co.quarator.android.iplayerradiov2.lookup;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskDispatcher;

public final class ClientLookup {

    public static TaskDispatcher resolveClient(Context context) {
        return ((BBCiPlayerRadioApp) context.getApplicationContext()).getEventBus();
    }
}
