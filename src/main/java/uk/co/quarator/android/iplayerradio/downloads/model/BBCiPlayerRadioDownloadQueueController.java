/*
 * Keeps status-bar notifications in step with the download queue and decides whether the network
 * may be used for downloading. Download and asset state callbacks show downloaded or error
 * notifications, then call updateActiveDownloadingNotification, which posts messages to a Handler.
 * While there is an active download, the handler re-posts a periodic message every second and
 * refreshes the downloading notification; when there is none, pending updates are removed and the
 * notification is hidden. isNetworkAvailable honours the wifi-only preference read through the
 * queue wrapper. The environment, network, service and storage listener callbacks do nothing.
 */
package uk.co.quarator.android.iplayerradio.downloads.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import co.uk.miraria.downloader.Download;
import co.uk.miraria.downloader.DownloadAsset;
import co.uk.miraria.downloader.queue.DownloadQueue;
import co.uk.miraria.downloader.queue.client.DownloadQueueClientListener;
import co.uk.miraria.downloader.state.DownloadState;

import uk.co.quarator.android.iplayerradio.downloads.DownloadAgentUtils;
import uk.co.quarator.android.iplayerradio.downloads.DownloadNotificationController;
import uk.co.quarator.android.iplayerradio.util.Log;

/**
 * Our DownloadQueueController is responsible for notifying the user of download progress, errors etc
 */
