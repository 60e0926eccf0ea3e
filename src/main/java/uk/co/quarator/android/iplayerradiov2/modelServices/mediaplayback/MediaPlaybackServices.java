/*
 * Entry points that build queued media selector lookups for playback and for download. Each method
 * returns a TaskQueue that yields a MediaSelection. Station lookups start from a StationId, while
 * the others take a media id or a programme version id. The bit-rate mode, where one is taken,
 * chooses between the low media set and letting bandwidth decide.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.mediaplayback;

import uk.co.quarator.android.mediaselector.model.MediaSelection;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.model.ids.MediaId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeVersionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;

public interface MediaPlaybackServices {
    TaskQueue<MediaSelection> createAudioMediaSelectorTask(MediaId mediaId, MediaPlaybackServices$BitRateMode bitRateMode);
    TaskQueue<MediaSelection> createDownloadAudioMediaSelectorTask(ProgrammeVersionId programmeVersionId);
	TaskQueue<MediaSelection> createStationAudioMediaSelectorTask(StationId stationId, MediaPlaybackServices$BitRateMode bitRateMode);
}
