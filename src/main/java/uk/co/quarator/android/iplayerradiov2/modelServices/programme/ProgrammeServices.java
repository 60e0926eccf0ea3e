/*
 * Declares the programme data operations: one direct cache lookup and factories that build tasks
 * for programmes, episode and clip lists, images and video launch parameters. Most factories take
 * a tasks.TaskQueue and return a ServiceTask bound to it. The others return a
 * dataaccess.feed.TaskQueue, which the caller must enqueue itself and which has no callback
 * chaining.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.Bitrate;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.VideoLaunchParams;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TopLevelProgrammeIdentifier;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.playback.service.chromecast.player.ProgrammeWithImageUrls;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public interface ProgrammeServices {

	Programme getProgrammeOnUIThread(ProgrammeId programmeId);

	/**
	 * Takes the broad top-level identifier, so a ProgrammeId can also be passed, as the
	 * implementation does when loading programmes for images.
	 */
	ServiceTask<Programme> createProgrammeTask(TopLevelProgrammeIdentifier topLevelId, TaskQueue queue);
	/**
	 * Queue-less form; the overload below wraps this same loader with a queue.
	 */
	@Deprecated
	uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<BitmapHolder> createProgrammeThumbnailImageTask(String imageUrl);
	ServiceTask<BitmapHolder> createProgrammeThumbnailImageTask(String imageUrl, TaskQueue queue);
	/**
	 * Loads one page of episodes for the given TlecId. The limited variant below can span several
	 * pages.
	 */
	ServiceTask<Page<Programme>> createMoreEpisodesTask(TlecId tlecId, int page, TaskQueue queue);
	/**
	 * itemLimit caps the total number of items returned, unlike page which picks a single
	 * page.
	 */
	uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<Page<Programme>> createLimitedMoreEpisodesTask(TlecId tlecId, int itemLimit);
	ServiceTask<Page<Programme>> createClipsTask(TlecId tlecId, int page, TaskQueue queue);
	/**
	 * Clips counterpart of createLimitedMoreEpisodesTask, with the same itemLimit meaning.
	 */
	uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<Page<Programme>> createLimitedClipsTask(TlecId tlecId, int itemLimit);
	/**
	 * Keyed by a plain station id string rather than a TlecId.
	 */
	ServiceTask<Page<Programme>> createStationClipsTask(String stationId, int page, TaskQueue queue);
	/**
	 * The Bitrate chooses which media set the launch parameters name.
	 */
	ServiceTask<VideoLaunchParams> createVideoLaunchParamsTask(ProgrammeId programmeId, Bitrate videoQuality, TaskQueue queue);
	ServiceTask<BitmapHolder> createProgrammeImageTask(ProgrammeId programmeId, TaskQueue queue);
	ServiceTask<ProgrammeWithImageUrls> createProgrammeWithImageUrlTask(ProgrammeId programmeId, TaskQueue queue);
	ServiceTask<BitmapHolder> createProgrammeThumbnailImageTask(ProgrammeId programmeId, TaskQueue queue);
	/**
	 * Builds a page of programmes around one given programme, paged like the episode list tasks.
	 */
	ServiceTask<List<Programme>> createSortedProgrammeListFromSingleProgrammeTask(ProgrammeId programmeId, TlecId tlecId, int page, TaskQueue queue);

}
