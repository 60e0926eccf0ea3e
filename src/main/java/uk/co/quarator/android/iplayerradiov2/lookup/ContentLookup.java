/*
 * Casts the application context to BBCiPlayerRadioApp and returns the FavouriteProgrammeObservable
 * from getSignOutCallbacks. If the application is another class, this throws ClassCastException.
 */
package uk.co.quarator.android.iplayerradiov2.lookup;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.application.lists.favourites.FavouriteProgrammeObservable;

public final class ContentLookup {

    public static FavouriteProgrammeObservable resolveContent(Context context) {
        return ((BBCiPlayerRadioApp) context.getApplicationContext()).getSignOutCallbacks();
    }
}
