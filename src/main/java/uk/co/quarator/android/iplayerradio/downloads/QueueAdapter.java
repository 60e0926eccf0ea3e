/*
 * Supplies a ListView with one row per download and picks one of two layouts from each download's
 * state: a progress layout for active, paused or errored downloads, and a queued layout for the
 * rest. updateDownloads replaces the list and the storage flag and notifies the view, after which
 * getView reuses or builds a row through a typed view holder and fills it. Every row gets podcast
 * title, episode title and date; progress rows add size, time estimate or paused message, or a
 * failed state whose image retries on tap; queued rows add duration and size. Podcast images come
 * from an in-memory cache keyed by podcast id or are loaded in the background.
 */
package uk.co.quarator.android.iplayerradio.downloads;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.uk.miraria.downloader.Download;
import co.uk.miraria.downloader.dto.DownloadDTO;
import co.uk.miraria.downloader.error.DownloadError;
import co.uk.miraria.downloader.format.ProgressFormatter;
import co.uk.miraria.downloader.metadata.Metadata;
import co.uk.miraria.downloader.state.DownloadState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderTask;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetFeedModelTaskBase;
import uk.co.quarator.android.iplayerradio.downloads.model.BBCiPlayerRadioDownloadQueueWrapper;
import uk.co.quarator.android.iplayerradio.podcasts.PodcastImageLoader;
import uk.co.quarator.android.iplayerradio.util.DurationFormatHelper;
import uk.co.quarator.android.iplayerradio.util.FadeInAnim;
import uk.co.quarator.android.iplayerradio.util.SizeFormatHelper;

/**
 * A BaseAdapter for holding both Queued and Current downloads. Relies on
 * DownloadAgent Downloads.
 */
public class QueueAdapter extends BaseAdapter {

    // View types
    private static final int TYPE_DOWNLOADING = 0;
    private static final int TYPE_QUEUED = 1;
    /**
     * Must match the number of distinct values getItemViewType can return, because ListView keeps
     * a separate pool of recycled rows for each type.
     */
    private static final int TYPE_COUNT = 2;
    public static final String TAG = QueueAdapter.class.getCanonicalName();
    public static final int MAX_SIZE = 300;

    Context mContext;
    List<Download> mDownloads;

    // Bitmap Cache
    private BitmapCache mBitmapCache;
    /**
     * Text the progress formatter gives while no estimate exists yet; setupDownloadingView
     * compares against it so the "about" prefix is not added to it.
     */
    String mCalculatingString;
    ModelProviderBgTaskQueueHandler mTaskQueueHandler;

    /**
     * Gives two-digit day and month then a four-digit year, separated by slashes, for the
     * publication date on every row.
     */
    private SimpleDateFormat mDownloadsDisplayFormat = new SimpleDateFormat("dd/MM/yyyy");

    // Callbacks
    private OnRetryClickedListener mOnRetryClickedListener;
    private ChangeCheckboxListener mChangeCheckboxListener = null;

    /**
     * Handed to the queue helper when picking a paused message; stays true until the first
     * updateDownloads call.
     */
    private boolean mSufficientStorage = true;
    // BBCiPlayerRadioDownloadQueueWrapper
    private BBCiPlayerRadioDownloadQueueWrapper mDownloadQueueHelper;

    public QueueAdapter(Context context, ModelProviderBgTaskQueueHandler taskQueueHandler,
            BBCiPlayerRadioDownloadQueueWrapper downloadQueueHelper) {
        super();
        mContext = context;
        mTaskQueueHandler = taskQueueHandler;
        mBitmapCache = new BitmapCache();
        mDownloadQueueHelper = downloadQueueHelper;
        mCalculatingString = mContext.getString(R.string.downloads_progress_time_infinite);
    }

    /**
     * Keeps the caller's list by reference; notifyDataSetChanged makes the ListView ask again for
     * count, types and rows.
     */
    public void updateDownloads(List<Download> downloads, boolean sufficientStorage) {
        mDownloads = downloads;
        mSufficientStorage = sufficientStorage;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list reads as empty, so the adapter can be attached before the first update.
        return mDownloads != null ? mDownloads.size() : 0;
    }

