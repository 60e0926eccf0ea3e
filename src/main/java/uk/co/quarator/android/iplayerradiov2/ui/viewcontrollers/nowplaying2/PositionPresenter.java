/*
 * Shows the position of an on-demand playable on a progress view. Attaching a view marks it not
 * live and fills it from the saved position entry for playableId, or zeroes it when the lookup
 * throws PositionEntryNotFoundException. After that, updateProgress pushes new positions. The view
 * can be detached and attached again, and each attach reloads the saved entry.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying2;

import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.MediaPlaybackPositionEntry;
import uk.co.quarator.android.iplayerradiov2.playback.MediaPlaybackPositionLookup;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.PacProgressView;

/*
 * Presents the playback position of an on-demand playable, 
 * starting from its saved position when one is known.
 */

class PositionPresenter {

	/**
	 * PlayableId.NULL, not null, is the reset value. hasPlayable still rejects both null and empty
	 * ids.
	 */
	private PlayableId playableId = PlayableId.NULL;
	private MediaPlaybackPositionLookup positionLookup;
	private PacProgressView view;

	PositionPresenter(final PlayableId playableId, final PacProgressView view, final MediaPlaybackPositionLookup positionLookup) {
		this.playableId = playableId;
		this.positionLookup = positionLookup;
		// A null view defers the setup, and nothing is read from positionLookup until attachView.
		if (view != null) {
			attachView(view);
		}
	}

	public void attachView(final PacProgressView view) {
		this.view = view;
		this.view.setLive(false);
		loadPositionOrReset();
	}

	public boolean isFor(final PlayableId id) {
		return playableId.equals(id);
	}

	public void reset() {
		playableId = PlayableId.NULL;
		view = null;
		positionLookup = null;
	}

	public boolean hasPlayable() {
		return playableId != null && !playableId.isEmpty();
	}

	public void detachView() {
		view = null;
	}

	public void onPlayableStopped(final PlayableId id) {
		// Only a stop for this playable reaches the view; stops for other ids are ignored.
		if (view != null && id.equals(this.playableId)) {
			view.showProgress();
		}

	}

	public void updateProgress(final long position, final long duration) {
		if (view != null) {
			view.setProgress(position);
			// A zero or negative duration leaves the previously set duration in place while the
			// position still updates.
			if (duration > 0) {
				view.setDuration(duration);
			}
		}
	}

	private void loadSavedPosition() throws MediaPlaybackPositionLookup.PositionEntryNotFoundException {

		// Throws when no entry is saved, before the view is touched, so the caller can fall back
		// to zeroing.
		final MediaPlaybackPositionEntry positionEntry = positionLookup.getPositionEntryForPlayable(playableId);

		final long position = positionEntry.position;
		final long duration = positionEntry.duration;

		// With an entry of position 30,000 and duration 120,000, the view shows 30,000 out of
		// 120,000.
		view.setDuration(duration);
		view.setProgress(position);

	}

	private void loadPositionOrReset() {
		try {
			loadSavedPosition();
		} catch (final MediaPlaybackPositionLookup.PositionEntryNotFoundException e) {
			// A missing entry zeroes both duration and progress, so nothing from an earlier
			// playable remains on the view.
			resetPosition();
		}
	}

	private void resetPosition() {
		view.setDuration(0L);
		view.setProgress(0L);
	}

}
