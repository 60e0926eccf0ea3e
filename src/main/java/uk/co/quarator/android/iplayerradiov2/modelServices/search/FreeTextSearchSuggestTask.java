/*
 * Looks up programme suggestions for a search query in two chained background loads and reports
 * them as one ProgrammeList. start() queues the first load, which gets programme ids from
 * SearchSuggestFeed. Its listener, onPidArrayLoaded, then queues a second load at the front of the
 * same BackgroundTaskQueue. That load fetches those programmes, converts them and hands them to
 * whenFinished in suggestion order. Both loads share the three callback fields through
 * copyDelegates, whose listeners read the fields when they fire, so whenFinished, onException and
 * doWhile may be set after construction as long as it is before start().
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.search;

import uk.co.quarator.android.iplayerradiov2.tasks.BackgroundTaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.listeners.OnErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.listeners.OnModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.listeners.ValidityChecker;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.FeedLoadException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelLoadException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.Feed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ProgrammeList;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroProgrammeList;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds.NitroProgrammeListFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds.ProgrammeFeedUtil;

public final class FreeTextSearchSuggestTask implements ServiceTask<ProgrammeList> {
	
	ServiceTask.OnException onException;
	ServiceTask.WhenFinished<ProgrammeList> whenFinished;
	/**
	 * Defaults to a condition that is always true, so both loads stay valid when doWhile is never
	 * called.
	 */
	ServiceTask.Condition continueCondition = ServiceTask.alwaysTrue;
	
	private final FeedManager feedManager;
    private BackgroundTaskQueue backgroundTaskQueue;
	private TaskQueue<ProgrammeId[]> freeTextSearchSuggestTask;
	
	public FreeTextSearchSuggestTask(String searchQuery, FeedManager feedManager, BackgroundTaskQueue backgroundTaskQueue) {
		this.feedManager = feedManager;
        this.backgroundTaskQueue = backgroundTaskQueue;
		// The id lookup is built here so start() only has to queue it; the query is fixed for the
		// task's lifetime.
		freeTextSearchSuggestTask = createFreeTextSearchSuggestTask(searchQuery);
		// This works before any callbacks are set because the wrapped listeners look up the fields
		// when they fire, not when they are created.
		copyDelegates(freeTextSearchSuggestTask);
		freeTextSearchSuggestTask.setOnModelLoadedListener(new OnModelLoadedListener<ProgrammeId[]>() {
			@Override
			public void onModelLoaded(ProgrammeId[] programmeIdArray) {
				onPidArrayLoaded(programmeIdArray);
			}
		});
	}

    /**
     * Wraps the query in SearchSuggestFeedParams and pairs it with the SearchSuggestFeed instance
     * that feedManager holds.
     */
    private TaskQueue<ProgrammeId[]> createFreeTextSearchSuggestTask(String searchQuery) {
        SearchSuggestFeedParams feedParams = new SearchSuggestFeedParams();
        feedParams.query = searchQuery;
        Feed<ProgrammeId[]> feed = feedManager.getFeed(SearchSuggestFeed.class);
        return new TaskQueue<ProgrammeId[]>(feed, feedParams, feedManager);
    }

    final void onPidArrayLoaded(ProgrammeId[] programmeIds) {
		// An empty id array makes no second request: the else branch finishes at once with an
		// empty ProgrammeList.
		if (programmeIds.length > 0) {
			NitroProgrammeListFeed feed = new NitroProgrammeListFeed(feedManager.getFeedContext());
			NitroProgrammeListFeed.Params params = new NitroProgrammeListFeed.Params();
			params.programmeIds = programmeIds;
			TaskQueue<NitroProgrammeList> programmeListTask = new TaskQueue<NitroProgrammeList>(feed, params, feedManager);
			
			programmeListTask.setOnModelLoadedListener(new OnModelLoadedListener<NitroProgrammeList>() {
				@Override
				public void onModelLoaded(NitroProgrammeList nitroProgList) {
					try {
						ProgrammeList programmeList = ProgrammeFeedUtil.createProgrammeList(nitroProgList, getConfig());
						ProgrammeList orderedProgrammeList = new ProgrammeList();
						// keep the programmes in the order the suggestions came back in
						for (ProgrammeId programmeId : programmeIds) {
							Programme currentProgramme = programmeList.getProgramme(programmeId);
							orderedProgrammeList.put(currentProgramme);
						}
						// The total count comes from the converted list, not from the number of
						// ids walked above.
						orderedProgrammeList.setTotalCount(programmeList.getTotalCount());
						whenFinished.whenFinished(orderedProgrammeList);
					} catch (ModelLoadException e) {
						// When conversion fails the error goes to onException and whenFinished is
						// not called.
						onException.onException(e);
					}
				}
			});
			
			// Gives the second load the same error forwarding and validity check as the first.
			copyDelegates(programmeListTask);
			// Queued at the front, so the follow-up fetch runs ahead of work already waiting.
			programmeListTask.enqueueAtFront(backgroundTaskQueue);
		} else
			whenFinished.whenFinished(new ProgrammeList());
	}

    final Config getConfig() {
        return feedManager.getFeedContext().getConfig();
    }
	
	@Override public ServiceTask<ProgrammeList> whenFinished(ServiceTask.WhenFinished<ProgrammeList> whenFinished) {
		this.whenFinished = whenFinished;
		return this;
	}
	
	@Override public ServiceTask<ProgrammeList> onException(ServiceTask.OnException onException) {
		this.onException = onException;
		return this;
	}
	
	@Override public ServiceTask<ProgrammeList> doWhile(ServiceTask.Condition continueCondition) {
		this.continueCondition = continueCondition;
		return this;
	}
	
	@Override
	public void start() {
		// Only the id lookup is queued here; the programme fetch is queued later from
		// onPidArrayLoaded.
		freeTextSearchSuggestTask.enqueue(backgroundTaskQueue);
	}
	
	@SuppressWarnings("unchecked")
	private void copyDelegates(TaskQueue task) {
		task.setOnErrorListener(new OnErrorListener() {
			@Override
			public void onError(FeedLoadException e) {
				// Errors are dropped when no onException handler has been set.
				if (onException != null)
					onException.onException(e);
			}
		});
		task.setValidityChecker(new ValidityChecker() {
			@Override
			public boolean isValid() {
				// Re-evaluated on every call, so it gives the condition's current answer rather
				// than a snapshot.
				return continueCondition.isTrue();
			}
		});
	}
	
}
