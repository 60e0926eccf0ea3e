/*
 * Forwards live-programme change callbacks to the given listener for whichever station is
 * currently playing live. onCreate must run before any other method, because it resolves the
 * updater that every later call uses. Starting live playback moves the single internal listener's
 * registration to the new station. A stop removes it only when the stopped id matches that
 * station.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service;

import android.app.Service;
import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.lookup.LiveUpdaterLookup;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.liveprogrammeupdate.LiveProgrammeUpdater;
import uk.co.quarator.android.iplayerradiov2.modelServices.liveprogrammeupdate.OnLiveProgrammeChangedListener;

public final class LiveProgrammeUpdateServiceHelper {
	
	private final OnLiveProgrammeChangedListener listener;
	/**
	 * Held only until onCreate resolves the updater, then cleared.
	 */
	private Context context;
	private LiveProgrammeUpdater liveProgrammeUpdater;
	private StationId stationId = StationId.NULL;
	/**
	 * One instance is reused so that each unregister call removes exactly the object that was
	 * registered.
	 */
	private OnLiveProgrammeChangedListener internalListener = new InternalOnLiveProgrammeChangedListener();
	

	public LiveProgrammeUpdateServiceHelper(Service service, OnLiveProgrammeChangedListener listener) {
		this.context = service;
		this.listener = listener;
	}
	
	public void onCreate() {
		liveProgrammeUpdater = LiveUpdaterLookup.resolveLiveUpdater(context);
		// The context is dropped once the updater is resolved, so a second onCreate call would
		// pass null to the lookup.
		context = null;
	}
	
	public void onDestroy() {
		liveProgrammeUpdater.unregisterListener(internalListener);
	}

	public void onLiveStationPlaybackStarted(StationId stationId) {
		// Clears any registration for the previous station before the new station id is stored and
		// registered.
		liveProgrammeUpdater.unregisterListener(internalListener);
		this.stationId = stationId;
		liveProgrammeUpdater.registerListener(internalListener, stationId);
	}

	public void onPlaybackStopped(PlayableId id) {
		// The stopped id is compared with a PlayableId built from the last started station, so
		// stopping an on-demand or podcast item leaves the live registration in place.
		if (id.equals(new PlayableId(stationId))) {
			liveProgrammeUpdater.unregisterListener(internalListener);
		}
	}
	
	private class InternalOnLiveProgrammeChangedListener implements OnLiveProgrammeChangedListener {
		@Override
		public void onStationProgrammeChangedAndNetworkRequestAllowed() {
			listener.onStationProgrammeChangedAndNetworkRequestAllowed();
		}

		@Override
		public void onStationProgrammeChangedAndNetworkRequestDisallowed() {
			listener.onStationProgrammeChangedAndNetworkRequestDisallowed();
		}
	}

}
