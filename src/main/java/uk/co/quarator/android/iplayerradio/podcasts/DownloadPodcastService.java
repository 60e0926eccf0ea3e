/*
 * Downloads one file for each queued intent on the IntentService worker thread, reading the URL,
 * the target file name and a ResultReceiver from the intent extras. The response is streamed into
 * the public podcasts directory, and the receiver gets DOWNLOAD_STARTED, periodic UPDATE_PROGRESS,
 * then DOWNLOAD_COMPLETE or DOWNLOAD_FAILED. An ongoing notification with a progress bar mirrors
 * the same progress. createNotification must run before updateNotification because the latter
 * changes the static mNotification that the former builds, and removeNotification cancels it on
 * both success and IOException. A finished file is handed to the media scanner.
 */
package uk.co.quarator.android.iplayerradio.podcasts;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;
import android.widget.RemoteViews;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.StartActivity;
import uk.co.quarator.android.iplayerradio.util.Log;

public class DownloadPodcastService extends IntentService {
	/**
	 * The same id is used by create, update and remove, so each update replaces the shown
	 * notification and cancel removes exactly that one.
	 */
	private static final int NOTIFICATION_ID = 7564;

	public static final String TAG = DownloadPodcastService.class.getCanonicalName();

	public DownloadPodcastService() {
		super("DownloadService");
	}

	/**
	 * Result codes passed to ResultReceiver.send; progress bundles carry an int from 0 to 100
	 * under the PROGRESS key.
	 */
	public final static int UPDATE_PROGRESS = 6594;
	public final static int DOWNLOAD_COMPLETE = 6595;
	public final static int DOWNLOAD_FAILED = 6596;
	public final static int DOWNLOAD_STARTED = 6597;
	public static final String PROGRESS = "progress";
	public static final String URL = "url";
	public static final String FILE_NAME = "filename";
	public static final String RESULT_RECIEVER = "receiver";
	/**
	 * Built by createNotification and changed in place by updateNotification, so it is only valid
	 * after a download has started.
	 */
	private static Notification mNotification;

	@Override
	protected void onHandleIntent(Intent intent) {
		String urlToDownload = intent.getStringExtra(URL);
		// The receiver is used without a null check on both the success and failure paths, so
		// callers must put one in the extras.
		ResultReceiver receiver = (ResultReceiver) intent.getParcelableExtra(RESULT_RECIEVER);
		String fileName = intent.getStringExtra(FILE_NAME);

		try { // download the file
			URL url = new URL(urlToDownload);
			URLConnection connection = url.openConnection();
			connection.connect();
			// this will be useful so that you can show a typical 0-100% progress bar
			int fileLength = connection.getContentLength();

			File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS);

			// Ensure the directory exists
			path.mkdirs();

			File file = new File(path, fileName);
			// Canonical paths resolve names such as "../x" before the check, so only files inside
			// the podcasts directory pass. Appending the separator also rejects a sibling whose
			// name merely starts with the same text, such as a "Podcasts2" directory beside
			// "Podcasts".
			if (!file.getCanonicalPath().startsWith(path.getCanonicalPath() + File.separator)) {
				throw new IOException("File name outside podcasts directory: " + fileName);
			}
			InputStream input = new BufferedInputStream(url.openStream());
			OutputStream output = new FileOutputStream(file);
			receiver.send(DOWNLOAD_STARTED, new Bundle());

			createNotification(fileName);

			byte data[] = new byte[1024];
			long total = 0;

			int count;
			int counter = 0;
			while ((count = input.read(data)) != -1) {
				total += count;

				// Progress is published on the first read and then every 100th read, so roughly
				// every 100 KB with this 1024-byte buffer.
				if (counter % 100 == 0) {
					// publishing the progress....
					int progress = fileLength > 0 ? (int) (total * 100 / fileLength) : 0;
					Bundle resultData = new Bundle();
					resultData.putInt(PROGRESS, progress);
					updateNotification(progress);
					receiver.send(UPDATE_PROGRESS, resultData);
				}
				output.write(data, 0, count);
				counter++;
			}

			output.flush();
			output.close();
			input.close();
			// The media scanner indexes the new file so media apps can list it.
			MediaScannerConnection.scanFile(getApplicationContext(), new String[] { file.toString() }, null, null);
			removeNotification();
		} catch (IOException e) {
			Log.e(TAG, "IOException during download", e);
			receiver.send(DOWNLOAD_FAILED, new Bundle());
			removeNotification();
			return;
		}

		// This runs only after the success path, and always reports 100.
		Bundle resultData = new Bundle();
		resultData.putInt(PROGRESS, 100);
		receiver.send(DOWNLOAD_COMPLETE, resultData);
	}

	/**
	 * Uses the deprecated Notification constructor and setLatestEventInfo, then replaces the
	 * content view with a custom layout that shows the icon, the title and a progress bar starting
	 * at 0 of 100.
	 */
	@SuppressWarnings("deprecation")
	private void createNotification(String title) {
		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.icon;
		CharSequence tickerText = title;
		long when = System.currentTimeMillis();
		mNotification = new Notification(icon, tickerText, when);
		Context context = getApplicationContext();
		CharSequence contentTitle = title;
		CharSequence contentText = "";
		Intent notificationIntent = new Intent(this, StartActivity.class);
		// Tapping the notification opens StartActivity.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		mNotification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

		// FLAG_ONGOING_EVENT keeps the user from dismissing the notification while the download
		// runs.
		mNotification.flags = mNotification.flags | Notification.FLAG_ONGOING_EVENT;

		RemoteViews remoteView = new RemoteViews(getApplicationContext().getPackageName(),
				R.layout.notification_download_progress);
		mNotification.contentView = remoteView;
		mNotification.contentView.setImageViewResource(R.id.status_icon, R.drawable.icon);
		mNotification.contentView.setTextViewText(R.id.status_text, title);
		mNotification.contentView.setProgressBar(R.id.status_progress, 100, 0, false);

		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
	}

	/**
	 * Sets the new percentage on the existing RemoteViews and re-posts under the same id, which
	 * replaces the shown notification.
	 */
	private void updateNotification(int percent) {
		mNotification.contentView.setProgressBar(R.id.status_progress, 100, percent, false);
		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
	}

	private void removeNotification() {
		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(NOTIFICATION_ID);
	}
}
