package uk.co.quarator.android.iplayerradio.downloads.model;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import co.uk.miraria.downloader.Download;
import co.uk.miraria.downloader.DownloadAsset;
import co.uk.miraria.downloader.error.DownloadError;
import co.uk.miraria.downloader.queue.client.DownloadQueueClient;
import co.uk.miraria.downloader.state.DownloadState;

import java.io.File;

import uk.co.quarator.android.iplayerradio.ModelProviderActivityHelper;
import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.dataaccess.NetworkAccessor;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.BackgroundTaskQueue;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderTask;
import uk.co.quarator.android.iplayerradio.exception.AppKilledException;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.util.Log;

/**
 * This helper class interfaces with the download queue client through the media@ classes.
 * 
 * How to use this class:
 * Instance a helper object, set a listener and connect it by calling connect(). All download queue 
 * requests are queued through a download queue client. You will get a listener callback on successful 
 * connection.
 * 
 * setWifiOnly and setDownloadsEnabled refer to the users preferences. Remember to disconnect the 
 * download queue client when not required
 */
public class BBCiPlayerRadioDownloadQueueWrapper {
	
	public interface DownloadQueueManagerListener {
		void onConnected();
	}
	
	private static final String TAG = BBCiPlayerRadioDownloadQueueWrapper.class.getName();

	private static final String WIFI_PREFERENCE_CHANGE = "uk.co.quarator.android.iplayerradio.downloads.WIFI_PREFERENCE_CHANGE";

	private boolean mDownloadQueueClientConnected;

	/**
	 * The download queue client returns back status messages. Also provides a way of starting/stopping
	 */
	private DownloadQueueClient mDownloadQueueClient;

	private Context mContext;
	
	private DownloadQueueSharedPrefHelper mPrefsHelper;

	/**
	 * Queue for the background status tasks.
	 */
	private BackgroundTaskQueue mTaskQueue;
	
	/**
	 * The ModelProviderActivityHelper should be passed the BackgroundTasksQueue which it uses to patch 
	 * back results to your activity.
	 * Should you wish to destroy these tasks you can call stopTasks to cease any processing.
	 */
	private ModelProviderActivityHelper mModelProviderActivityHelper;

	private DownloadQueueManagerListener mListener;
	
	public BBCiPlayerRadioDownloadQueueWrapper(Context context) {
		mContext = context;
		mPrefsHelper = new DownloadQueueSharedPrefHelper(context);
		
		mTaskQueue = new BackgroundTaskQueue();
		
		// create the download queue client.
		mDownloadQueueClient = new DownloadQueueClient(context) {

			@Override
			public void onConnected() {
				if (mListener != null){
					mListener.onConnected();
					startOrStopDownloadQueueBasedOnStatusAndPreference();
				}
			}
		};

	}
	
	/**
	 * Checks the service status, then starts or stops the queue based on the user preference
	 */
	private void startOrStopDownloadQueueBasedOnStatusAndPreference(){
		// The queue is not started or stopped here; that happens after the background status check
		// finishes, in GetStatusTask.
		mTaskQueue.addTask(new GetStatusTask());
	}
	
	private void startOrStopDownloadQueueBasedOnPreference(){
		// Manage downloads queue
		boolean downloadsEnabled = getDownloadsEnabled();
		if (downloadsEnabled) {
			startDownloadQueue();
		} else {
			stopDownloadQueue();
		}
		
	}
	
	/**
	 * Checks service status on the background queue, then applies the downloads-enabled
	 * preference; if the task fails, the queue is stopped.
	 */
	private class GetStatusTask extends ModelProviderTask{
		@Override
		protected void getModelProviderResource() throws ModelProviderException {
		    NetworkAccessor.StatusChecker statusChecker = getModelProvider()
					.getFeedContext().getCachableProviderContext()
					.getStatusChecker();
			 statusChecker.checkStatus();
		}
		
		@Override
		protected void onModelResourceLoaded() {
			startOrStopDownloadQueueBasedOnPreference();
		}
		
		@Override
		public void onFail(AppKilledException ex) {
			// Stops the queue before the base failure handling runs.
			stopDownloadQueue();
			super.onFail(ex);
		}
	}

	/**
	 * Start the shared download queue
	 */
	private void startDownloadQueue() {
		Log.d(TAG, "Starting queue....");
		mDownloadQueueClient.start();
	}

	/** 
	 * Stop the shared download queue
	 */
	private void stopDownloadQueue() {
		Log.d(TAG, "Stopping queue....");
		mDownloadQueueClient.stop();
	}

	/**
	 * Gets system wide instance of the downloads queue client
	 * @return an instance of the download queue client the system uses
	 */
	public DownloadQueueClient getClient() {
		return mDownloadQueueClient;
	}

