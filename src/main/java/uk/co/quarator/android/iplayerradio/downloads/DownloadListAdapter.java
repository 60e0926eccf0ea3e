/*
 * Backs a list of download entries, each a stack of one or more downloads. A stack holding more
 * than one download is drawn as a series row whose click goes to the stack listener; any other
 * entry is drawn as an episode row whose checkbox reports its adapter position. Thumbnails come
 * from an in-memory BitmapCache keyed by media id. On a miss, a background task loads the image
 * asset from its file, fills the cache and fades the image in if the row still shows that
 * download. Both listeners must be set before rows are tapped, and setActionMode takes effect the
 * next time rows are drawn.
 */
package uk.co.quarator.android.iplayerradio.downloads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.uk.miraria.downloader.Download;
import co.uk.miraria.downloader.DownloadAsset;
import co.uk.miraria.downloader.metadata.Metadata;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.util.DurationFormatHelper;
import uk.co.quarator.android.iplayerradio.util.FadeInAnim;
import uk.co.quarator.android.iplayerradio.util.SizeFormatHelper;
import uk.co.quarator.android.iplayerradio.view.CheckableImageView;

public class DownloadListAdapter extends BaseAdapter {

    private static final String TAG = DownloadListAdapter.class.getSimpleName();
    /**
     * getViewTypeCount returns this, and both row type values (0 and 1) must stay below it because
     * ListView uses them as indexes into its recycled-view pools.
     */
    private static final int TYPE_COUNT = 2;
    private static final int DOWNLOAD_STACK = 0;
    private static final int DOWNLOAD = 1;

    private SimpleDateFormat mDownloadsDisplayFormat = new SimpleDateFormat("dd/MM/yyyy");

    private Context mContext;
    private boolean mInActionMode;
    private BitmapCache mBitmapCache;
    /**
     * Holds the caller's list as given by the constructor; updateDownloads swaps in a copy
     * instead.
     */
    private List<DownloadAgentUtils.IDownloadStack> mDownloads;

    /**
     * Tasks add themselves in onPreExecute and remove themselves in onPostExecute, both on the UI
     * thread, so stopAsyncTasks sees only loads that have not yet delivered.
     */
    private List<BackgroundBitmapRetrieval> mBitmapRetrievalTasks = new ArrayList<BackgroundBitmapRetrieval>(8);

    public interface OnDownloadStackClickedListener {
        void onStackClicked(DownloadAgentUtils.IDownloadStack downloads);
    }

    private CheckableImageView.OnCheckboxCheckedListener mOnCheckboxCheckChangedListener = null;
    private OnDownloadStackClickedListener mOnDownloadStackClickedListener = null;

    public DownloadListAdapter(Context context, List<DownloadAgentUtils.IDownloadStack> downloads) {
        mContext = context;
        mDownloads = downloads;
        mBitmapCache = new BitmapCache();
        // Action mode starts off, so stack rows start fully opaque and clickable.
        setActionMode(false);
    }


    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    // Stacks handle their own clicks, so only single downloads are enabled list items
    @Override
    public boolean isEnabled(int position) {
        // An entry of size 1 stays enabled, so the ListView's own item click fires for single
        // downloads.
        DownloadAgentUtils.IDownloadStack entry = getItem(position);
        if (entry.size() > 1) {
            return false;
        }
        return true;
    }

    public void setActionMode(boolean inActionMode) {
        mInActionMode = inActionMode;
    }
    
    public void updateDownloads(List<DownloadAgentUtils.IDownloadStack> downloads) {
        // A copy, so later changes the caller makes to its own list do not alter the adapter
        // without a notifyDataSetChanged.
        mDownloads = new ArrayList<DownloadAgentUtils.IDownloadStack>(downloads);
        notifyDataSetChanged();
    }
    
    public int getCount() {
        return mDownloads.size();
    }

    public DownloadAgentUtils.IDownloadStack getItem(int position) {
        return mDownloads.get(position);
    }

    public boolean hasStableIds() {
        return true;
    }

    public long getItemId(int position) {
        // The id is the hash of the primary download's audio asset URL, which keeps ids stable
        // across updateDownloads calls. Every primary download therefore needs an audio_file asset
        // with a URL, or this throws.
        return getItem(position).getPrimaryDownload().getAssetById(DownloadAssetKeys.audio_file.name()).getUrl().hashCode();
    }

