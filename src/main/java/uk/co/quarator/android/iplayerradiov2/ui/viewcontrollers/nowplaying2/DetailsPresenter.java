/*
 * Shows the progress of a live station on a progress view. attachView starts a now/next load for
 * the station derived from playableId, and when the load arrives the now broadcast sets the
 * duration and, if it is a different broadcast, resets progress to zero. onPlaybackProgress turns
 * an absolute playback time into an offset from the current broadcast's start. showNextBroadcast
 * switches to the stored next broadcast without a new load. Each load carries a validity check
 * that reports false once the view is detached or the playable has changed.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying2;

import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.Broadcast;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.NowNext;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.broadcasts.BroadcastsServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.PacProgressView;

/*
 * Presents the progress of a live playable.
 * 
 * It fetches the now/next broadcasts for the station and updates the 
 * progress bar from them.
 */

class DetailsPresenter {

	private PlayableId playableId;
	private BroadcastsServices broadcastsServices;
	private PacProgressView liveView;
	/**
	 * Kept across detach and reattach, and compared by pid so that a reload of the same broadcast
	 * does not zero progress.
	 */
	private Broadcast currentBroadcast;
	private Broadcast nextBroadcast;
	private TaskQueue requestQueue;

	public DetailsPresenter(final PlayableId playableId, final PacProgressView liveView, final BroadcastsServices broadcastsServices, final TaskQueue requestQueue) {
		this.playableId = playableId;
		this.broadcastsServices = broadcastsServices;
		this.requestQueue = requestQueue;
		this.liveView = liveView;
		// A null view leaves the presenter idle until attachView, and no load starts here.
		if (this.liveView != null) {
			attachView(liveView);
		}
	}

	public void attachView(final PacProgressView liveView) {
		this.liveView = liveView;
		// Each attach starts a fresh now/next load, so reattaching after a detach refreshes the
		// broadcast data.
		loadNowNext();
		liveView.setLive(true);
	}

	public void detachView() {
		liveView = null;
	}

	public boolean isFor(final PlayableId playableId) {
		return this.playableId.equals(playableId);
	}

	/**
	 * Clears the view and the playable, after which hasPlayable returns false. currentBroadcast
	 * and nextBroadcast are left as they are.
	 */
	public void reset() {
		liveView = null;
		playableId = null;
		broadcastsServices = null;
		requestQueue = null;
	}

	public boolean hasPlayable() {
		return (playableId != null && !playableId.isEmpty());
	}

	private void loadNowNext() {
		// The id is captured so that the validity check can compare it with playableId as it
		// stands when the result arrives. A reset (playableId null) or a change in between makes
		// the check false.
		final PlayableId playable = playableId;
		final StationId stationId = Playable.createStationId(playable, Playable.PlayableType.LIVE);
		final uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<NowNext> nowNextTask = broadcastsServices.createNowNextTask(stationId);
		nowNextTask.setOnModelLoadedListener(new ModelLoadedListener() {

			@Override
			public void onModelLoaded(final Object model) {
				handleNowNext((NowNext) model);
			}

			public void handleNowNext(final NowNext nowNext) {
				onNowNextLoaded(nowNext);
			}

		});
		nowNextTask.setValidityChecker(new ValidityCheck() {

			@Override
			public boolean isValid() {
				// The check needs both an attached view and an unchanged playable. After reset,
				// playable.equals(null) is false.
				return liveView != null && playable.equals(playableId);
			}

		});
		nowNextTask.enqueue(requestQueue);
	}

	private void onNowNextLoaded(final NowNext nowNext) {
		// The next broadcast is stored even when there is no now broadcast, so showNextBroadcast
		// can still switch to it. A missing now leaves the current broadcast and the view
		// untouched.
		nextBroadcast = nowNext.getNextUnchecked();
		if (nowNext.hasNow()) {
			final Broadcast nowBroadcast = nowNext.getNowUnchecked();
			showBroadcast(nowBroadcast);
		}
	}

	private void showBroadcast(final Broadcast broadcast) {
		// Duration is set on every load, but progress goes back to zero only when the pid differs
		// from the current broadcast's pid. A refresh during the same broadcast therefore keeps
		// the progress bar where it is.
		liveView.setDuration(durationOf(broadcast));
		if (!isCurrentBroadcast(broadcast)) {
			currentBroadcast = broadcast;
			resetProgress();
		}
	}

	private boolean isCurrentBroadcast(final Broadcast broadcast) {
		return currentBroadcast != null && broadcast.getPid().equals(currentBroadcast.getPid());
	}

	private static long durationOf(final Broadcast broadcast) {
		// Works on getTime values. With start 1,000,000 and end 4,600,000, the duration is
		// 3,600,000.
		return broadcast.getEndDate().getTime() - broadcast.getStartDate().getTime();
	}

	public void onPlaybackProgress(final long progress) {
		if (liveView != null && hasCurrentBroadcast()) {
			// progress is an absolute time. With the broadcast starting at 1,000,000, a progress
			// of 1,900,000 gives 900,000. Updates that come before any now broadcast has loaded
			// are ignored.
			final long relativePosition = progress - currentBroadcast.getStartDate().getTime();
			liveView.setProgress(relativePosition);
		}
	}

	private boolean hasCurrentBroadcast() {
		return currentBroadcast != null;
	}

	/**
	 * Repeats the same load as attachView, with a validity check tied to the playableId current at
	 * this call.
	 */
	public void refresh() {
		loadNowNext();
	}

	public void showNextBroadcast() {
		// nextBroadcast is not cleared after the switch, so a second call with no load in between
		// selects the same broadcast again and zeroes progress again.
		if (liveView != null && nextBroadcast != null) {
			currentBroadcast = nextBroadcast;
			liveView.setDuration(durationOf(currentBroadcast));
			resetProgress();
		}
	}

	private void resetProgress() {
		liveView.setProgress(0L);
	}

}
