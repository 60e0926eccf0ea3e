/*
 * Builds and posts Android notifications for downloads in three kinds. Progress uses one untagged
 * notification with id 2. Errors are tagged "error" and keyed by the media id hash. Completion is
 * tagged "downloaded", keyed by the audio URL hash, and opens the episode page with a play action
 * for PlayerService. Each PendingIntent gets its own request code and data URI so different
 * downloads' intents are not merged, and FLAG_CANCEL_CURRENT makes the newest extras win. Error
 * notifications pass through ErrorNotificationHelper, which drops an exact repeat of the last one
 * until dismissErrorNotifications clears it. The dismiss methods rebuild the same tag and id as
 * the matching show methods.
 */
package uk.co.quarator.android.iplayerradio.downloads;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import co.uk.miraria.downloader.Download;
import co.uk.miraria.downloader.DownloadAsset;
import co.uk.miraria.downloader.dto.DownloadDTO;
import co.uk.miraria.downloader.error.DownloadError;
import co.uk.miraria.downloader.format.ProgressFormatter;
import co.uk.miraria.downloader.helper.DownloadAdapterHelper;
import co.uk.miraria.downloader.metadata.Metadata;

import java.io.File;
import java.util.HashMap;
import java.util.Random;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.downloads.model.BBCiPlayerRadioDownloadQueueWrapper;
import uk.co.quarator.android.iplayerradio.nativeplayerhls.PlayerService;
import uk.co.quarator.android.iplayerradio.podcasts.DownloadedPodcastPlayable;
import uk.co.quarator.android.iplayerradio.podcasts.EpisodeActivity;
import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradio.util.SizeFormatHelper;

public class DownloadNotificationController {

    private static final String TAG = DownloadNotificationController.class.getName();

    private Context mContext;
    private NotificationManager mNotificationManager;
    private BBCiPlayerRadioDownloadQueueWrapper mDownloadQueueHelper;
    private ErrorNotificationHelper mErrorNotificationHelper;
    /**
     * One builder is reused for every progress update, so each showDownloading call rebuilds the
     * same notification with fresh values.
     */
    private NotificationCompat.Builder mDownloadingNotificationBuilder;

    /**
     * These fields hold only the most recently built intents; each queue or completion
     * notification overwrites them, and the getters return whatever was built last.
     */
    private Intent mQueueIntent;
    private Intent mPlayIntent;

    public DownloadNotificationController(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mDownloadQueueHelper = new BBCiPlayerRadioDownloadQueueWrapper(context);
        mErrorNotificationHelper = new ErrorNotificationHelper(context);
        mDownloadingNotificationBuilder = new NotificationCompat.Builder(context);
    }

    /**
     * This form sets no queue wrapper and no progress builder. showDownloading and paused-state
     * error reasons therefore need the other constructor.
     */
    public DownloadNotificationController(Context context, NotificationManager notificationManager) {
        mContext = context;
        mNotificationManager = notificationManager;
        mErrorNotificationHelper = new ErrorNotificationHelper(context);
    }

    public void showDownloading(Download download) {
        Notification notification = createNotification(download, mDownloadingNotificationBuilder);
        // A fixed id with no tag means only one progress notification exists, and each call
        // replaces it. dismissDownloadingNotification cancels the same id.
        mNotificationManager.notify(2, notification);
    }

    private Notification createNotification(Download download, NotificationCompat.Builder builder) {
        int iconProgress = R.drawable.stat_sys_download;
        // Progress is treated as a percentage against a maximum of 100, shown as a determinate
        // bar.
        int progress = DownloadAgentUtils.getDownloadProgress(download);
        String title = getTitle(download);
        PendingIntent downloadsPendingIntent = createDownloadQueueIntent(download);
        String currentToTotalBytesText = getDownloadedSize(download);
        String downloadTimeLeftText = getDownloadTimeLeft(download);
        Notification notification = builder
                .setOngoing(true)
                .setTicker(title)
                .setContentTitle(title)
                .setSmallIcon(iconProgress)
                .setProgress(100, progress, false)
                .setContentText(downloadTimeLeftText)
                .setContentIntent(downloadsPendingIntent)
                .setContentInfo(currentToTotalBytesText)
                .build();

        return notification;
    }

