/*
 * Forwards now-playing track check notifications for one station to an optional outside listener.
 * It registers with the activity's NowPlayingTrackUpdater only between onStart and onStop, and
 * only once a station is set. The updater is resolved in onCreate, which must come before any
 * start callback, and before any setStation call made while active. The internal trackListener is
 * what gets registered, so setTrackListener can swap the outer listener without touching the
 * registration. Changing the station while active re-registers, so updates follow the new station.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback;

import android.os.Bundle;

import uk.co.quarator.android.iplayerradiov2.lookup.TrackUpdaterLookup;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.nowplayingtrackupdate.NowPlayingTrackUpdater;
import uk.co.quarator.android.iplayerradiov2.modelServices.nowplayingtrackupdate.OnNowPlayingTrackChangedListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;

public final class NowPlayingBinder {

    private final BaseFragment host;
    private NowPlayingTrackUpdater trackUpdater;
    private final OnNowPlayingTrackChangedListener trackListener = new OnNowPlayingTrackChangedListener() {

        @Override
        public void onNowPlayingTrackCheckRequired() {
            notifyTrackChanged();
        }
    };
    private StationId station = null;
    /**
     * True between onStart and onStop. It decides whether setStation registers at once or leaves
     * registration to the next onStart.
     */
    private boolean active = false;

    private OnNowPlayingTrackChangedListener externalListener = null;

    public NowPlayingBinder(final BaseFragment host) {
        this.host = host;
        ActivityCallbacks callbacks = this.host.getActivityCallbacks();

        callbacks.addCreateListener(new ActivityCallbacks.ActivityCreateListener() {

            @Override
            public void onCreate(Bundle savedInstanceState) {
                trackUpdater = TrackUpdaterLookup.resolveTrackUpdater(NowPlayingBinder.this.host.getActivity());
            }
        });

        callbacks.addStartListener(new ActivityCallbacks.ActivityStartListener() {

            @Override
            public void onStart() {
                active = true;
                if (hasStation()) {
                    register();
                }
            }
        });

        callbacks.addStoppedListener(new ActivityCallbacks.ActivityStoppedListener() {

            @Override
            public void onStop() {
                active = false;
                // Called even when nothing was registered, for example when no station was ever
                // set.
                unregister();
            }
        });
    }

    /**
     * Unregistering first drops the registration made for any earlier station before registering
     * for the current one.
     */
    private void register() {
        unregister();
        trackUpdater.registerListener(trackListener, station);
    }

    private void unregister() {
        trackUpdater.unregisterListener(trackListener);
    }

    /**
     * Passing null while active still calls register, with a null station. While inactive, null
     * only stops the next onStart from registering.
     */
    public void setStation(StationId station) {
        this.station = station;
        if (active) {
            register();
        }
    }

    private boolean hasStation() {
        return station != null;
    }

    private void notifyTrackChanged() {
        if (externalListener != null) {
            externalListener.onNowPlayingTrackCheckRequired();
        }
    }

    public void setTrackListener(OnNowPlayingTrackChangedListener trackListener) {
        externalListener = trackListener;
    }
}
