/*
 * Casts the application context to BBCiPlayerRadioApp and returns the FollowsObservable from
 * getSignInCallbacks. If the application is another class, this throws ClassCastException.
 */
package uk.co.quarator.android.iplayerradiov2.lookup;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.application.lists.follows.FollowsObservable;

public final class CacheLookup {

    public static FollowsObservable resolveCache(Context context) {
        return ((BBCiPlayerRadioApp) context.getApplicationContext()).getSignInCallbacks();
    }
}
