/*
 * Supplies playback progress for promotion rows. Clips and episodes are looked up in
 * PlaybackStateService with a ProgrammeId built from the promoted pid, and any other kind of
 * promotion gets Progress.NULL.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.highlights;

import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.modelServices.promotion.Promotion;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackStateService;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.TopLevelBinder;

public class PromotionProgressProvider implements TopLevelBinder.ProgressProvider<Promotion> {

    private final PlaybackStateService playbackState;

    public PromotionProgressProvider(PlaybackStateService playbackState) {
        this.playbackState = playbackState;
    }

    @Override
    public Progress progressFor(Promotion promotion) {

        // Returned for promotions that are neither clips nor episodes.
        Progress progress = Progress.NULL;

        if (promotion.isClip() || promotion.isEpisode()) {
            // For example, an episode promotion uses its promoted pid as the programme id whose
            // progress is reported.
            return playbackState.getProgress(new ProgrammeId(promotion.getPromotionOfPid()));
        }
        return progress;
    }
}
