/*
 * Supplies playback progress for a programme by asking PlaybackStateService for the progress
 * recorded under the programme's id. TopLevelBinder calls it after the component binder and passes
 * the result's float form to the view.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackStateService;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;

public class PlaybackProgressProvider implements TopLevelBinder.ProgressProvider<Programme> {
	private final PlaybackStateService playbackStateService;
	
	public PlaybackProgressProvider(PlaybackStateService playbackStateService) {
		this.playbackStateService = playbackStateService;
	}
	
	@Override
	public Progress progressFor(Programme model) {
		// Looks up by id only, so any two Programme objects that share an id get the same
		// progress.
		return playbackStateService.getProgress(model.getId());
	}
}
