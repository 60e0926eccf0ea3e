/*
 * Manages a binding to FavouriteTracksService and keeps a cleared or uncleared favourites status
 * in private shared preferences. bind() starts an asynchronous bind. When the connection arrives,
 * the service reference is stored and the listener is notified, if one is set, so the listener
 * should be set before bind(). unbind() notifies the listener and clears it, releases the binding
 * and drops the service reference. The service also creates its own instance, but only to write
 * status.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.favourites;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;

import uk.co.quarator.android.iplayerradio.util.Log;

/**
 * Helper class for accessing a corresponding {@link FavouriteTracksService}
 * 
 */
public class FavouriteTracksServiceHelper {

	public static String TAG = FavouriteTracksServiceHelper.class.getCanonicalName();

	private static final String SHARED_PREFERENCES_NAME = "favourite_tracks_service_helper";
	/**
	 * The value is stored as a boolean, true for CLEARED and false for UNCLEARED. When the key is
	 * absent, the status reads as UNKNOWN.
	 */
	private static final String SHARED_PREFERENCES_STATUS_KEY = "status";
	
	private Context mContext;
	private FavouriteTracksService mFavouriteTracksService;
	private SharedPreferences mPrefs;
	private OnFavouriteTracksServiceBoundListener mFavouriteTracksServiceBoundListener;
	/**
	 * This flag makes unbind() call unbindService at most once per bind(), so a second unbind()
	 * does not call it again.
	 */
	private boolean mBinded = false;

	public FavouriteTracksServiceHelper(Context context) {
		mContext = context;
		mPrefs = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public enum Status {
		CLEARED, UNCLEARED, UNKNOWN;
	}



	/**
	 * An interface to listen for the {@link FavouriteTracksService} being bound
	 * or unbound
	 */
	public interface OnFavouriteTracksServiceBoundListener {
		/**
		 * Called when the service is bound
		 * 
		 * @param service
		 */
		public void onFavouriteTracksServiceBound(
		        FavouriteTracksService service);

		/**
		 * Called when the service is unbound
		 */
		public void onFavouriteTracksServiceUnbound();
	}

	public void setListener(
	        OnFavouriteTracksServiceBoundListener favouriteTracksServiceBoundListener) {
		this.mFavouriteTracksServiceBoundListener = favouriteTracksServiceBoundListener;
	}

	public void clearListener() {
		this.mFavouriteTracksServiceBoundListener = null;
	}

	public void bind() {
		Log.d(TAG, "bind()");
		Intent i = new Intent(mContext, FavouriteTracksService.class);
		// BIND_AUTO_CREATE creates the service if it is not running, so its onCreate opens the
		// database before onServiceConnected arrives. mBinded is set whatever bindService returns.
		mContext.bindService(i, mConnection, Context.BIND_AUTO_CREATE);
		mBinded = true;
		
	}
	
	public void unbind() {		
		Log.d(TAG, "unbind()");
		// The listener is notified before it is cleared, so it receives at most one unbound
		// callback for each setListener call.
		if (null != mFavouriteTracksServiceBoundListener) {
			mFavouriteTracksServiceBoundListener.onFavouriteTracksServiceUnbound();
		}
		clearListener();
		if(mBinded) {
			mContext.unbindService(mConnection);
			mBinded = false;
		}
		mFavouriteTracksService = null;
	}

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d(TAG, "onServiceConnected");
			// This cast is ok, we know what it is as we bound to it.
			FavouriteTracksService.FavouriteTracksBinder binder = (FavouriteTracksService.FavouriteTracksBinder) service;
			mFavouriteTracksService = binder.getService();

			if (null != mFavouriteTracksServiceBoundListener) {
				mFavouriteTracksServiceBoundListener.onFavouriteTracksServiceBound(mFavouriteTracksService);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			Log.d(TAG, "onServiceDisconnected");
			// This runs when the connection is lost, not when unbind() is called. The binding is
			// kept and the listener is not told.
			mFavouriteTracksService = null;
		}
	};

	public Status getStatus() {
		// If the key is missing, the result is UNKNOWN, and a stored false gives UNCLEARED. The
		// default of true is never used, because contains is checked first.
		return mPrefs.contains(SHARED_PREFERENCES_STATUS_KEY) ? (mPrefs.getBoolean(SHARED_PREFERENCES_STATUS_KEY, true) ? Status.CLEARED : Status.UNCLEARED) : Status.UNKNOWN;
	}

	public void setStatus(Status status) {
		SharedPreferences.Editor edit = mPrefs.edit();
		switch (status) {
		case CLEARED:
			edit.putBoolean(SHARED_PREFERENCES_STATUS_KEY, true);
			break;
		case UNCLEARED:
			edit.putBoolean(SHARED_PREFERENCES_STATUS_KEY, false);
			break;
		case UNKNOWN:
			edit.remove(SHARED_PREFERENCES_STATUS_KEY);
			break;
		}
		// commit writes to disk synchronously on the calling thread.
		edit.commit();
	}
}
