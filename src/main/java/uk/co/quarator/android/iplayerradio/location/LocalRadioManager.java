/*
 * Looks up a local station for a location through a background task, and caches its id with the
 * time and place of the lookup so callers can reuse it while it is recent and nearby.
 * findLocalRadio clears the cache and queues a GetLocalRadioTask. On success the task fills the
 * cache fields and tells the receiver; on failure it only tells the receiver.
 */
package uk.co.quarator.android.iplayerradio.location;

import android.location.Location;
import android.os.Handler;

import java.util.List;

import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetLocalStationsTaskBase;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.model.Station;

/**
 * Handles finding and validating data about the nearest local radio station available
 * given the devices current location.
 */
public class LocalRadioManager {
	
	/**
	 * Compared against Location.distanceTo, so this is in metres.
	 */
	private static final float MAX_DISTANCE = 1000;
	/**
	 * One hour in milliseconds, the same unit System.currentTimeMillis uses to stamp each lookup.
	 */
	private static final long ONE_HOUR = 60*60*1000;
	
	protected final Handler mHandler;
	protected final ModelProviderBgTaskQueueHandler mTaskHandler;
	protected LocalRadioIdReceiver mReceiver;
	
	protected long mLastTime = -1;
	protected Location mLastLocation = null;
	protected String mLocalRadioId = null;

	public LocalRadioManager(LocalRadioIdReceiver receiver, ModelProviderBgTaskQueueHandler taskHandler) {
		mTaskHandler = taskHandler;
		mHandler = new Handler();
		mReceiver = receiver;
	}
	
	/**
	 * Returns the cached id only if the lookup was less than an hour before timeNow and less than
	 * 1000 m from currentLocation. For example, 30 minutes later and 400 m away gives the id,
	 * while 61 minutes later gives null.
	 */
	public String getCachedLocalRadioId(long timeNow, Location currentLocation) {
		if (mLocalRadioId == null) {
			return null;
		}
		
		if (timeNow - mLastTime < ONE_HOUR && currentLocation.distanceTo(mLastLocation) < MAX_DISTANCE) {
			return mLocalRadioId;
		}
		
		return null;
	}
	
	public void findLocalRadio(Location location) {
		// Clearing first makes both cache getters return null until the new lookup succeeds.
		mLocalRadioId = null;
		mTaskHandler.addTask(new GetLocalRadioTask(location));
	}

	private class GetLocalRadioTask extends GetLocalStationsTaskBase {
		private Location mSearchLocation;

		public GetLocalRadioTask(Location location) {
			super(location.getLatitude(), location.getLongitude());
			mSearchLocation = location;
		}

		@Override
		protected void onLocalStationsLoaded(List<Station> stations) {
			// An empty result leaves the cache cleared and calls neither receiver method.
			if (stations.size() > 0) {
				mLastTime = System.currentTimeMillis();
                mLocalRadioId = stations.get(0).getId();
				mLastLocation = mSearchLocation;
				
				mReceiver.localRadioFound(mLocalRadioId);
			}
		}
		
		/**
		 * Checks if the receiver is still valid
		 */
		@Override
		protected boolean isValid() {
			return mReceiver != null;
		}

		@Override
		public void onFail(ModelProviderException e) {
			mReceiver.localRadioLookupFailed();
		}
	}

	public String getCachedLocalRadioId() {
		return mLocalRadioId;
	}

	public interface LocalRadioIdReceiver {
		void localRadioFound(String localRadioId);
		void localRadioLookupFailed();
	}
}
