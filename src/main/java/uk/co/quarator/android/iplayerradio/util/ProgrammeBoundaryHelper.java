package uk.co.quarator.android.iplayerradio.util;

import android.os.Handler;

import uk.co.quarator.android.iplayerradio.model.nownext.NowNext;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.broadcasts.BroadcastServicesCompat;
import uk.co.quarator.android.iplayerradiov2.backgroundtask.BackgroundTaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;

/**
 * Tracks the current programme on one station and notifies the listener once the programme after
 * the "next" start time is seen in NowNext, polling a limited number of times after the boundary.
 */
public class ProgrammeBoundaryHelper {

	private final static String TAG = ProgrammeBoundaryHelper.class.getCanonicalName();

	private final BackgroundTaskQueue mTaskQueue;
	private final BroadcastServicesCompat mBroadcastServicesCompat;
	/**
	 * Created on the constructing thread, so that thread needs a Looper and all runnables run
	 * there.
	 */
	private Handler mHandler = new Handler();
	private String mStationId;
	private boolean mRun = false;
	private String mNowProgrammeId;
	private int mRetry;

	private Runnable mProgrammeBoundaryRunnable = new Runnable() {
		@Override
		public void run() {
			onProgrammeBoundary();
		}
	};

	private Runnable mRequestNowNextForBoundaryRunnable = new Runnable() {
		@Override
		public void run() {
			getNowNextForChangeCheck(mStationId);
		}
	};

	private OnProgrammeChangedListener mListener;

	public ProgrammeBoundaryHelper(BackgroundTaskQueue taskQueue, BroadcastServicesCompat broadcastServicesCompat) {
		mTaskQueue = taskQueue;
		this.mBroadcastServicesCompat = broadcastServicesCompat;
	}

	/**
	 * Fetch NowNext to get "next" programme start time for boundary check
	 */
	private void getNowNextForStart(String stationId) {
		ModelLoaderTask<NowNext> task = mBroadcastServicesCompat.createNowNextTask(stationId);
		task.setOnModelLoadedListener(new OnModelLoadedListener<NowNext>() {
			@Override
			public void onModelLoaded(NowNext model) {
				onNowNextLoadedForStart(model);
			}
		});
		task.enqueue(mTaskQueue);
	}

	/**
	 * Fetch NowNext to get "now" programme for programme change comparison after boundary
	 * has been reached.
	 */
	private void getNowNextForChangeCheck(String stationId) {
		ModelLoaderTask<NowNext> task = mBroadcastServicesCompat.createNowNextTask(stationId);
		task.setOnModelLoadedListener(new OnModelLoadedListener<NowNext>() {
			@Override
			public void onModelLoaded(NowNext model) {
				onNowNextLoadedForChangeCheck(model);
			}
		});
		task.enqueue(mTaskQueue);
	}

	public void setOnProgrammeChangedListener(OnProgrammeChangedListener listener) {
		mListener = listener;
	}

	/**
	 * Starts programme boundary checking for the given station ID
	 */
	public void start(String stationId) {
		mStationId = stationId;
		mRun = true;
		getNowNextForStart(stationId);
		Log.d(TAG, "Starting programme boundary check");
	}

	/**
	 * Response handler - Sets "now" programme ID and sets boundary handler runnable with the
	 * start time of the "next" programme.
	 */
	public void onNowNextLoadedForStart(NowNext model) {
		// Drops a response that arrives after stop() so no boundary is scheduled for a stopped
		// helper.
		if (mRun) {
			mNowProgrammeId = model.getNowEpisodeId();
			setProgrammeBoundaryTime(model.getNext().getStart().getTime());
		}
	}

	/**
	 * Sets the boundary handler runnable with the given boundary time
	 */
	private void setProgrammeBoundaryTime(long time) {
		// Only one pending boundary check is kept; a repeated start replaces the earlier one
		// rather than adding another.
		mHandler.removeCallbacks(mProgrammeBoundaryRunnable);
		// delay until given boundary:
		long delay = time - System.currentTimeMillis();
		Log.d(TAG, "Posting programme boundary check in " + delay * 0.001f + " seconds");
		mHandler.postDelayed(mProgrammeBoundaryRunnable, delay);
	}

	/**
	 * Stops checking for programme boundaries
	 */
	public void stop() {
		mRun = false;
		// The boundary runnable and any pending NowNext request or retry are removed; a response
		// already in flight is dropped by the mRun check.
		mHandler.removeCallbacks(mProgrammeBoundaryRunnable);
		mHandler.removeCallbacks(mRequestNowNextForBoundaryRunnable);
		Log.d(TAG, "Stopping programme boundary check");
	}

	/**
	 * Called when programme boundary reached. Begins polling NowNext to see when the new programme
	 * comes online.
	 */
	private void onProgrammeBoundary() {
		// Resets the retry count for each boundary, so retries never carry over from an earlier
		// boundary.
		mRetry = 0;
		long rndDelay = getRandomWait();
		Log.d(TAG, "Programme boundary detected, delaying reload for " + rndDelay * 0.001f + " seconds");
		postNowNextRequestForBoundary(rndDelay);
	}

	private static final long RND_BASE = 1000L;
	private static final long RND_RANGE = 59000L;

	/**
	 * Generates a random delay time
	 */
	private long getRandomWait() {
		// Gives a wait from 1000 up to just under 60000 ms, spreading requests from many clients
		// across the minute after a boundary.
		long rnd = (long) (Math.random() * RND_RANGE);
		return RND_BASE + rnd;
	}

	/**
	 * Wait for given delay and then request NowNext snapshot for programme change comparison.
	 */
	private void postNowNextRequestForBoundary(long delay) {
		mHandler.postDelayed(mRequestNowNextForBoundaryRunnable, delay);
	}

	private static final long BOUNDARY_RETRY_WAIT = 60 * 1000L;
	private static final int MAX_RETRIES = 5;

	/**
	 * Called on NowNext loaded after boundary reached. It compares the programme it has now to
	 * the one recorded when the boundary time was initially set.
	 */
	public void onNowNextLoadedForChangeCheck(NowNext model) {
		// Drops a response that arrives after stop() so a stopped helper neither retries nor
		// notifies.
		if (!mRun) {
			return;
		}
		String newNowProgrammeId = model.getNowEpisodeId();
		// Needs a start response first, since mNowProgrammeId is null until
		// onNowNextLoadedForStart has run.
		if (!mNowProgrammeId.equals(newNowProgrammeId)) {
			Log.d(TAG, "Programme boundary trigger firing");
			mListener.onProgrammeChanged();

		} else if (mRetry < MAX_RETRIES) {
			mRetry++;
			postNowNextRequestForBoundary(BOUNDARY_RETRY_WAIT);

		} else {
			// After this no further boundary is scheduled, so checking ends until start() is
			// called again.
			Log.w(TAG, "Too many retries on programme boundary, bailing out.");
		}
	}

	/**
	 * Interface to notify listener of programme change
	 */
	public interface OnProgrammeChangedListener {
		void onProgrammeChanged();
	}

}
