/*
 * Relays now-playing track check requests to the given listener for the station currently playing
 * live. onCreate resolves the updater from the service and must precede every other call. Starting
 * live playback re-registers the single internal listener for the new station. A stop removes that
 * registration only when it matches the station last started.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service;

import android.app.Service;

import uk.co.quarator.android.iplayerradiov2.lookup.TrackUpdaterLookup;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.nowplayingtrackupdate.NowPlayingTrackUpdater;
import uk.co.quarator.android.iplayerradiov2.modelServices.nowplayingtrackupdate.OnNowPlayingTrackChangedListener;

public final class NowPlayingTrackServiceHelper {
	
	private final Service service;
	private final OnNowPlayingTrackChangedListener listener;
	private NowPlayingTrackUpdater nowPlayingTrackUpdater;
	private final OnNowPlayingTrackChangedListener internalListener = new MyOnNowPlayingTrackChangedListener();
	/**
	 * Starts as StationId.NULL, so a stop that arrives before any live start is compared against
	 * that value.
	 */
	private StationId stationId = StationId.NULL;
	

	public NowPlayingTrackServiceHelper(Service service, OnNowPlayingTrackChangedListener listener) {
		this.service = service;
		this.listener = listener;
	}
	
	public void onCreate() {
		nowPlayingTrackUpdater = TrackUpdaterLookup.resolveTrackUpdater(service);
	}
	
	public void onDestroy() {
		unregister();
	}

	public void onLiveStationPlaybackStarted(StationId stationId) {
		// Removes the registration for any earlier station before registering for the new one.
		unregister();
		this.stationId = stationId;
		nowPlayingTrackUpdater.registerListener(internalListener, stationId);
	}

	public void onPlaybackStopped(PlayableId id) {
		// Only a stop of the station last started unregisters; stops of other playables are
		// ignored.
		if (id.equals(new PlayableId(stationId))) {
			unregister();
		}
	}
	
	/**
	 * Shared by onDestroy, live start and stop, so it needs the updater from onCreate.
	 */
	private void unregister() {
		nowPlayingTrackUpdater.unregisterListener(internalListener);
	}
	
	private class MyOnNowPlayingTrackChangedListener implements OnNowPlayingTrackChangedListener {
		@Override
		public void onNowPlayingTrackCheckRequired() {
			listener.onNowPlayingTrackCheckRequired();
		}
	}
}