    public String getDownloadedSize(Download download) {
        // The current bytes are formatted through the three-argument overload with the total
        // passed in, then "/" and the formatted total.
        return SizeFormatHelper.getFormattedSize(download.getCurrentBytes(), download.getTotalBytes(), false) + "/" + SizeFormatHelper.getFormattedSize(download.getTotalBytes());
    }

    public String getDownloadTimeLeft(Download download) {
        // Requires the download to be a DownloadDTO at runtime, or the cast throws
        // ClassCastException.
        return ProgressFormatter.formatTimeLeft(mContext.getResources(), (DownloadDTO) download);
    }

    public void showError(Download download, boolean sufficientStorage) {
        showError(download, sufficientStorage, new NotificationCompat.Builder(mContext));
    }

    public void showError(Download download, boolean sufficientStorage, NotificationCompat.Builder builder) {
        String title = download.getMetadata().getString("episode_title");
        String text = getErrorReason(download, sufficientStorage);
        // Text and info come from the same call, so both carry the same reason, and both feed the
        // duplicate check.
        String info = getErrorReason(download, sufficientStorage);

        if (mErrorNotificationHelper.isSameAsLastShownErrorInfo(title, text, info)) {
            Log.d(TAG, "Do not display Error as is same as previous");
        } else {
            mErrorNotificationHelper.setLastShownErrorInfo(title, text, info);

            // Keyed by the media id hash under the "error" tag, so a new error for the same
            // download replaces the old one, and dismissErrorNotifications can find it.
            int notificationId = getErrorId(download).hashCode();
            PendingIntent downloadsPendingIntent = createDownloadQueueIntent(download);

            builder
                    .setOngoing(false)
                    .setTicker(text)
                    .setContentTitle(title)
                    .setSmallIcon(R.drawable.stat_sys_warning)
                    .setContentIntent(downloadsPendingIntent)
                    .setContentText(info)
                    .setContentInfo("")
                    .setAutoCancel(true);
            mNotificationManager.notify("error", notificationId, builder.build());
        }
    }

    private String getErrorId(Download download) {
        return download.getMediaId();
    }

    public void showDownloaded(Download download) {
        showDownloaded(download, new NotificationCompat.Builder(mContext));
    }