    @Override
    public Download getItem(final int position) {
        // A position at or past the end yields null instead of throwing.
        return position < mDownloads.size() ? mDownloads.get(position) : null;
    }

    /**
     * Item ids are derived from each download's media id, so they stay stable.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Uses the hash code of the download's media id, or -1 if there is no item
     * at the given position.
     */
    @Override
    public long getItemId(int position) {
        // For a list of five downloads, position 5 returns -1 because getItem gives null there.
        return getItem(position) != null ? getItem(position).getMediaId().hashCode() : -1L;
    }

    /*
     * @return true If all items in this adapter are enabled. If the value returned by this method
     * changes over time, then the observable event
     * {@link DataSetObserver#onInvalidated() } must be issued and the view
     * will be reset.
     * By default, the list view uses this method to know whether
     * {@link ListAdapter#isEnabled(int)} should be queried. If it returns true, then no more calls
     * to
     * {@link ListAdapter#isEnabled(int)} will be made until the next call to {@link Adapter#notifyDataSetChanged() }
     * or {@link DataSetObserver#onInvalidated() }. When this method returns false, the list view
     * might run slightly slower since it needs to check which item is enabled or not each time this
     * is queried.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        Download d = mDownloads.get(position);
        // Example: a STOPPED download with 0 bytes received fails every check and gets the queued
        // layout, while the same download with bytes received counts as paused and gets the
        // progress layout.
        if (isDownloading(d) || isPausedDownload(d) || isRecoverableError(d) || isUnrecoverableError(d))
            return TYPE_DOWNLOADING;
        else
            return TYPE_QUEUED;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public View getView(int mediaId, View convertView, ViewGroup parent) {
        // The value named mediaId is the row position: it goes on to getItemViewType and the setup
        // methods, which index the list with it.
        int type = getItemViewType(mediaId);
        switch (type) {
            case TYPE_DOWNLOADING:
                DownloadingViewHolder vh1;
                // Checking the tag's class keeps a recycled row from the other layout from being
                // cast to the wrong holder; such a row is dropped and a new one inflated.
                if (convertView != null && convertView.getTag() instanceof DownloadingViewHolder) {
                    vh1 = (DownloadingViewHolder) convertView.getTag();
                } else {
                    vh1 = new DownloadingViewHolder();
                    convertView = buildDownloadingView(vh1, parent);
                    convertView.setTag(vh1);
                }
                // Runs for both new and recycled rows, so everything a previous download left on
                // the row is overwritten here.
                setupDownloadingView(vh1, mediaId);
                break;
            case TYPE_QUEUED:
            default:
                QueuedViewHolder vh2;
                if (convertView != null && convertView.getTag() instanceof QueuedViewHolder) {
                    vh2 = (QueuedViewHolder) convertView.getTag();
                } else {
                    vh2 = new QueuedViewHolder();
                    convertView = buildQueuedView(vh2, parent);
                    convertView.setTag(vh2);
                }
                setupQueuedView(vh2, mediaId);
        }
        return convertView;
    }

    /**
     * The spinner is hidden before the image shows; fadeIn is true only for newly loaded bitmaps,
     * so cached ones appear at once.
     */
    private void setImage(ImageView mDestImageView, Bitmap bitmap, ProgressBar spinner, boolean fadeIn) {
        spinner.setVisibility(View.GONE);
        mDestImageView.setImageBitmap(bitmap);
        if (fadeIn) mDestImageView.startAnimation(new FadeInAnim());
        mDestImageView.setVisibility(View.VISIBLE);
    }

    public View buildQueuedView(QueuedViewHolder vh, ViewGroup parent) {
        // attachToRoot is false so the parent supplies layout params but the ListView adds the row
        // itself.
        View convertView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.downloads_queue_item_queued, parent, false);

