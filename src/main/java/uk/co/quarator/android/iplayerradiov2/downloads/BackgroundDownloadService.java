/*
 * Keeps downloads running inside an Android service. While downloads are allowed it sits in the
 * foreground with a progress notification, and it holds a full Wi-Fi lock until downloads end.
 * onStartCommand registers a DownloadListener with the shared DownloadManager. Progress events
 * refresh notification 2. Completion, error, stop, or deletion of the item being shown all call
 * stopDownloadService, which undoes the start. The notification builder is created only by
 * createNotification, so progress is shown only after a foreground start.
 */
package uk.co.quarator.android.iplayerradiov2.downloads;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.downloads.enough.DownloadDetails;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadEvent;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadManager;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadProgress;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadQueueItem;
import uk.co.quarator.android.iplayerradiov2.downloads.model.DownloadItemReader;
import uk.co.quarator.android.iplayerradiov2.downloads.status.DownloadedEpisodeDetails;
import uk.co.quarator.android.iplayerradiov2.lookup.DownloadsLookup;
import uk.co.quarator.android.iplayerradiov2.playback.remote.notifications.NotificationBuilderCompat;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;

public final class BackgroundDownloadService extends Service {

	/**
	 * Has no members, so binding gives clients an IBinder with nothing beyond the Binder basics.
	 */
	public final class LocalBinder extends Binder {

	}

	private static final String className = "uk.co.quarator.android.iplayerradiov2.downloads.BackgroundDownloadService";

	private DownloadManager downloadManager;
	private IBinder binder = new LocalBinder();
	private NotificationManager notificationManager;
	/**
	 * Item id from the last progress update shown. It lets onDeleted stop the service only when
	 * the item on screen is removed, and it is cleared on stop.
	 */
	private String currentDownloadId;
	/**
	 * Null until createNotification runs during a foreground start. onProgress checks it because
	 * updateNotification dereferences it.
	 */
	private NotificationCompat.Builder notificationBuilder;
	/**
	 * Created in onCreate, acquired in onStartCommand and released in stopDownloadService. The
	 * isHeld checks keep acquire and release paired across repeated starts and stops.
	 */
	private WifiManager.WifiLock wifiLock;
	/**
	 * The terminal events (completed, error, stopped) end the service. onAdded and onStarted need
	 * no action.
	 */
	private DownloadListener downloadListener = new DownloadListener() {

		@Override
		public void onCompleted(DownloadQueueItem downloadItem) {
			stopDownloadService();
		}

		@Override
		public void onProgress(DownloadQueueItem qi, DownloadProgress progress) {
			if (notificationBuilder != null) {
				BackgroundDownloadService.this.onProgress(qi, progress);
			}
		}

		@Override
		public void onDeleted(DownloadQueueItem qi) {
			// Deleting some other queued item leaves the service running. Only the item currently
			// in the notification ends it.
			if (currentDownloadId != null && currentDownloadId.equals(qi.getItemId())) {
				stopDownloadService();
			}
		}

		@Override
		public void onError(DownloadQueueItem qi, DownloadEvent event) {
			stopDownloadService();

		}

		@Override
		public void onAdded(DownloadQueueItem qi) {

		}

		@Override
		public void onStopped(DownloadQueueItem qi, DownloadEvent event) {
			stopDownloadService();

		}

		@Override
		public void onStarted(DownloadQueueItem qi) {
			
		}

	};

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		downloadManager = DownloadsLookup.resolveDownloads(getApplicationContext());
		final WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// The lock is only created here. Acquiring it waits for a start command.
		wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, BackgroundDownloadService.class.getName());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		super.onStartCommand(intent, flags, startId);

		// The service goes into the foreground only while downloads are allowed. That creates
		// notificationBuilder; progress updates reuse it.
		if (downloadManager.isDownloadAllowed()) {
			// run in the foreground with an ongoing download notification
			startForeground(2, createNotification());
		}

		if (!wifiLock.isHeld()) {
			wifiLock.acquire();
		}
		// Registered on each start command; stopDownloadService removes it.
		downloadManager.addDownloadListener(downloadListener);

		// do not restart the service if it gets killed
		return Service.START_NOT_STICKY;
	}

	private void stopDownloadService() {
		downloadManager.removeDownloadListener(downloadListener);
		// stopForeground(true) drops the foreground notification. cancel(2) then clears any
		// notification 2 that notify posted.
		stopForeground(true);
		notificationManager.cancel(2);
		currentDownloadId = null;
		if (wifiLock.isHeld()) {
			wifiLock.release();
		}
		// stopSelf with no start id stops the service however many start commands arrived.
		stopSelf();
	}

	private void onProgress(final DownloadQueueItem qi, final DownloadProgress progress) {
		// Recording the id here is what lets onDeleted recognise the item on screen.
		currentDownloadId = qi.getItemId();
		final Notification notification = updateNotification(getNotificationText(qi), progress.getPercent());
		notificationManager.notify(2, notification);
	}

	private Notification updateNotification(final String title, final float progress) {

		// Progress is a fraction: 0.425f becomes (int) 42.5 = 42 out of a maximum of 100. false
		// makes the bar determinate.
		notificationBuilder.setContentText(title).setProgress(100, (int) (progress * 100f), false);
		return notificationBuilder.build();
	}

	private Notification createNotification() {
		String longName = getString(R.string.download_notifications);
		// The builder is kept in a field so later updates change only the text and progress of the
		// same notification.
		notificationBuilder = new NotificationBuilderCompat().createCompatBuilder(this, "downloadChannel", longName)
				.setContentTitle(getString(R.string.downloading))
				.setContentIntent(createContentIntent()).setOngoing(true)
				.setColor(getResources().getColor(R.color.pink))
				.setLargeIcon(createLargeIcon()).setSmallIcon(R.drawable.ic_stat_notify_iplayer_radio);

		return notificationBuilder.build();
	}

	/**
	 * Each queue item type reads its title through a different reader. An unhandled type gives an
	 * empty string rather than null.
	 */
	private String getNotificationText(DownloadQueueItem qi){
		String text = "";
		switch (qi.getType()) {

			case Podcast :
				text = new DownloadedEpisodeDetails(qi).getEpisodeTitle();
				break;

			case DrmStream :
				text = new DownloadItemReader(qi).getDisplayTitle();
				break;
			case EnoughPodcast:
				DownloadDetails podcast = new DownloadDetails(qi);
				text = podcast.getSeriesTitle();
				break;
			default :
				break;
		}

		return text;
	}

	private PendingIntent createContentIntent() {

		// Request code 102 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
		// extras each time a notification is built.
		return PendingIntent.getActivity(this, 102, MainActivity.downloadsIntent(this),
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private Bitmap createLargeIcon() {
		return BitmapFactory.decodeResource(getResources(), R.drawable.download_notification_large_icon);
	}


}
