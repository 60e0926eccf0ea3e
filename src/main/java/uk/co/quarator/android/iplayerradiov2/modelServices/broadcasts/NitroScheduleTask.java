/*
 * Loads a station outlet's broadcast schedule between two dates from a paged feed, and presents
 * all pages as one task. Each page is a ModelLoader built by getScheduleTaskV2. A PaginationTask
 * drives the paging through a delegate that asks for a page's task, merges each new page into the
 * running list and decides whether to go on. Every listener, validity checker and queue handed to
 * this class goes straight to that PaginationTask, which owns the loading state. Only the
 * date-range constructor installs the delegate.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.broadcasts;

import java.util.Date;

import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoader;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationOutletId;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.PaginationTask;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public final class NitroScheduleTask implements uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<NitroBroadcastsList> {

	FeedManager feedManager;
	StationOutletId stationOutletId;
	/**
	 * Owns the paging and all callbacks; it is created in the base constructor so every delegating
	 * method below has a target.
	 */
	PaginationTask<NitroBroadcastsList> paginationHelperTask;

	public NitroScheduleTask(final FeedManager feedManager, final StationOutletId stationOutletId) {
		this.feedManager = feedManager;
		this.stationOutletId = stationOutletId;
		paginationHelperTask = new PaginationTask<NitroBroadcastsList>();
	}

    /**
     * endFrom and startTo are captured by the delegate and formatted again for each page, so one
     * date range is reused for every page number the PaginationTask asks for.
     */
    public NitroScheduleTask(final Date endFrom, final Date startTo, final FeedManager tDataManager, final StationOutletId stationOutletId){
    	this(tDataManager, stationOutletId);
        paginationHelperTask.setParentTask(new PaginationTask.ParentTaskDelegate<NitroBroadcastsList>() {

            @Override
            public uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<NitroBroadcastsList> getTaskForPage(final int pageNum) {
                return getScheduleTaskV2(pageNum, endFrom, startTo);
            }

            @Override
            public NitroBroadcastsList concatenate(final NitroBroadcastsList sourceTModel, final NitroBroadcastsList resultTModel) {
                return concatenateList(sourceTModel, resultTModel);
            }

            @Override
            public boolean hasNextPage(final NitroBroadcastsList tModel) {
                return NitroScheduleTask.hasNextPage(tModel);
            }
        });
    }

    /**
     * Mutates and returns sourceTModel rather than building a new list: its items array is
     * replaced by NitroUtils.concatArrays of its own broadcasts and resultTModel's broadcasts,
     * passed in that order, and resultTModel is left as it was.
     */
    private static NitroBroadcastsList concatenateList(final NitroBroadcastsList sourceTModel, final NitroBroadcastsList resultTModel) {
        final NitroBroadcastsList.Nitro.Results.Item[] source = sourceTModel.getBroadcasts();
        final NitroBroadcastsList.Nitro.Results.Item[] result = resultTModel.getBroadcasts();
        sourceTModel.nitro.results.items  = NitroUtils.concatArrays(source, result);
        return sourceTModel;
    }

    /**
     * Paging continues only while the feed reports another page and the current page also had
     * broadcasts, so a page with no broadcasts ends the paging even if the feed reports more.
     */
    static boolean hasNextPage(final NitroBroadcastsList tModel) {
        return tModel.nitro.hasNextPage() && tModel.hasBroadcasts();
    }

    private ModelLoader<NitroBroadcastsList> getScheduleTaskV2(final int pageNum, final Date endFrom, final Date startTo) {
        final String endStr = NitroUtils.nitroDateFormat().format(endFrom);
        final String startStr = NitroUtils.nitroDateFormat().format(startTo);
        // The formatted endFrom and startTo go in that order on either side of a null third
        // argument, with the outlet id first and the page number last.
        final ModelFeed.FeedParams params = NitroScheduleFeed.createRequestParams(stationOutletId.stringValue(), endStr, null, startStr, pageNum);
        final ModelFeed<NitroBroadcastsList> feed = feedManager.getFeed(NitroScheduleFeed.class);
        return new ModelLoader<NitroBroadcastsList>(feed, params, feedManager);
    }

    @Override
    public void setOnModelLoadedListener(final ModelLoadedListener<NitroBroadcastsList> modelLoadedListener) {
        paginationHelperTask.setOnModelLoadedListener(modelLoadedListener);
    }

    @Override
    public void setOnErrorListener(final ErrorListener errorListener) {
        paginationHelperTask.setOnErrorListener(errorListener);
    }


    @Override
    public void setValidityChecker(final ValidityCheck checker) {
        paginationHelperTask.setValidityChecker(checker);
    }

    @Override
    public void enqueueAtFront(final TaskQueue task) {
        paginationHelperTask.enqueueAtFront(task);
    }

    @Override
    public void enqueue(final TaskQueue task) {
        paginationHelperTask.enqueue(task);
    }
}
