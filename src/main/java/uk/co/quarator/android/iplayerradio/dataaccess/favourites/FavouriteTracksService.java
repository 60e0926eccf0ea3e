/*
 * A bound service that owns the favourites data source. It opens the data source when created and
 * closes it when destroyed. Clients reach it through FavouriteTracksBinder.getService() and call
 * its facade methods. The count and delete-all facades also store whether favourites are empty, as
 * a Status in FavouriteTracksServiceHelper's shared preferences.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.favourites;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;

import uk.co.quarator.android.iplayerradio.dataaccess.favourites.FavouriteTracksServiceHelper.Status;
import uk.co.quarator.android.iplayerradio.model.tracklist.Tracklist;

/**
 * A service that provides methods for accessing, and notifies the status of the
 * {@link FavouriteTracksDataSource}
 * 
 */
public class FavouriteTracksService extends Service {

	public static String TAG = FavouriteTracksService.class.getCanonicalName();

	private IBinder mBinder = new FavouriteTracksBinder();
	private FavouriteTracksDataSource mFavouriteTracksDataSource;
	private FavouriteTracksServiceHelper mFavTracksServiceHelper;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// If the process is killed while the service is started, the system does not recreate it.
		return START_NOT_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The data source's database stays null until open() runs, so this must happen before any
		// facade method queries.
		mFavouriteTracksDataSource = FavouriteTracksDataSource.getInstance(this);
		mFavouriteTracksDataSource.open();
		mFavTracksServiceHelper = new FavouriteTracksServiceHelper(this);

	}

	@Override
	public void onDestroy() {
		mFavouriteTracksDataSource.close();
		super.onDestroy();
	}

	/**
	 * Returns the {@link FavouriteTracksDataSource} that this service manages.
	 * 
	 * @return
	 */
	public FavouriteTracksDataSource getFavouriteTracksDataSource() {
		return mFavouriteTracksDataSource;
	}

	/**
	 * Used to interact with this service.
	 */
	public final class FavouriteTracksBinder extends Binder {
		public FavouriteTracksService getService() {
			return FavouriteTracksService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return this.mBinder;
	}

	// FACADE
	public List<Tracklist.SegmentEvent> getAllSegmentEvents() {
		return mFavouriteTracksDataSource.getAllSegmentEvents();
	}

	// FACADE
	public int getSegemenntEventCount() {
		int count = mFavouriteTracksDataSource.getSegemenntEventCount();
		// For example, a count of 3 stores UNCLEARED and a count of 0 stores CLEARED.
		if (count > 0) {
			mFavTracksServiceHelper.setStatus(Status.UNCLEARED);
		} else {
			mFavTracksServiceHelper.setStatus(Status.CLEARED);
		}
		return count;
	}

	// FACADE
	public void deleteAll() {
		// Marking the service as started keeps it from being destroyed if every client unbinds
		// during the delete. stopSelf then ends the started state, and the service lives on only
		// while it is still bound.
		startService(new Intent(this, FavouriteTracksService.class));
		mFavouriteTracksDataSource.deleteAllSegmentEvents();
		updateStatus();
		stopSelf();
	}

	/**
	 * Applies the same count-to-Status mapping as getSegemenntEventCount, but does not return the
	 * count.
	 */
	private void updateStatus() {
		if (mFavouriteTracksDataSource.getSegemenntEventCount() > 0) {
			mFavTracksServiceHelper.setStatus(Status.UNCLEARED);
		} else {
			mFavTracksServiceHelper.setStatus(Status.CLEARED);
		}
	}

}
