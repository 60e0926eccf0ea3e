/*
 * Casts the application context to BBCiPlayerRadioApp and returns getTrackUpdater typed as
 * NowPlayingTrackUpdater. This is the same getter RecentTracksLookup uses under another type.
 */
package uk.co.quarator.android.iplayerradiov2.lookup;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.modelServices.nowplayingtrackupdate.NowPlayingTrackUpdater;

public final class TrackUpdaterLookup {

    public static NowPlayingTrackUpdater resolveTrackUpdater(Context context) {
        return ((BBCiPlayerRadioApp) context.getApplicationContext()).getTrackUpdater();
    }
}