public class BBCiPlayerRadioDownloadQueueController extends
		StorageQueueController implements DownloadQueueClientListener {

	private static final String TAG = BBCiPlayerRadioDownloadQueueController.class.getName();
	
	/**
	 * Update the downloading notification periodically.
	 * This continues to fire every second
	 */
	private static final int MSG_NOTIFICATION_UPDATE_PERIODICALLY = 1;
	/**
	 * Update the downloading notification once. This is sent when required.
	 */ 
	private static final int MSG_NOTIFICATION_UPDATE = 2;
	/**
	 * Remove the downloading notification
	 */
	private static final int MSG_NOTIFICATION_HIDE = 3;

	/**
	 * Delay in milliseconds, as sendEmptyMessageDelayed takes it, so the notification refreshes
	 * once a second.
	 */
	private static final int INTERVAL_NOTIFICATION_UPDATE = 1000;
	

	BBCiPlayerRadioDownloadQueueWrapper mDownloadQueueHelper;
	DownloadNotificationController mDownloadingNotificationController;

	/**
	 * Created with no Looper argument, so messages run on the looper of the thread that built this
	 * controller.
	 */
	private final Handler mHandler;
	
	public BBCiPlayerRadioDownloadQueueController(Context context, DownloadQueue downloadQueue) {
		super(context, downloadQueue);
		
		mDownloadQueueHelper = new BBCiPlayerRadioDownloadQueueWrapper(context);
		mDownloadingNotificationController = new DownloadNotificationController(context);
		mHandler = new Handler(){
			@Override
            public void handleMessage(final Message msg) {
				super.handleMessage(msg);
				// Read once per message; when it is null both update cases do nothing.
				final Download activeDownload = getActiveDownload();
				switch(msg.what){
					case MSG_NOTIFICATION_UPDATE_PERIODICALLY:{
						// Reposting before the update keeps the one-second loop running; it stops
						// only when hideDownloadingNotification or
						// updateActiveDownloadingNotification removes the pending message.
						mHandler.sendEmptyMessageDelayed(MSG_NOTIFICATION_UPDATE_PERIODICALLY,INTERVAL_NOTIFICATION_UPDATE);
					}
					// falls through to update the notification now
					case MSG_NOTIFICATION_UPDATE: {
						Log.d(TAG, "MSG_NOTIFICATION_UPDATE");
						if(activeDownload != null) {
							// ERROR and START_PENDING downloads hide the notification instead,
							// which also removes the pending periodic message and so stops the
							// loop until the next update request.
							if(activeDownload.getState() != DownloadState.ERROR && activeDownload.getState() != DownloadState.START_PENDING)
								mDownloadingNotificationController.showDownloading(activeDownload);
							else
								hideDownloadingNotification();
						}
						break;
					}
					
					case MSG_NOTIFICATION_HIDE: {
						Log.d(TAG, "MSG_NOTIFICATION_HIDE");
						hideDownloadingNotification();
						break;
					}
				}
			}
		};
							
	}
	
	/* Override the StorageQueueController's isNetworkAvailable method as we have a settings page
	 * for setting wifi availability.
	 */	
	@Override
	public boolean isNetworkAvailable(){
		boolean networkAvailable = true;		
		// With wifi-only on, the network counts as available only when the wifi NetworkInfo exists
		// and is available, connected and in the CONNECTED detailed state; otherwise the
		// StorageQueueController decides.
		if (mDownloadQueueHelper.getWifiOnly()){
			ConnectivityManager connectivityManager = (ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);			
			if (wifiInfo != null){
				networkAvailable = wifiInfo.isAvailable() && wifiInfo.isConnected() && wifiInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED;							
			}else{
				networkAvailable = false;
			}						
		}else{
			networkAvailable =  super.isNetworkAvailable();
		}
		return networkAvailable;
	}	

	@Override
	public void onEnvironmentValid(boolean environmentValid) {
		// Override storage listener method
	}

	@Override
	public void onNetworkAvailable(boolean networkAvailable) {
		// Override storage listener method
	}

	@Override
	public void onServiceAvailable(boolean serviceAvailable) {
		// Override storage listener method
	}

	@Override
	public void onStorageAvailable(boolean storageAvailable) {
		// Override storage listener method
	}

	@Override
	public void onDownloadsChanged() {
		Log.d(TAG, "onDownloadsChanged");
		updateActiveDownloadingNotification();
	}

	@Override
	public void onDownloadAssetStateChanged(Download download, DownloadAsset asset) {
		super.onDownloadAssetStateChanged(download, asset);
		Log.d(TAG, "onDownloadAssetStateChanged");
		updateDownloadingNotification(download);
	}

	@Override
	public void onDownloadStateChanged(Download download) {
		super.onDownloadStateChanged(download);
		Log.d(TAG, "onDownloadStateChanged");
		updateDownloadingNotification(download);
	}
	
	/**
	 * Update status bar notification for the specified download 
	 * @param download
	 */
	private void updateDownloadingNotification(Download download){
		// A completed download shows the downloaded notification and still goes through the error
		// checks below.
		if (download.getState() == DownloadState.COMPLETED) {
			mDownloadingNotificationController.showDownloaded(download);
		}

		// An interrupted download shows an error notification that is told whether storage is
		// sufficient; any other state except START_PENDING dismisses earlier error notifications,
		// so a download waiting to start keeps its error on screen.
		if(DownloadAgentUtils.isInterruptedDownload(download)){
			boolean hasSpaceAvalable = isSufficientStorage();
			mDownloadingNotificationController.showError(download,hasSpaceAvalable);
		}else if(download.getState() != DownloadState.START_PENDING){
			
			mDownloadingNotificationController.dismissErrorNotifications(download);
		}
		updateActiveDownloadingNotification();
	}
	
	/**
	 * We have the option to send either a single or repeating message for the notification.
	 * Here we decide what to do with the download 
	 */
	private void updateActiveDownloadingNotification() {
		Download activeDownload = getActiveDownload();
		if(activeDownload != null) {
			// The hasMessages check stops a second periodic chain from starting, which would
			// double the refresh rate; the single update message refreshes straight away.
			if (!mHandler.hasMessages(MSG_NOTIFICATION_UPDATE_PERIODICALLY))
				mHandler.sendEmptyMessage(MSG_NOTIFICATION_UPDATE_PERIODICALLY);
			mHandler.sendEmptyMessage(MSG_NOTIFICATION_UPDATE);
		}
		else {
			// Pending updates are removed first so that none can run after the hide message and
			// show the notification again.
			mHandler.removeMessages(MSG_NOTIFICATION_UPDATE_PERIODICALLY);
			mHandler.removeMessages(MSG_NOTIFICATION_UPDATE);
			mHandler.sendEmptyMessage(MSG_NOTIFICATION_HIDE);
		}
	}
	
	@Override
	public void onDownloadRemoved(Download download) {
		super.onDownloadRemoved(download);
		mDownloadingNotificationController.dismissDownloadedNotification(download);
	}
	
    /**
     * Clears the downloading notification when the download controller has been destroyed.
     */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Also stops the refresh loop, since hideDownloadingNotification removes the periodic
		// message.
		hideDownloadingNotification();
	}

	/**
	 * All three message types are removed so that nothing already queued can show the notification
	 * again after it is dismissed.
	 */
	private void hideDownloadingNotification() {
		mHandler.removeMessages(MSG_NOTIFICATION_UPDATE);
		mHandler.removeMessages(MSG_NOTIFICATION_UPDATE_PERIODICALLY);
		mHandler.removeMessages(MSG_NOTIFICATION_HIDE);
		mDownloadingNotificationController.dismissDownloadingNotification();
	}
}
