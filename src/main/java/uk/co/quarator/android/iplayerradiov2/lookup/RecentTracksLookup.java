/*
 * Casts the application context to BBCiPlayerRadioApp and returns getTrackUpdater typed as
 * RecentTracksProvider. TrackUpdaterLookup calls the same getter under another type.
 */
package uk.co.quarator.android.iplayerradiov2.lookup;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.modelServices.nowplayingtrackupdate.RecentTracksProvider;

public final class RecentTracksLookup {

    public static RecentTracksProvider resolveRecentTracks(Context context) {
        return ((BBCiPlayerRadioApp) context.getApplicationContext()).getTrackUpdater();
    }
}
