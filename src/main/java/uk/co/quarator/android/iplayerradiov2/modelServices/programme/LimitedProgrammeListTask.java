/*
 * Gathers programmes from a paged list feed until a maximum count is reached or the feed runs out,
 * then reports them as one Page. Each page comes from a factory task set up with the current error
 * listener, validity check and one shared loaded-listener. That listener appends the page, then
 * either queues the next page at the front of the same background queue or trims the list and
 * delivers it. Listeners must be set before enqueue, since each page task copies them when it is
 * created.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme;

import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroProgrammeList;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds.ProgrammeFeedUtil;

public final class LimitedProgrammeListTask implements TaskQueue<Page<Programme>> {

	private static final String TAG = "LimitedProgrammeListTask";	

	public interface NitroProgrammeListTaskFactory {
		TaskQueue<NitroProgrammeList> createTask(int pageIndex);
	}

	private final FeedContext feedContext;
	private NitroProgrammeListTaskFactory nitroProgrammeListTaskFactory;
	/**
	 * Upper limit on the delivered count. Whole pages are appended, so the gathered list can pass
	 * it before the final trim.
	 */
	private int max;
	private Page<Programme> programmeList;
	/**
	 * One-based index of the page to request; starts at 1 and only grows.
	 */
	private int page;
	private ModelLoadedListener<Page<Programme>> onModelLoadedListener;
	private ErrorListener onErrorListener;
	private ValidityCheck validityChecker;
	private final NitroProgrammeListOnModelLoadedListener nitroProgrammeListOnModelLoadedListener;
	/**
	 * Remembered from enqueue so that later pages go onto the same queue.
	 */
	private uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue backgroundTaskQueue;

	public LimitedProgrammeListTask(NitroProgrammeListTaskFactory nitroProgrammeListTaskFactory, int max, FeedContext feedContext) {
		this.max = max;
		this.nitroProgrammeListTaskFactory = nitroProgrammeListTaskFactory;
		this.feedContext = feedContext;

		this.page = 1;
		this.programmeList = new Page<Programme>();

		this.nitroProgrammeListOnModelLoadedListener = new NitroProgrammeListOnModelLoadedListener();
	}

	private TaskQueue<NitroProgrammeList> setupLoadPageTask() {
		TaskQueue<NitroProgrammeList> programmes = nitroProgrammeListTaskFactory.createTask(page);
		programmes.setOnErrorListener(onErrorListener);
		programmes.setValidityChecker(validityChecker);
		programmes.setOnModelLoadedListener(this.nitroProgrammeListOnModelLoadedListener);
		return programmes;
	}

	private boolean shouldLoadNextPage(NitroProgrammeList rawProgrammeList) {
		// Loading stops once enough programmes are held, or when the last page was null, had no
		// items or reported no next page.
		return programmeList.size() < max && 
			   rawProgrammeList != null && 
			   rawProgrammeList.hasItems() &&
			   rawProgrammeList.nitro.hasNextPage();

	}


	@Override
	public void enqueueAtFront(uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue queue) {
		this.backgroundTaskQueue = queue;
		setupLoadPageTask().enqueueAtFront(queue);
	}

	@Override
	public void enqueue(uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue queue) {
		this.backgroundTaskQueue = queue;
		setupLoadPageTask().enqueue(queue);
	}

	@Override
	public void setOnModelLoadedListener(ModelLoadedListener<Page<Programme>> onModelLoadedListener) {
		this.onModelLoadedListener = onModelLoadedListener;
	}

	@Override
	public void setOnErrorListener(ErrorListener onErrorListener) {
		this.onErrorListener = onErrorListener;
	}

	@Override
	public void setValidityChecker(ValidityCheck validityChecker) {
		this.validityChecker = validityChecker;
	}

	private class NitroProgrammeListOnModelLoadedListener implements ModelLoadedListener<NitroProgrammeList> {
		@Override
		public void onModelLoaded(NitroProgrammeList model) {
			if (model != null && model.hasItems()) {
				Page<Programme> newPage = ProgrammeFeedUtil.createProgrammeList(model, feedContext.getConfig());
				programmeList.add(newPage);
				// The total count is taken from the latest page, replacing earlier values.
				programmeList.setTotalCount(model.getTotalNumberOfEpisodes());
			}
			if (shouldLoadNextPage(model)) {
				page++;
				// Queued at the front so follow-up pages run before other waiting work.
				setupLoadPageTask().enqueueAtFront(backgroundTaskQueue);
			} else {

				// Example: with max 25 and pages of 10, the list holds 10, then 20, then 30. At 30
				// loading stops and the list is cut to its first 25.
				if (programmeList.size() > max) {
					programmeList = programmeList.subList(0, max);
				}
				onModelLoadedListener.onModelLoaded(programmeList);
			}
		}
	}
}
