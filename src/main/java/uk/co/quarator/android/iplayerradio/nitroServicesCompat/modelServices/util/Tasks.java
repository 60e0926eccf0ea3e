/*
 * Supplies a factory for the episode-loading task, so callers don't need to know which feed class
 * or request parameters it uses.
 */
package uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.util;

import java.util.List;

import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.programme.ProgrammeListFeedCompat;
import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.GetFeedModelTaskBase;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelProviderLoaderTask;

/**
 * Abstract construction of non-generalisable model tasks out of the model
 * services object.
 */
public class Tasks
{
	/**
	 * Builds, but does not enqueue, a task that fetches the given episode pids through the
	 * programme list feed. The FeedManager is passed both as the feed source and as the task's
	 * third argument, which elsewhere in this package is the try token factory.
	 */
	public static ModelProviderLoaderTask<List<Episode>> createEpisodesTask(FeedManager feedManager, String[] episodePids)
	{
		ProgrammeListFeedCompat programmeFeed = feedManager.getModelFeed(ProgrammeListFeedCompat.class);
		ModelFeed.Params params = ProgrammeListFeedCompat.createRequestParams(episodePids, false);
		GetFeedModelTaskBase<List<Episode>> programmeListTask = new GetFeedModelTaskBase<List<Episode>>(programmeFeed, params,
				feedManager);
		return programmeListTask;
	}
}
