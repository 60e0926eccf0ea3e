package uk.co.quarator.android.iplayerradio.epg.station;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import uk.co.quarator.android.iplayerradio.epg.ScrollChangeListener;
import uk.co.quarator.android.iplayerradio.epg.Time;
import uk.co.quarator.android.iplayerradio.model.Broadcast;
import uk.co.quarator.android.iplayerradio.model.ScheduleEpisode;
import uk.co.quarator.android.iplayerradio.model.schedule.Schedule;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.FeedSupportCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.ServiceAccessorCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.TaskQueueFragmentHelper;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.broadcasts.BroadcastServicesCompat;
import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradio.util.ScheduleEntryUtils;
import uk.co.quarator.android.iplayerradio.view.OfflineWarningView;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;

/**
 * A containing element for the schedule of a single station.
 * 
 * Contains methods to handle the scrollChanged event and from this passes this on to the episode and
 * schedule-off-air layouts within it.
 */

public class StationSchedule extends FrameLayout implements ScrollChangeListener {
	public static final int POST_DELAY = 200;
	public static final int STOP_SCROLL_INTERVAL = 200;

	private static String TAG = StationSchedule.class.getCanonicalName();

	Handler uiHandler = new Handler();

	Context mContext;

	Date mStartDate;
	Date mLastEndDate;
	Date mEndDate;
	String mStationId;
	List<ScheduleEpisode> mScheduleEpisodes;

	int mWidth;

	private final FeedSupportCompat mFeedSupportCompat;

	private BroadcastServicesCompat mBroadcastServices;

	private TaskQueueFragmentHelper mTaskQueueFragmentHelper;

	private OfflineWarningView mOfflineWarningView;
	public long mOfflineWarningViewHandler;

	int lastYPosition;

	/**
	 * Loads the schedule for a single radio station. The loaded episodes are added as episode views, positioned
	 * within the correct time slots within the station row.
	 * 
	 * @param context
	 * @param layoutHeight
	 * @param startTime
	 *            The start time for the first episode to be displayed
	 * @param stationId
	 * @param tfh
	 */
	public StationSchedule(Context context, int layoutHeight, Date startTime, String stationId,
			TaskQueueFragmentHelper tfh) {
		super(context);
		mContext = context;
		// The row is one EPG day wide; children are placed within it by left margin.
		setLayoutParams(new LayoutParams(Time.pixelPerEpgDay(mContext), layoutHeight));
		mStartDate = startTime;
		mLastEndDate = mStartDate;
		Calendar cal = Calendar.getInstance();
		cal.setTime(mStartDate);
		cal.add(Calendar.DAY_OF_MONTH, 1);
		// The row ends one day and six hours after the start, so the last gap is measured to that
		// end.
		cal.add(Calendar.HOUR_OF_DAY, 6);
		mEndDate = cal.getTime();

		mStationId = stationId;

		// Add a loading view initially
		StationLoadingView v = new StationLoadingView(mContext, 1440);
		addView(v);

		// A delayed pass lets the loading text shift after layout, when visible rectangles are
		// known.
		uiHandler.postDelayed(new Runnable() {
			public void run() {
				onScrollChanged();
			}
		}, 200);
		// Set up backend communication
		mFeedSupportCompat = ServiceAccessorCompat.fromContext(context);
		mBroadcastServices = mFeedSupportCompat.getModelServices().getBroadcastServices();
		mTaskQueueFragmentHelper = tfh;

		createAndEnqueueScheduleTask(mStartDate);

	}
	
	private void createAndEnqueueScheduleTask(Date startTime) {
		// Get Schedule data
		final ModelLoaderTask<List<Broadcast>> scheduleTask = mBroadcastServices.createEPGScheduleTask(mStationId,
				startTime);
		scheduleTask.setOnModelLoadedListener(new OnModelLoadedListener<List<Broadcast>>() {
			public void onModelLoaded(List<Broadcast> bcList) {
				onScheduleLoaded(ScheduleEntryUtils.createScheduleEntryListFromBroadcastList(bcList));
			}
		});
		scheduleTask.setOnErrorListener(new OnErrorListener() {
			public void onError(ModelProviderException caught) {
				onScheduleLoadFailed();
			}
		});
		scheduleTask.enqueue(mTaskQueueFragmentHelper.getTaskQueue());
	}

