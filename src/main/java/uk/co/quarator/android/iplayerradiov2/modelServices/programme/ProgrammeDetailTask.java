/*
 * Wraps a ModelLoader for one programme's Nitro feed and adapts its result. When the
 * NitroProgramme loads, it is converted to a Programme using the media-set names from the current
 * Config. The Programme is then passed to the listener set through setOnModelLoadedListener.
 * Queueing, error and validity calls are forwarded to the inner loader, which does the fetching.
 * The listener must be set before a load completes, because onNitroProgrammeLoaded calls it
 * without a null check.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme;

import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoader;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.ResponseProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.TopLevelProgrammeIdentifier;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroProgramme;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds.NitroProgrammeFeed;

public final class ProgrammeDetailTask implements TaskQueue<Programme> {

	private static final String TAG = "ProgrammeDetailTask";

	private ModelLoadedListener<Programme> onModelLoadedListener;
	private TopLevelProgrammeIdentifier pid;
	private final FeedManager feedManager;

	/**
	 * The inner loader is created once, in the constructor, and receives every forwarded queue,
	 * error and validity call.
	 */
	TaskQueue<NitroProgramme> programmeTask;

	public ProgrammeDetailTask(TopLevelProgrammeIdentifier pid, FeedManager feedManager) {
		this.pid = pid;
		this.feedManager = feedManager;
		// Building the inner task in the constructor gives setOnErrorListener and
		// setValidityChecker a target as soon as the object exists.
		setupProgrammeTask();
	}

	private TaskQueue<NitroProgramme> createProgrammeTask() {
		// Request parameters come from pid. The feed instance is looked up in feedManager by its
		// class.
		ModelFeed.FeedParams params = NitroProgrammeFeed.createRequestParams(pid);
		ModelFeed<NitroProgramme> feed = feedManager.getFeed(NitroProgrammeFeed.class);
		return new ModelLoader<NitroProgramme>(feed, params, getTryTokenFactory());
	}

	private void setupProgrammeTask() {
		programmeTask = createProgrammeTask();
		programmeTask.setOnModelLoadedListener(new ModelLoadedListener<NitroProgramme>() {
			@Override
			public void onModelLoaded(NitroProgramme nitroProgramme) {
				onNitroProgrammeLoaded(nitroProgramme);
			}
		});
	}

	private void onNitroProgrammeLoaded(NitroProgramme nitroProgramme) {
		// Config is read when the response arrives, not at construction, so the media-set names
		// are the ones current at load time.
		Config config = feedManager.getFeedContext().getConfig();
		Programme programme = ProgrammeFactory.create(nitroProgramme,
				config.getMediaSetHi(), config.getMediaSetDownloads());
		onModelLoadedListener.onModelLoaded(programme);
	}

	@Override
	public void enqueueAtFront(uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue replyTo) {
		programmeTask.enqueueAtFront(replyTo);
	}

	@Override
	public void enqueue(uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue replyTo) {
		programmeTask.enqueue(replyTo);
	}

	@Override
	public void setOnModelLoadedListener(ModelLoadedListener<Programme> modelLoadedListener) {
		onModelLoadedListener = modelLoadedListener;
	}

	@Override
	public void setOnErrorListener(ErrorListener errorListener) {
		programmeTask.setOnErrorListener(errorListener);
	}

	@Override
	public void setValidityChecker(ValidityCheck validityCheck) {
		programmeTask.setValidityChecker(validityCheck);
	}

	/**
	 * The feed manager doubles as the ResponseProvider that the ModelLoader is given.
	 */
	private ResponseProvider getTryTokenFactory() {
		return feedManager;
	}
}
