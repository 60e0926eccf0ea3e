/*
 * Follows the station being listened to live. Selecting a live playable registers one listener for
 * its station with the LiveProgrammeUpdater, and selecting anything else removes it. When the
 * updater reports a programme change while network requests are allowed, a fresh live playable for
 * that station is loaded through the PlayableLoader. The result goes to the callback given at
 * construction. The synchronized tracking methods keep at most one listener registered.
 */
package uk.co.quarator.android.iplayerradiov2.auto;

import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.liveprogrammeupdate.LiveProgrammeUpdater;
import uk.co.quarator.android.iplayerradiov2.modelServices.liveprogrammeupdate.OnLiveProgrammeChangedListener;

public class LiveStationTracker {
    private final LiveProgrammeUpdater liveProgrammeUpdater;
    private final PlayableLoader listener;
    private PlayableLoader.LoadCallback requestCallback;
    /**
     * Null when nothing is tracked; otherwise the single registered listener, which also holds its
     * station.
     */
    private StationProgrammeListener activeListener = null;

    public LiveStationTracker(final LiveProgrammeUpdater liveProgrammeUpdater, final PlayableLoader listener, final PlayableLoader.LoadCallback requestCallback) {
        this.liveProgrammeUpdater = liveProgrammeUpdater;
        this.listener = listener;
        this.requestCallback = requestCallback;
    }

    /**
     * Reselecting the live station already tracked keeps the existing listener, while picking a
     * different live station swaps it.
     */
    public void onPlayableSelected(Playable playable) {
        final boolean isLive = (playable.getType() == Playable.PlayableType.LIVE);
        if (isLive) {
            startTracking(playable.getStationId());
        } else if (isTracking())
            stopTracking();
    }

    private synchronized boolean isTracking() {
        return activeListener != null;
    }

    private synchronized void stopTracking() {
        if (activeListener != null) {
            liveProgrammeUpdater.unregisterListener(activeListener);
            activeListener = null;
        }
    }

    private synchronized void startTracking(final StationId stationId) {
        // The same station is already tracked, so returning early avoids registering a second
        // listener for it.
        if (activeListener != null && stationId.equals(activeListener.stationId)) {
            return;
        }
        if (activeListener != null) {
            stopTracking();
        }
        StationProgrammeListener newListener = new StationProgrammeListener(stationId);
        liveProgrammeUpdater.registerListener(newListener, stationId);
        activeListener = newListener;
    }

    private void requestProgramme(StationId stationId) {
        this.listener.loadPlayable(Playable.createLivePlayable(stationId), requestCallback);
    }

    private class StationProgrammeListener implements OnLiveProgrammeChangedListener {
        private final StationId stationId;

        public StationProgrammeListener(final StationId stationId) {
            this.stationId = stationId;
        }

        @Override
        public void onStationProgrammeChangedAndNetworkRequestAllowed() {
            requestProgramme(stationId);
        }

        @Override
        public void onStationProgrammeChangedAndNetworkRequestDisallowed() {
            // Changes reported while network requests are disallowed are ignored, so no reload
            // happens.
            return;
        }
    }
}
