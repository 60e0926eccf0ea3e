/*
 * Shows the broadcast on air for one station in a ProgrammeInfoView. It uses the broadcast
 * service's last result for that station when there is one, and otherwise a queued load task.
 * setStation refreshes when a view is bound and bindView refreshes when a station is set, so the
 * two can be called in either order. A result with a current broadcast is kept so that showNext
 * can switch the view to the following broadcast once.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers;

import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.Broadcast;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.NowNext;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.broadcasts.BroadcastsServices;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.ProgrammeInfoView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

public final class NowNextPresenter extends BaseViewController {

	private StationId station;
	private final BroadcastsServices broadcastsServices;
	private final TaskQueue context;
	/**
	 * Last result that had a current broadcast; null when there was none or after showNext has
	 * used it.
	 */
	private NowNext nowNext;

	public NowNextPresenter(Dependencies dependencies){
		super(dependencies);
		this.broadcastsServices = dependencies.getModelServices().getBroadcastsServices();
		this.context = dependencies.getConfigProvider();
	}

	public void setStation(StationId stationId){
		this.station = stationId;
		if(hasView()){
			refreshNowNext();
		}
	}

	@Override
	public void onViewInflated(Object view) {
		bindView((ProgrammeInfoView) view);
	}

	public void bindView(ProgrammeInfoView programmeInfo) {
		super.onViewInflated(programmeInfo);
		if(station != null){
			refreshNowNext();
		}
	}

	private void refreshNowNext() {
		if(!tryShowCachedNowNext()){
			loadNowNext();
		}
	}

	private void loadNowNext() {
		// Captured so the validity check can compare the station this request was for with the
		// current one. If setStation moves from A to B before A's task runs, the check fails and
		// A's result is not shown.
		final StationId stationId = station;
		((ProgrammeInfoView) getView()).showLoading();
		// Named in full because this feed type shares its simple name with the imported TaskQueue
		// it is enqueued on.
		uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<NowNext> nowNextTaskQueue = broadcastsServices.createNowNextTask(station);

		nowNextTaskQueue.setOnModelLoadedListener(new ModelLoadedListener() {

			@Override
			public void onModelLoaded(Object model) {
				loaded((NowNext) model);
			}

			public void loaded(NowNext nowNext) {
				onNowNextLoaded(nowNext);
			}

		});

		nowNextTaskQueue.setOnErrorListener(new ErrorListener() {
			@Override
			public void onError(BaseDataException exception) {
				((ProgrammeInfoView) getView()).clear();
			}
		});

		nowNextTaskQueue.setValidityChecker(new ValidityCheck() {
			@Override
			public boolean isValid() {
				return stationId.equals(station) && hasView();
			}
		});

		nowNextTaskQueue.enqueue(context);
	}

	private boolean tryShowCachedNowNext() {
		// A cached result is shown at once, and no task or loading indicator follows.
		NowNext nowNext = broadcastsServices.getLastNowNextResult(station);
		if(nowNext != null){
			onNowNextLoaded(nowNext);
			return true;
		} else {
			return false;
		}
	}

	private void onNowNextLoaded(NowNext nowNext){
		if(nowNext.hasNow()){
			this.nowNext = nowNext;
			showBroadcast(nowNext.getNowUnchecked());
		} else {
			this.nowNext = null;
			showNoBroadcast();
		}
	}

	private void showNoBroadcast() {
		((ProgrammeInfoView) getView()).clear();			
	}

	private void showBroadcast(final Broadcast broadcast) {
		((ProgrammeInfoView) getView()).setDetails(broadcast.getDisplayTitle(), broadcast.getDisplaySubtitle());
		((ProgrammeInfoView) getView()).setTimeRange(broadcast.getStartDate(), broadcast.getEndDate());
	}

	public void refresh() {
		refreshNowNext();
	}

	public void showNext() {
		if(nowNext != null){
			if(nowNext.hasNext()){
				showBroadcast(nowNext.getNextUnchecked());
			} else {
				((ProgrammeInfoView) getView()).clear();
			}
			// Cleared after one use, so a repeat call does nothing until a new result arrives.
			this.nowNext = null;
			
		}
	}

}