	/**
	 * Binds to the download queue service.
	 */
	public void connect() {
		// The queue name and factory class select which shared queue the service creates; changing
		// either binds to a different queue.
		mDownloadQueueClient.connect(
				"BBCiPlayerRadioMyDownloadsQueue",
				DownloadQueueFactoryWrapper.class);
		mDownloadQueueClientConnected = true;
		// The activity helper is created here and used by disconnect, so disconnect must not be
		// called before connect.
		mModelProviderActivityHelper = new ModelProviderActivityHelper(mContext, mTaskQueue);
	}

	/**
	 * Disconnects from the download queue service 
	 */
	public void disconnect() {
		mDownloadQueueClient.disconnect();
		mDownloadQueueClientConnected = false;
		mModelProviderActivityHelper.stopTasks();
	}

	public boolean isConnected() {
		return mDownloadQueueClientConnected;
	}

	public void setListener(DownloadQueueManagerListener listener) {
		mListener = listener;
	}
	
	public void clearListener() {
		mListener = null;
	}
	
    public void setWifiOnly(boolean wifiOnly){
		mPrefsHelper.setWifiOnly(wifiOnly);
		Intent wifiChangeIntent = new Intent();
		wifiChangeIntent.setAction(WIFI_PREFERENCE_CHANGE);
		// Broadcasts the change so other components can re-check network availability under the
		// new setting.
		mContext.sendBroadcast(wifiChangeIntent);
    }
	
	public boolean getWifiOnly(){
		return mPrefsHelper.getWifiOnly();
	}
	
	public void setDownloadsEnabled(boolean downloadsEnabled){
		mPrefsHelper.setDownloadsEnabled(downloadsEnabled);
		// Changing the preference re-runs the status check, which then starts or stops the queue.
		startOrStopDownloadQueueBasedOnStatusAndPreference();
	}	
	
	public boolean getDownloadsEnabled(){
		return mPrefsHelper.getDownloadsEnabled();
	}
    
	/**
	 * Logs the progress of every download, for debugging.
	 */
	@SuppressWarnings("unused")
	private void logDownloads() {
		String title;
		String subTitle;
		long currentBytes;
		long totalSize;
		DownloadError error;
		DownloadState state;
		long timeCompleted;
		
		for (Download download : mDownloadQueueClient) {
			title = download.getMetadata().getString("podcast_title");
			subTitle = download.getMetadata().getString("episode_title");
			currentBytes = download.getCurrentBytes();
			totalSize = download.getTotalBytes();
			error = download.getError();
			state = download.getState();
			timeCompleted = download.getTimeCompleted();
			
			Log.i(TAG, "V-------------------V");
			Log.i(TAG, "title: " + title);
			Log.i(TAG, "subtitle: " + subTitle);
			Log.i(TAG, "currentBytes: " + currentBytes);
			Log.i(TAG, "totalSize: " + totalSize);
			Log.i(TAG, "error: " + error);
			Log.i(TAG, "state: " + state);
			Log.i(TAG, "timeCompleted: " + timeCompleted);
			
			for (int i=0; i<download.getAssetCount(); i++) {
				DownloadAsset asset = download.getAsset(i);
				 String assetTitleString = asset.getAssetId();
				 DownloadState assetState = asset.getState();
				 File assetFile = new File(asset.getFile());
				 
				Log.i(TAG, "assetTitleString: " + assetTitleString);	
				Log.i(TAG, "assetState: " + assetState);		
				
				if (assetFile.exists()) {
					Log.i(TAG, "file: " + assetFile.getName());	
					Log.i(TAG, "file: " + assetFile.length());	    							
				}
				
			}
			
			Log.i(TAG, "--------------------");
		}
	}
	
	/**
	 * Checks run in priority order: error state, then downloads disabled, then storage, then
	 * wifi-only; if none applies the message is "no connection".
	 */
	public String getPausedMessage(Download download, boolean sufficientStorage) {
		String message = mContext.getString(R.string.no_connection);
		
		if(download.getState() == DownloadState.ERROR) {
			message = mContext.getString(R.string.downloads_state_error_retry);
		}
		else if(!getDownloadsEnabled()){
			message = mContext.getString(R.string.downloads_disabled) ;
		}
		else if(!sufficientStorage){
			message = mContext.getString(R.string.insufficient_storage);
		}
		else if(getWifiOnly()) {
			// A device with no mobile interface gets the generic message, since asking for wifi
			// would mislead there.
			if (isMobileDataSupported(mContext))
				message = mContext.getString(R.string.no_wifi_connection) ;
			else
				message = mContext.getString(R.string.no_connection) ;
		}					
		return message;
	}
	
    private boolean isMobileDataSupported(Context context){
    	ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);    	
        return mobile != null;
    }
}
