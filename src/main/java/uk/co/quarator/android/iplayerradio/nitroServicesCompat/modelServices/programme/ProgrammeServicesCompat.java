package uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.programme;

import java.util.List;

import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.BitmapHolder;

/**
 * Tasks for loading episodes, clip lists and programme images.
 */
public interface ProgrammeServicesCompat {

	public abstract ModelLoaderTask<List<Episode>> createStationAudioClipsTask(
			String stationId, int page);

	public abstract ModelLoaderTask<List<Episode>> createStationVideoClipsTask(String stationId, int page);

	public abstract ModelLoaderTask<Episode> createEpisodeTask(String episodeId);

	/**
	 * Create a task to get additional episodes relevant to the specified id
	 * @param tlecId The id to get relevant episodes for
	 * @param page Which page of results to retrieve
	 */
	public abstract ModelLoaderTask<List<Episode>> createMoreEpisodesTask(String tlecId, int page);

	/**
	 * Both image tasks take the same base URL; they differ only in the size recipe their feed
	 * picks.
	 */
	ModelLoaderTask<BitmapHolder> createProgrammeImageTask(String imageBaseUrl);
	public ModelLoaderTask<BitmapHolder> createProgrammeThumbnailImageTask(String imageBaseUrl);

}