    public void showDownloaded(Download download, NotificationCompat.Builder builder) {
        String title = getTitle(download);
        DownloadAsset audioAsset = download.getAssetById(DownloadAssetKeys.audio_file.name());
        DownloadAsset imageAsset = download.getAssetById(DownloadAssetKeys.image.name());
        // The audio asset is required here; the image asset is optional.
        File audioFile = new File(audioAsset.getFile());
        String audioAssetUrl = audioAsset.getUrl();
        // A download without an image asset gets no thumbnail and no image file.
        String imageFile = imageAsset != null ? imageAsset.getFile() : null;
        // A new empty map is passed each call, so the thumbnail lookup shares no cache between
        // notifications.
        Bitmap thumbnail = imageAsset != null ? DownloadAdapterHelper.getDownloadThumbnail(imageAsset.getAssetId(), imageFile, new HashMap<String, Bitmap>()) : null;
        Bitmap largeIcon = createLargeIconBitmap(thumbnail);
        Intent podcastEpisodePageIntent = new Intent(mContext, EpisodeActivity.class);
        // The audio URL hash is the notification id, the request code of both pending intents, and
        // the suffix of both data URIs. dismissDownloadedNotification derives the same value.
        int notificationId = audioAssetUrl.hashCode();
        PendingIntent podcastEpisodePagePendingIntent = createPodcastEpisodePagePendingIntent(download, notificationId, podcastEpisodePageIntent);

        String datasource = Uri.fromFile(audioFile).toString();
        String seriesTitle = download.getMetadata().getString("podcast_title");
        String episodeTitle = title;
        DownloadedPodcastPlayable datasourceParcel = new DownloadedPodcastPlayable(datasource, imageFile, audioAssetUrl, seriesTitle, episodeTitle);
        mPlayIntent = new Intent(mContext, PlayerService.class);
        mPlayIntent.setAction("play");
        mPlayIntent.putExtra("play_datasource", datasourceParcel);
        mPlayIntent.putExtra("play_notification_intent", podcastEpisodePageIntent);
        // A per-download data URI makes Intent.filterEquals treat play intents for different
        // downloads as distinct, so one PendingIntent never overwrites another.
        mPlayIntent.setData(Uri.parse("downloadedPlayIntent" + notificationId));
        // FLAG_CANCEL_CURRENT drops any earlier matching PendingIntent, so the play action carries
        // this call's playable extras.
        PendingIntent playPendingIntent = PendingIntent.getService(mContext, notificationId, mPlayIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        builder.setOngoing(false)
                .setTicker(mContext.getString(R.string.download_complete_ticker_text))
                .setContentTitle(title)
                .setContentText(mContext.getString(R.string.download_complete_notification_text))
                .setContentIntent(podcastEpisodePagePendingIntent)
                .setSmallIcon(R.drawable.ic_stat_download_complete)
                .setLargeIcon(largeIcon)
                .setAutoCancel(true)
                .addAction(R.drawable.ic_play, mContext.getString(R.string.play), playPendingIntent);

        mNotificationManager.notify("downloaded", notificationId, builder.build());
    }

    private PendingIntent createPodcastEpisodePagePendingIntent(Download download, int notificationId, Intent podcastEpisodePageIntent) {
        Metadata metadata = download.getMetadata();
        podcastEpisodePageIntent.putExtra("podcast_rss_url", metadata.getString("podcast_rss_url"));
        // The episode page receives the media id as its podcast id.
        podcastEpisodePageIntent.putExtra("podcast_id", getErrorId(download));
        podcastEpisodePageIntent.putExtra("podcast_episode_title", metadata.getString("episode_title"));
        podcastEpisodePageIntent.putExtra("podcast_episode_link", metadata.getString("episode_url"));
        podcastEpisodePageIntent.putExtra("podcast_station_id", metadata.getString("podcast_station_id"));
        podcastEpisodePageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        podcastEpisodePageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The data URI and request code keep each episode page intent separate from those for
        // other downloads.
        podcastEpisodePageIntent.setData(Uri.parse("podcastEpisodePageIntent" + notificationId));
        PendingIntent podcastEpisodePagePendingIntent = PendingIntent.getActivity(mContext, notificationId, podcastEpisodePageIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        return podcastEpisodePagePendingIntent;
    }

    private PendingIntent createDownloadQueueIntent(Download download) {
        int uniqueId = createUniqueIdFromDownload(download);
        // The "tab" extra carries the string resource id of the queue tab label, not the label
        // text.
        mQueueIntent = new Intent(mContext, DownloadTabPagerActivity.class);
        mQueueIntent.putExtra("tab", R.string.downloads_queue);
        mQueueIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mQueueIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The URI is built from the same id as the request code; for example, id 42 gives
        // "downloadQueueIntent42".
        mQueueIntent.setData(Uri.parse("downloadQueueIntent" + uniqueId));
        PendingIntent downloadsPendingIntent = PendingIntent.getActivity(mContext, uniqueId, mQueueIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        return downloadsPendingIntent;
    }

    /**
     * Generate a unique id value from a Download or randomly if the Downloads attributes are not set
     */
    private int createUniqueIdFromDownload(Download download) {
        // The id is taken, in order, from the audio URL hash, the image URL hash, then a non-empty
        // media id's hash. A null download, or one with none of these, gets a random id that no
        // later call will reproduce.
        if (download != null) {
            DownloadAsset audioAsset = download.getAssetById(DownloadAssetKeys.audio_file.name());
            if (audioAsset != null && audioAsset.getUrl() != null) {
                return audioAsset.getUrl().hashCode();
            }
            DownloadAsset imageAsset = download.getAssetById(DownloadAssetKeys.image.name());
            if (imageAsset != null && imageAsset.getUrl() != null) {
                return imageAsset.getUrl().hashCode();
            }
            String mediaId = download.getMediaId();
            if (mediaId != null && mediaId.length() > 0) {
                return mediaId.hashCode();
            }
        }
        return new Random().nextInt();
    }

    public String getErrorReason(Download download, boolean sufficientStorage) {
        String errorReason = mContext.getString(R.string.download_failed);

        // The generic "download failed" text is kept for every state not listed below.
        switch (download.getState()) {
            case STOPPED:
            case STOP_PENDING:
                // For stopped or stopping downloads, the queue wrapper builds the paused message,
                // taking storage space into account.
                errorReason = mDownloadQueueHelper.getPausedMessage(download, sufficientStorage);
                break;
            case ERROR:
                DownloadError error = download.getError();
                DownloadError.Severity errorSeverity = error.getSeverity();
                // In the error state, a recoverable error asks the user to retry, and any other
                // severity reports failure.
                if (errorSeverity == DownloadError.Severity.RECOVERABLE) {
                    errorReason = mContext.getString(R.string.downloads_state_error_retry);
                } else {
                    errorReason = mContext.getString(R.string.download_failed);
                }
                break;
            default:
        }
        return errorReason;
    }

    public void dismissDownloadingNotification() {
        mNotificationManager.cancel(2);
    }

    public void dismissDownloadedNotification(Download download) {
        DownloadAsset audioAsset = download.getAssetById(DownloadAssetKeys.audio_file.name());
        // The same audio URL hash as in showDownloaded, so the matching "downloaded" notification
        // is cancelled.
        String assetId = audioAsset.getUrl();
        int notificationId = assetId.hashCode();
        dismissDownloadedNotification(notificationId);
    }

    /**
     * The string must be the audio asset URL for the hash to match the id used by showDownloaded.
     */
    public void dismissDownloadedNotification(String assetId) {
        int notificationId = assetId.hashCode();
        dismissDownloadedNotification(notificationId);
    }

    private void dismissDownloadedNotification(int notificationId) {
        mNotificationManager.cancel("downloaded", notificationId);
    }

    public void dismissErrorNotifications(Download download) {
        mNotificationManager.cancel("error", getErrorId(download).hashCode());
        // Clearing the remembered error lets the same error be shown again later.
        mErrorNotificationHelper.clearLastShownErrorInfo();
    }

    private String getTitle(Download download) {
        return download.getMetadata().getString("episode_title");
    }

    public Intent getPlayIntent() {
        return mPlayIntent;
    }

    public Intent getQueuePendingIntent() {
        return mQueueIntent;
    }

    private Bitmap createLargeIconBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Resources resources = mContext.getResources();
        // The target size is the platform's large notification icon size for this device.
        int imgWidth = resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
        int imgHeight = resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        int scaleRegionX = 0;
        int scaleRegionY = 0;
        int scaleRegionWidth = 0;
        int scaleRegionHeight = 0;

        // Crop the centre square of the bitmap before scaling it to the icon size
        if (bmpWidth > bmpHeight) {
            // Example: a 400x300 bitmap gives x = (400-300)/2 = 50, y = 0 and a 300x300 square
            // from the middle.
            scaleRegionX = (bmpWidth - bmpHeight) / 2;
            scaleRegionY = 0;
            scaleRegionWidth = bmpHeight;
            scaleRegionHeight = bmpHeight;
        } else if (bmpWidth < bmpHeight) {
            scaleRegionX = 0;
            scaleRegionY = (bmpHeight - bmpWidth) / 2;
            scaleRegionWidth = bmpWidth;
            scaleRegionHeight = bmpWidth;
        } else {
            scaleRegionX = 0;
            scaleRegionY = 0;
            scaleRegionWidth = bitmap.getWidth();
            scaleRegionHeight = bitmap.getHeight();
        }

        Matrix matrix = new Matrix();
        // The square region is scaled separately in each direction to the icon size, so a
        // non-square icon size stretches the crop.
        float scaleX = (float) imgWidth / (float) scaleRegionWidth;
        float scaleY = (float) imgHeight / (float) scaleRegionHeight;
        matrix.postScale(scaleX, scaleY);

        // Filtering is on, so the scaled icon is smoothed rather than nearest-neighbour sampled.
        Bitmap result = Bitmap.createBitmap(bitmap, scaleRegionX, scaleRegionY, scaleRegionWidth, scaleRegionHeight, matrix, true);
        // The source bitmap is recycled after use unless it was returned as the result, so
        // callers must not use it again.
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }
}
