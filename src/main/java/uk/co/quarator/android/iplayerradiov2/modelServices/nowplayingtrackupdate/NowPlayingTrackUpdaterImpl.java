/*
 * Polls the now-playing track for each station that has listeners and tells those listeners when a
 * check is needed. Each station gets an InternalNowPlayingTrackUpdater holding its listeners and
 * last track. The first listener starts a load, and each result may notify listeners. Each result
 * is also added to a recent-tracks list shared by all stations, and it schedules the next load
 * after the track's minimum time. Loads carry a counter value, and each task's doWhile condition
 * turns false once a newer load starts or the listeners run out.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.nowplayingtrackupdate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.tracklist.Track;
import uk.co.quarator.android.iplayerradiov2.model.tracklist.TrackUtil;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.TrackServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.util.Scheduler;

public final class NowPlayingTrackUpdaterImpl implements NowPlayingTrackUpdater, RecentTracksProvider {

	/**
	 * Cap on recentTracks; when an insert makes 21 entries, the oldest one is dropped.
	 */
	private static final int MAX_STORED_TRACKS = 20;

	private final Map<StationId, InternalNowPlayingTrackUpdater> listeners = new HashMap<StationId, InternalNowPlayingTrackUpdater>();

	private final TrackServices trackServices;
	private final Scheduler handler;
	private final TaskQueue taskQueue;

	private List<Track> recentTracks = new ArrayList<Track>();

	public NowPlayingTrackUpdaterImpl(final TrackServices trackServices, final Scheduler handler, final TaskQueue taskQueue) {
		this.trackServices = trackServices;
		this.handler = handler;
		this.taskQueue = taskQueue;
	}

	@Override
	public void registerListener(final OnNowPlayingTrackChangedListener listener, final StationId stationId) {
		InternalNowPlayingTrackUpdater internalHandler = listeners.get(stationId);
		if (internalHandler == null) {
			internalHandler = new InternalNowPlayingTrackUpdater(stationId, trackServices);
			listeners.put(stationId, internalHandler);
		}
		internalHandler.add(listener);
	}

	@Override
	public void unregisterListener(final OnNowPlayingTrackChangedListener listener) {
		// The listener's station is not given, so it is removed from every station's updater;
		// remove ignores updaters that don't hold it.
		for (final InternalNowPlayingTrackUpdater internalHandler : listeners.values()) {
			internalHandler.remove(listener);
		}
	}

	private void addRecentTrack(final Track track) {
		// Skips a track that repeats the latest stored track of the same episode, so repeated
		// polls of one song store it once.
		if (!isLastTrackForProgramme(track)) {
			recentTracks.add(0, track);
			clampRecentTracksListSize();
		}
	}

	private boolean isLastTrackForProgramme(final Track track) {
		// recentTracks is newest first, so only the most recent entry with a matching episode pid
		// is compared; a track with a null episode pid never matches and is always added.
		for (final Track existingTrack : recentTracks) {
			if ((existingTrack.getEpisodePid() != null) && existingTrack.getEpisodePid().equals(track.getEpisodePid())) {
				return TrackUtil.isSameTrack(existingTrack, track);
			}
		}
		return false;
	}

	private void clampRecentTracksListSize() {
		if (recentTracks.size() > MAX_STORED_TRACKS) {
			// Clearing the tail view removes the oldest entries from the backing list itself.
			recentTracks.subList(MAX_STORED_TRACKS, recentTracks.size()).clear();
		}
	}

	@Override
	public List<Track> getRecentTracks(final ProgrammeId programmeId) {
		final List<Track> tracks = new ArrayList<Track>();
		for (final Track track : recentTracks) {
			if ((track.getEpisodePid() != null) && track.getEpisodePid().equals(programmeId.stringValue())) {
				tracks.add(track);
			}
		}
		return tracks;
	}

	private class InternalNowPlayingTrackUpdater {

		private final StationId stationId;
		private final TrackServices trackServices;
		private Track lastTrack;

		private final LinkedList<OnNowPlayingTrackChangedListener> listeners = new LinkedList<OnNowPlayingTrackChangedListener>();

		public InternalNowPlayingTrackUpdater(final StationId stationId, final TrackServices trackServices) {
			this.stationId = stationId;
			this.trackServices = trackServices;
		}

		public void add(final OnNowPlayingTrackChangedListener listener) {
			// Captured before the add. An empty list means no poll is scheduled, so a load starts;
			// otherwise the new listener is asked to check at once.
			final boolean listenerListWasEmpty = listeners.isEmpty();

			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}

			if (listenerListWasEmpty) {
				loadNowPlayingTrack();
			}
			else {
				listener.onNowPlayingTrackCheckRequired();
			}
		}

		public void remove(final OnNowPlayingTrackChangedListener listener) {
			if (listeners.contains(listener)) {
				listeners.remove(listener);
				if (listeners.isEmpty()) {
					// With no listeners left the pending poll is cancelled, and a running task's
					// doWhile condition also turns false.
					handler.cancel(updateRunnable);
				}
			}
		}

		private Runnable updateRunnable = new Runnable() {

			@Override
			public void run() {
				loadNowPlayingTrack();
			}
		};

		/**
		 * Generation counter; each new load increments it, so older tasks' conditions stop
		 * matching.
		 */
		private int currentTaskId = 0;

		private void loadNowPlayingTrack() {
			invalidatePreviousTasks();
			final int taskId = currentTaskId;
			final ServiceTask<Track> task = trackServices.createNowPlayingTask(stationId, taskQueue);
			task.whenFinished(new ServiceTask.WhenFinished<Track>() {

				@Override
				public void whenFinished(final Track returnedItem) {
					onNowPlayingTrackLoaded(returnedItem);
				}
			});
			task.doWhile(new ServiceTask.Condition() {

				@Override
				public boolean isTrue() {
					return ((taskId == currentTaskId) && !listeners.isEmpty());
				}
			});
			task.start();
		}

		private void invalidatePreviousTasks() {
			currentTaskId++;
		}

		/**
		 * Notifies when there is no previous track, when the track changed, or when its playing
		 * state flipped. The short-circuit keeps lastTrack from being read while it is null.
		 */
		private void onNowPlayingTrackLoaded(final Track track) {
			if (!hasCurrentlyPlayingTrack() || hasNewCurrentlyPlayingTrack(track)
					|| currentTrackHasChangedPlaybackState(track)) {
				notifyListeners();
			}
			addRecentTrack(track);
			// Schedules the next poll after the track's minimum time; for example,
			// requestMinSeconds of 30 gives 30000.
			handler.post(updateRunnable, track.getMinTime());
			lastTrack = track;
		}

		private boolean hasCurrentlyPlayingTrack() {
			return (lastTrack != null);
		}

		private boolean currentTrackHasChangedPlaybackState(final Track track) {
			return track.isPlaying() != lastTrack.isPlaying();
		}

		private boolean hasNewCurrentlyPlayingTrack(final Track track) {
			// A result without track info counts as new only if the previous track had info; two
			// results without info count as unchanged.
			if (track.hasTrackInfo()) {
				return (!TrackUtil.isSameTrack(track, lastTrack));
			}
			else {
				return lastTrack.hasTrackInfo();
			}
		}

		private void notifyListeners() {
			for (final OnNowPlayingTrackChangedListener listener : listeners) {
				listener.onNowPlayingTrackCheckRequired();
			}
		}

	}

}