    public int getItemViewType(int position) {
        DownloadAgentUtils.IDownloadStack entry = getItem(position);
        if (entry.size() > 1) {
            // Entries with more than one download use the stack layout (0); any other entry uses
            // the single-download layout (1).
            return DOWNLOAD_STACK;
        }
        return DOWNLOAD;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }
    
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DownloadAgentUtils.IDownloadStack entry = getItem(position);
        if (entry.size() > 1) {
            Download download = entry.getPrimaryDownload();
            // A recycled view is reused only if its tag is a stack holder; otherwise a fresh stack
            // row is inflated and its holder attached.
            if (convertView == null || !(convertView.getTag() instanceof DownloadStackViewHolder)) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.mydownloads_downloadstack_list_row, parent, false);
                DownloadStackViewHolder viewHolder = new DownloadStackViewHolder();
                viewHolder.seriesTitleView = (TextView) convertView.findViewById(R.id.downloads_list_row_series_title);
                viewHolder.numberOfEpisodesTitleView = (TextView) convertView.findViewById(R.id.downloads_list_row_number_of_episodes);
                viewHolder.thumbnailView = (ImageView) convertView.findViewById(R.id.downloads_list_row_image);
                viewHolder.mainContainer = (RelativeLayout) convertView.findViewById(R.id.main_container);
                convertView.setTag(viewHolder);
            }

            DownloadStackViewHolder viewHolder = (DownloadStackViewHolder) convertView.getTag();
            // The media id is recorded on the holder so a late image load can tell whether this
            // row has since been bound to another download.
            viewHolder.mediaId = download.getMediaId();
            Metadata metadata = download.getMetadata();

            viewHolder.seriesTitleView.setText(metadata.getString("podcast_title"));
            // For example, a stack of 3 downloads shows "(3)".
            viewHolder.numberOfEpisodesTitleView.setText("("+entry.size()+")");

            retrieveImage(viewHolder, download);

            // Reset first, because a recycled row may still be dimmed from an earlier bind in
            // action mode.
            viewHolder.mainContainer.setAlpha(1.0f);
            // In action mode, stack rows are dimmed to a quarter opacity and lose their click
            // handler, so only single downloads react.
            if (mInActionMode) {
                viewHolder.mainContainer.setAlpha(0.25f);
                convertView.setOnClickListener(null);
                convertView.setClickable(false);
            } else {
                convertView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The listener gets the stack this row was bound to, captured when the row
                        // was drawn.
                        mOnDownloadStackClickedListener.onStackClicked(entry);
                    }
                });
                convertView.setClickable(true);
            }
            
        } else {
            Download download = entry.getPrimaryDownload();
            Metadata metadata = download.getMetadata();
            if (convertView == null || !(convertView.getTag() instanceof DownloadViewHolder)) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.mydownloads_download_list_row, parent, false);
                DownloadViewHolder viewHolder = new DownloadViewHolder();
                viewHolder.seriesTitleView = (TextView) convertView.findViewById(R.id.downloads_list_row_series_title);
                viewHolder.episodeTitleView = (TextView) convertView.findViewById(R.id.downloads_list_row_episode);
                viewHolder.publishedDateView = (TextView) convertView.findViewById(R.id.downloads_list_row_published_date);
                viewHolder.durationView = (TextView) convertView.findViewById(R.id.downloads_list_row_duration);
                viewHolder.filesizeView = (TextView) convertView.findViewById(R.id.downloads_list_row_filesize);
                viewHolder.thumbnailView = (ImageView) convertView.findViewById(R.id.downloads_list_row_image);
                viewHolder.checkbox = convertView.findViewById(R.id.checkbox_layout);
                convertView.setTag(viewHolder);
            }

            final DownloadViewHolder viewHolder = (DownloadViewHolder) convertView.getTag();
            viewHolder.mediaId = download.getMediaId();
            viewHolder.seriesTitleView.setText(metadata.getString("podcast_title"));
            viewHolder.episodeTitleView.setText(metadata.getString("episode_title"));
            // Duration and file size are long metadata values formatted by the helpers. The
            // publish date is read as epoch milliseconds and formatted as day/month/year.
            viewHolder.durationView.setText(DurationFormatHelper.getFormattedDuration(mContext, metadata.getLong("episode_duration")));
            viewHolder.filesizeView.setText(SizeFormatHelper.getFormattedSize(metadata.getLong("episode_file_size")));
            viewHolder.publishedDateView.setText(mDownloadsDisplayFormat.format(new Date(metadata.getLong("episode_pub_date"))));
            // The handler is replaced on every bind, so a recycled row reports its current
            // position, not the one it was first drawn for.
            viewHolder.checkbox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    mOnCheckboxCheckChangedListener.onCheckChanged(position);
                }
            });

            retrieveImage(viewHolder, download);
        }

        return convertView;
    }

    private void retrieveImage(ViewHolder viewHolder, Download download) {
        Bitmap thumbnailBitmap = mBitmapCache.getBitmapFromMemCache(download.getMediaId());
        if (thumbnailBitmap != null) {
            viewHolder.thumbnailView.setVisibility(View.VISIBLE);
            viewHolder.thumbnailView.setImageBitmap(thumbnailBitmap);
        } else {
            // The thumbnail is hidden and its animation cleared so a recycled row neither shows
            // nor fades in the previous download's image while loading.
            viewHolder.thumbnailView.setVisibility(View.GONE);
            viewHolder.thumbnailView.clearAnimation();

            BackgroundBitmapRetrieval bitmapRetrieval = new BackgroundBitmapRetrieval(download);
            // The thread-pool executor lets several rows load at once instead of queuing on
            // AsyncTask's serial default. The holder is handed in as the task parameter.
            bitmapRetrieval.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, viewHolder);
        }
    }

    /**
     * Shared base for both row types, so retrieveImage and the background task work on either
     * holder.
     */
    private class ViewHolder {
        String mediaId;
        TextView seriesTitleView;
        ImageView thumbnailView;
    }

    private class DownloadViewHolder extends ViewHolder {
        TextView episodeTitleView;
        TextView durationView;
        TextView filesizeView;
        TextView publishedDateView;
        View checkbox;
    }

    private class DownloadStackViewHolder extends ViewHolder {
        TextView numberOfEpisodesTitleView;
        RelativeLayout mainContainer;
    }

    /**
     * cancel(true) may interrupt loads in progress. A cancelled task does not run onPostExecute,
     * so it will not touch any row afterwards.
     */
    public void stopAsyncTasks() {
        for (BackgroundBitmapRetrieval bitmapRetrieval : mBitmapRetrievalTasks) {
            bitmapRetrieval.cancel(true);
        }
    }

    public void setOnCheckboxCheckChangedListener(CheckableImageView.OnCheckboxCheckedListener listener) {
        mOnCheckboxCheckChangedListener = listener;
    }

    public void setOnDownloadStackClickedListener(OnDownloadStackClickedListener listener) {
        mOnDownloadStackClickedListener = listener;
    }

    private class BackgroundBitmapRetrieval extends AsyncTask<ViewHolder, Void, Bitmap> {

        private Download mDownload;
        /**
         * Set on the background thread in doInBackground and read back on the UI thread in
         * onPostExecute.
         */
        private ViewHolder v;

        public BackgroundBitmapRetrieval(Download download) {
            mDownload = download;
        }

        @Override
        protected Bitmap doInBackground(ViewHolder... params) {
            v = params[0];
            return getBitmap();
        }

        @Override
        protected void onPreExecute() {
            mBitmapRetrievalTasks.add(this);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            mBitmapRetrievalTasks.remove(this);

            // The image is applied only if the holder's media id is still this download's
            // (compared by reference). Otherwise the row was rebound while loading and keeps its
            // current state.
            if (result != null && v.mediaId == mDownload.getMediaId()) {
                v.thumbnailView.setVisibility(View.VISIBLE);
                v.thumbnailView.setImageBitmap(result);
                v.thumbnailView.startAnimation(new FadeInAnim());
            }
        }

        /**
         * Runs off the UI thread and returns null when the download has no image asset. A loaded
         * bitmap is cached under the media id, so the row's next bind hits the cache.
         */
        private Bitmap getBitmap() {
            Bitmap thumbnailBitmap = null;
            DownloadAsset assetById = mDownload.getAssetById(DownloadAssetKeys.image.name());
            if (assetById != null) {
                thumbnailBitmap = BitmapHelper.getThumbnailBitmapFromFile(assetById.getFile());
                mBitmapCache.putBitmapInMemCache(mDownload.getMediaId(), thumbnailBitmap);
            }
            return thumbnailBitmap;
        }
    }

}