        vh.title = (TextView) convertView.findViewById(R.id.title);
        vh.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
        vh.pubDate = (TextView) convertView.findViewById(R.id.pubdate);
        vh.length = (TextView) convertView.findViewById(R.id.length);
        vh.size = (TextView) convertView.findViewById(R.id.size);
        vh.image = (ImageView) convertView.findViewById(R.id.image);
        vh.spinner = (ProgressBar) convertView.findViewById(R.id.spinner);
        vh.checkbox = convertView.findViewById(R.id.checkbox_layout);

        return convertView;
    }

    public View buildDownloadingView(DownloadingViewHolder vh, ViewGroup parent) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.downloads_queue_item_downloading, parent, false);
        vh.title = (TextView) convertView.findViewById(R.id.title);
        vh.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
        vh.pubDate = (TextView) convertView.findViewById(R.id.pubdate);
        vh.image = (ImageView) convertView.findViewById(R.id.image);
        vh.spinner = (ProgressBar) convertView.findViewById(R.id.spinner);
        vh.progress = (ProgressBar) convertView.findViewById(R.id.progress_bar);
        vh.progress_text = (TextView) convertView.findViewById(R.id.progress_text);
        vh.progress_estimate = (TextView) convertView.findViewById(R.id.progress_estimate);
        vh.progress_failed = (TextView) convertView.findViewById(R.id.progress_failed);
        vh.checkbox = convertView.findViewById(R.id.checkbox_layout);

        return convertView;
    }

    private void setupQueuedView(QueuedViewHolder vh, final int position) {
        final Download download = getItem(position);
        Metadata metadata = download.getMetadata();
        setupSharedViews(vh, metadata, position);

        Long length = metadata.getLong(MetaDataKeys.EPISODE_DURATION);
        Long size = metadata.getLong(MetaDataKeys.EPISODE_FILE_SIZE);

        String lengthString = DurationFormatHelper.getFormattedDuration(mContext, length);
        String sizeString = SizeFormatHelper.getFormattedSize(size);
        vh.length.setText(lengthString);
        vh.size.setText(sizeString);

        setupImage(vh, metadata);
    }

    /**
     * Shows the cached podcast image with the failed overlay on top, or the overlay alone if
     * nothing is cached; unlike setupImage it never starts a load. Tapping hides the image, shows
     * the spinner and passes the download to the retry listener.
     */
    public void setupFailedDownloadImage(DownloadingViewHolder vh, Metadata metadata, final Download download) {
        final DownloadingViewHolder vh1 = vh;
        final String podId = metadata.getString(MetaDataKeys.PODCAST_ID);

        Resources res = mContext.getResources();
        Drawable overlay = res.getDrawable(R.drawable.failed_download_overlay_selector);
        Drawable bitmap = null;
        Bitmap cachedBitmap = mBitmapCache.getBitmapFromMemCache(podId);

        final ImageView dest = vh1.image;
        final ProgressBar spinner = vh1.spinner;

        // First check whether the bitmap is in the cache
        if (cachedBitmap != null) {
            BitmapDrawable b = new BitmapDrawable(res, cachedBitmap);
            // LayerDrawable draws its layers in array order, so the overlay is painted above the
            // artwork.
            bitmap = new LayerDrawable(new Drawable[] { b, overlay });
        } else {
            bitmap = overlay;
        }
        dest.setImageDrawable(bitmap);
        dest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap changes nothing and the image stays visible.
                if (mOnRetryClickedListener != null) {
                    spinner.setVisibility(View.VISIBLE);
                    dest.setVisibility(View.INVISIBLE);
                    mOnRetryClickedListener.onRetryClicked(download);
                }
            }
        });
        // Replaces the downloading tint that the other branch sets, since a recycled row may still
        // carry it.
        dest.setColorFilter(mContext.getResources().getColor(R.color.transparent));
        dest.setVisibility(View.VISIBLE);
        spinner.setVisibility(View.GONE);
    }

    private void setupDownloadingView(DownloadingViewHolder vh, final int position) {
        Download download = getItem(position);
        Metadata metadata = download.getMetadata();

        setupSharedViews(vh, metadata, position);

        // A failed download hides all three progress views and shows only the failure text and
        // retry image.
        if (DownloadAgentUtils.isFailedDownload(download)) {
            vh.progress_failed.setText(R.string.failed_download);
            setupFailedDownloadImage(vh, metadata, download);
            vh.progress_text.setVisibility(View.GONE);
            vh.progress_estimate.setVisibility(View.GONE);
            vh.progress.setVisibility(View.GONE);
            vh.progress_failed.setVisibility(View.VISIBLE);
        } else {
            String timeLeft = "";
            String sizeText = "";
            // Long.MIN_VALUE marks an unknown total size
            if (download.getTotalBytes() != Long.MIN_VALUE) {
                String current = SizeFormatHelper.getFormattedSize(download.getCurrentBytes(),
                        download.getTotalBytes(),
                        false);
                String total = SizeFormatHelper.getFormattedSize(download.getTotalBytes());
                sizeText = current + " / " + total;
                // The cast needs every download reaching here to be a DownloadDTO, or it throws
                // ClassCastException.
                timeLeft = ProgressFormatter.formatTimeLeft(mContext.getResources(), (DownloadDTO) download);
                // Only a real estimate gets the "about" prefix; null, empty or the calculating
                // text is shown as it is.
                if (timeLeft != null && !timeLeft.isEmpty() && !timeLeft.equals(mCalculatingString))
                    timeLeft = mContext.getString(R.string.downloads_time_estimate_about) + " " + timeLeft;
            }

            // Any row that is not downloading here gets the paused progress drawable and the
            // message the queue helper chooses instead of a time estimate.
            if (isDownloading(download)) {
                vh.progress.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progress_horizontal));
                vh.progress_estimate.setText(timeLeft);
            } else {
                vh.progress.setProgressDrawable(mContext.getResources().getDrawable(
                        R.drawable.progress_horizontal_paused));
                vh.progress_estimate.setText(getPausedMessage(download));
            }

            vh.progress_text.setText(sizeText);
            vh.progress.setProgress(DownloadAgentUtils.getDownloadProgress(download));
            vh.progress_text.setVisibility(View.VISIBLE);
            vh.progress_estimate.setVisibility(View.VISIBLE);
            vh.progress.setVisibility(View.VISIBLE);
            vh.progress_failed.setVisibility(View.GONE);
            // The tint is set before setupImage so it applies whether the image comes from the
            // cache or from a later load.
            vh.image.setColorFilter(mContext.getResources().getColor(R.color.downloads_downloading_tint));
            setupImage(vh, metadata);
        }
    }

    /**
     * The listener captures position and is replaced on every bind, so a recycled row reports the
     * position it now shows.
     */
    private void setupSharedViews(final ViewHolder vh, Metadata metadata, final int position) {
        String podTitle = metadata.getString(MetaDataKeys.PODCAST_TITLE);
        vh.title.setText(podTitle);
        String epTitle = metadata.getString(MetaDataKeys.EPISODE_TITLE);
        vh.subtitle.setText(epTitle);
        long pubDateEpoch = metadata.getLong(MetaDataKeys.EPISODE_PUB_DATE);
        // The stored value is taken as epoch milliseconds, as java.util.Date expects.
        vh.pubDate.setText(mDownloadsDisplayFormat.format(new Date(pubDateEpoch)));

        vh.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mChangeCheckboxListener.onCheckChanged(position);
            }
        });
    }

    /**
     * Set the podcast image on this view, from the cache or by loading it
     */
    private void setupImage(ViewHolder vh, Metadata metadata) {
        final String podId = metadata.getString(MetaDataKeys.PODCAST_ID);
        final String podImageUrlString = metadata.getString(MetaDataKeys.PODCAST_IMAGE_URL_STRING);

        final ViewHolder vh1 = vh;
        final ProgressBar spinnerView = vh1.spinner;
        final ImageView imageView = vh1.image;

        // On a cache hit the tag is still set, so a load started earlier for another podcast on
        // this row fails its validity check.
        Bitmap cachedBitmap = mBitmapCache.getBitmapFromMemCache(podId);

        if (cachedBitmap != null) {
            vh1.image.setTag(podId);
            setImage(vh1.image, cachedBitmap, vh1.spinner, false);
        } else if (!podId.equals(vh1.image.getTag())) {
            // Not cached and not yet loading for this view: show the spinner and load the image
            vh1.image.clearAnimation();
            // Reached only on a cache miss where the tag differs from podId; a matching tag means
            // a load for this row is already under way, so none is started twice.
            vh1.image.setVisibility(View.GONE);
            vh1.spinner.setVisibility(View.VISIBLE);
            // The tag is set before start so the validity checker can compare against it;
            // rebinding the row to another podcast changes the tag and invalidates this load.
            vh1.image.setTag(podId);
            PodcastImageLoader epl = new PodcastImageLoader(podId, podImageUrlString, mContext);
            epl.setTaskHandler(mTaskQueueHandler);

            epl.setBitmapLoadedListener(new GetFeedModelTaskBase.OnModelLoadedListener<Bitmap>() {
                @Override
                public void onModelLoaded(Bitmap model) {
                    // A null bitmap is neither cached nor shown, so the spinner stays visible.
                    if (model != null) {
                        mBitmapCache.putBitmapInMemCache(podId, model);
                        setImage(imageView, model, spinnerView,
                                true);
                    }
                }
            });

            // Declare validity checker so that we can count on our target view
            // remaining unchanged when the task completes
            epl.setValidityChecker(new ModelProviderTask.ValidityChecker() {
                @Override
                public boolean isValid() {
                    // Checked when the task completes, so a bitmap meant for a row that has since
                    // been reused is not put into it.
                    return podId.equals(imageView.getTag());
                }
            });
            epl.start();
        }
    }

    /**
     * Set the listener for retry clicks on failed downloads
     * 
     * @param listener The new listener
     */
    public void setOnRetryClickedListener(OnRetryClickedListener listener) {
        this.mOnRetryClickedListener = listener;
    }

    public void setChangeCheckboxListener(ChangeCheckboxListener listener) {
        this.mChangeCheckboxListener = listener;
    }

    public interface OnRetryClickedListener {
        void onRetryClicked(Download m);
    }

    public interface ChangeCheckboxListener {
        void onCheckChanged(int position);
    }

    static class ViewHolder {
        TextView title;
        TextView subtitle;
        TextView pubDate;
        ImageView image;
        ProgressBar spinner;
        View checkbox;
    }

    static class QueuedViewHolder extends ViewHolder {
        TextView length;
        TextView size;
    }

    static class DownloadingViewHolder extends ViewHolder {
        ProgressBar progress;
        TextView progress_estimate;
        TextView progress_text;
        TextView progress_failed;
    }


    /*
     * State-checking utility methods
     */
    private boolean isDownloading(Download download) {
        return (download.getState() == DownloadState.STARTED || download.getState() == DownloadState.START_PENDING);
    }

    private boolean isPausedDownload(Download download) {
        // A stopped download with no bytes received is not treated as paused.
        boolean state = download.getState() == DownloadState.STOPPED || download.getState() == DownloadState.STOP_PENDING;
        return state
                ? download.getCurrentBytes() > 0
                : false;
    }

    private boolean isRecoverableError(Download download) {
        return download.getState() == DownloadState.ERROR && download.getError().getSeverity() == DownloadError.Severity.RECOVERABLE;
    }

    private boolean isUnrecoverableError(Download download) {
        // Any severity other than RECOVERABLE lands here, so every ERROR download is caught by
        // exactly one of the two error checks.
        return download.getState() == DownloadState.ERROR && download.getError().getSeverity() != DownloadError.Severity.RECOVERABLE;
    }

    private String getPausedMessage(Download download) {
        // The storage flag from the last updateDownloads lets the helper choose a different
        // message when storage is short.
        String msg = mDownloadQueueHelper.getPausedMessage(download, mSufficientStorage);
        return msg;
    }
}