	/**
	 * Adds a new episode to this row.
	 * 
	 * It adds a station-off-air view first if there is a gap before the episode, then the episode itself.
	 */
	private void addScheduleEpisode(ScheduleEpisode episode, boolean last) {
		// Ignore non-overlapping stuff
		if (episode.getEndDateTime().before(mStartDate)) {
			return;
		}

		// Get minutes between the last endtime and this start time
		// Get minutes between this episode start and this end
		int gapInMinutes = calculateTimeGapInMinutes(mLastEndDate, episode.getStartDateTime());

		int minutes;
		Date visibleStart = episode.getStartDateTime().before(mStartDate) ? mStartDate : episode.getStartDateTime();
		// An episode running past the row end is cut at mEndDate, for example a start 30 minutes
		// before the end gives 30 minutes.
		if (episode.getEndDateTime().after(mEndDate)) {
			minutes = calculateTimeGapInMinutes(visibleStart, mEndDate);
		} else {
			minutes = calculateTimeGapInMinutes(visibleStart, episode.getEndDateTime());
		}
		if (gapInMinutes > 0) {
			Date onAir = episode.getStartDateTime();
			int leftMargin = calculateTimeGapInMinutes(mStartDate, mLastEndDate) * Time.pixelPerMinute(mContext);
			StationOffAirView v = new StationOffAirView(mContext, onAir, gapInMinutes, leftMargin);
			addView(v);
			// Advancing mLastEndDate here makes the episode's left margin below start right after
			// the gap.
			mLastEndDate = episode.getStartDateTime();
		}

		if (minutes > 0) {
			int leftMargin = calculateTimeGapInMinutes(mStartDate, mLastEndDate) * Time.pixelPerMinute(mContext);
			EpisodeView v = new EpisodeView(mContext, episode, minutes, leftMargin,mStationId);

			addView(v);
			// Must follow each added view, since every later left margin is measured from
			// mLastEndDate.
			mLastEndDate = episode.getEndDateTime();
		}

		// Add last session if needed
		if (last) {
			gapInMinutes = calculateTimeGapInMinutes(mLastEndDate, mEndDate);
			if (gapInMinutes > 0) {
				Date onAir = null;
				int leftMargin = calculateTimeGapInMinutes(mStartDate, mLastEndDate) * Time.pixelPerMinute(mContext);
				StationOffAirView v = new StationOffAirView(mContext, onAir, gapInMinutes, leftMargin);
				addView(v);
			}
		}
	}
	
	private int calculateTimeGapInMinutes(Date firstDate,Date secondDate){
		// Truncates to whole minutes; for example 90 seconds gives 1, and a reversed pair gives a
		// negative value.
		return (int) ((secondDate.getTime() - firstDate.getTime()) / 1000 / 60);
	}
	
	/**
	 * Sets the ScheduleEpisodes for this row.
	 * 
	 * The row is only populated once its position on screen has stopped changing between checks.
	 * 
	 * @param scheduleEpisodes
	 */
	public void setScheduleEpisodes(List<ScheduleEpisode> scheduleEpisodes) {
		mScheduleEpisodes = scheduleEpisodes;
		// The row fills only after its screen Y is unchanged between two checks 200 ms apart, so
		// views are not built while the list is still moving.
		lastYPosition = getLastYPosition();
		uiHandler.postDelayed(new Runnable() {

			public void run() {
				// Polls again each 200 ms until the position settles; nothing fills a row that
				// keeps moving.
				if (lastYPosition == getLastYPosition()) {
					populateScrollView();
				} else {
					lastYPosition = getLastYPosition();
					uiHandler.postDelayed(this, 200);
				}
			}
		}, 200);
	}

	private int getLastYPosition() {
		int[] location = new int[2];
		getLocationOnScreen(location);
		return location[1];
	}

	/**
	 * Populates the station row with the schedule episodes, filling gaps with station-off-air views. With no
	 * episodes the whole row is shown as off air.
	 */
	private void populateScrollView() {
		// Replace the current views
		removeAllViews();

		// A null or empty list fills the whole row, from start to end, with one off-air view.
		if (mScheduleEpisodes == null || mScheduleEpisodes.size() <= 0) {
			// Throw up an off air view
			int gapInMinutes = calculateTimeGapInMinutes(mStartDate, mEndDate);
			StationOffAirView v = new StationOffAirView(mContext, null, gapInMinutes, 0);
			addView(v);
		} else {
			final int size = mScheduleEpisodes.size();
			for (int i = 0; i < size; i++) {

				ScheduleEpisode episode = mScheduleEpisodes.get(i);
				// If there is a gap between the last end time and the current start time, then insert 'station off air
				// view' between these episodes
				addScheduleEpisode(episode, (i == (size - 1)) ? true : false);
			}
		}
		// Fake scroll
		uiHandler.postDelayed(new Runnable() {
			public void run() {
				onScrollChanged();
			}
		}, 200);
	}

	public void onScrollChanged() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			Rect r = new Rect();
			// Only children with some visible part are updated, which skips off-screen ones.
			if (child.getLocalVisibleRect(r) && (child instanceof ScrollChangeListener)) {
				((ScrollChangeListener) child).onScrollChanged();
			}
		}
	}

	public void onScheduleLoaded(List<Schedule.ScheduleEntry> entries) {
		if (entries != null) {
			Log.d(TAG, "onScheduleLoaded");
			final ArrayList<ScheduleEpisode> decoratedEntries = new ArrayList<ScheduleEpisode>(entries.size());
			for (Schedule.ScheduleEntry e : entries) {
				ScheduleEpisode episode = new ScheduleEpisode(e.getEpisode(), e.getStart(), e.getEnd());
				decoratedEntries.add(episode);
			}
			setScheduleEpisodes(decoratedEntries);
		} else {
			// A null list still goes through population, so the row shows off air instead of
			// loading.
			setScheduleEpisodes(null);
		}
	}

	public void onScheduleLoadFailed() {

		// Without a warning view set, a failed load leaves the loading placeholder showing.
		if (mOfflineWarningView != null) {
			mOfflineWarningViewHandler = mOfflineWarningView.show();
		}
	}

	public void setOfflineWarningView(OfflineWarningView view) {
		mOfflineWarningView = view;
	}

}
