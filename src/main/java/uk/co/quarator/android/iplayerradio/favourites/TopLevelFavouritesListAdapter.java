/*
 * Supplies the favourites rows to a ListView. Every row is inflated from one layout and holds its
 * views and the image URL it last requested in a metadata object stored as the view's tag.
 * Thumbnails come from the image cache when present, and otherwise from a background task that
 * caches the result and fades the image in. Row ids are tlec id hash codes declared stable, and
 * the fragment matches selections against these ids. Checkbox taps are forwarded with the row
 * position to the listener set through setOnCheckboxCheckChangedListener.
 */
package uk.co.quarator.android.iplayerradio.favourites;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderTask;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetFavouritesThumbnailTaskHelper;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetFeedModelTaskBase;
import uk.co.quarator.android.iplayerradio.model.favourites.Favourite;
import uk.co.quarator.android.iplayerradio.util.ImageCache;
import uk.co.quarator.android.iplayerradio.view.CheckableImageView;

public class TopLevelFavouritesListAdapter extends BaseAdapter {

    /**
     * getItemViewType returns SINGLE_ROW_VIEW when a favourite has exactly one available episode
     * and MULTIPLE_ROW_VIEW otherwise, but getView builds the same row layout for both.
     */
    private static final int SINGLE_ROW_VIEW = 0;
    private static final int MULTIPLE_ROW_VIEW = 1;
    private static final int VIEW_TYPE_COUNT = 2;

    /**
     * Held by reference, so changes the fragment makes to this list show up after the next
     * notifyDataSetChanged.
     */
    private List<Favourite> mFavourites;

    /**
     * Used to get the layout inflater and passed to the thumbnail tasks.
     */
    private final Activity mActivity;
    private final ModelProviderBgTaskQueueHandler mBackgroundTaskQueueHandler;
    private ImageCache mImageCache = null;
    private CheckableImageView.OnCheckboxCheckedListener mOnCheckboxCheckChangedListener;

    public TopLevelFavouritesListAdapter(Activity activity, ModelProviderBgTaskQueueHandler backgroundTaskQueueHandler) {
        mActivity = activity;
        mBackgroundTaskQueueHandler = backgroundTaskQueueHandler;
    }

    @Override
    public boolean hasStableIds() {
        // Stable ids let the ListView report checked rows through getCheckedItemIds and keep them
        // across data changes.
        return true;
    }

    public void setImageCache(ImageCache imageCache) {
        mImageCache = imageCache;
    }

    @Override
    public int getCount() {
        return hasFavourites() ? mFavourites.size() : 0;
    }

    @Override
    public Favourite getItem(int position) {
        // A position at or beyond the list size, or a missing list, gives null instead of
        // throwing.
        return hasFavourites() && mFavourites.size() > position ? mFavourites.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        Favourite item = getItem(position);
        // The id is the tlec id's int hash code widened to long, so "a" gives 97; a missing item
        // or id gives -1.
        return item != null && item.getTlecId() != null ? item.getTlecId().hashCode() : -1;
    }

    @Override
    public int getItemViewType(int position) {
        Favourite fave = getItem(position);
        // The position must hold a favourite, because getAvailableEpisodes is called on the result
        // without a null check.
        return fave.getAvailableEpisodes() == 1 ? SINGLE_ROW_VIEW : MULTIPLE_ROW_VIEW;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    private boolean hasFavourites() {
        return mFavourites != null;
    }

    public void setOnCheckboxCheckChangedListener(CheckableImageView.OnCheckboxCheckedListener onCheckboxCheckedListener)
    {
        mOnCheckboxCheckChangedListener = onCheckboxCheckedListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Favourite fave = getItem(position);

        View v = getMultipleEpisodesView(fave, convertView, parent);
        // The cast holds because the tag is a MultipleEpisodesViewMetaData, a subclass of
        // ViewMetaData.
        ViewMetaData viewMetaData = (ViewMetaData) v.getTag();
        viewMetaData.checkbox = (CheckableImageView) v.findViewById(R.id.checkbox);
        // A new click listener is set on every bind, so the captured position always matches the
        // row's current position, even after the view has been reused for another row.
        viewMetaData.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnCheckboxCheckChangedListener.onCheckChanged(position);
            }
        });


        return v;
    }

    private View getMultipleEpisodesView(Favourite fave, View convertView, ViewGroup parent) {
        View rowView = convertView;
        MultipleEpisodesViewMetaData viewMetaData;
        // A fresh row is inflated and tagged once; a reused row brings its metadata and its last
        // image URL with it.
        if (rowView == null) {
            final LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.favourites_toplevel_list_row, parent, false);
            viewMetaData = createMultipleEpisodesViewMetaData(rowView);
            rowView.setTag(viewMetaData);
        } else {
            viewMetaData = (MultipleEpisodesViewMetaData) rowView.getTag();
        }

        // An image is requested when the row is not marked as loaded or when its URL changed. For
        // example, a reused row last showing URL X that is now bound to Y gets its imageUrl set to
        // Y before the request, which lets the validity check compare against Y. The favourite's
        // image URL must be non-null, since equals is called on it.
        boolean needsImage = !viewMetaData.imageLoaded;
        String imageUrl = fave.getImageUrl();
        if (!imageUrl.equals(viewMetaData.imageUrl)) {
            needsImage = true;
            viewMetaData.imageLoaded = false;
            viewMetaData.imageUrl = imageUrl;
        }

        // Hidden first so that a reused row does not keep the previous favourite's count when this
        // one has none.
        viewMetaData.episodeCountTextView.setVisibility(View.GONE);
        viewMetaData.tlecTitle.setText(fave.getTlecTitle());

        if (fave.hasAvailableEpisodeCount()) {
            int episodeCount = fave.getAvailableEpisodes();
            // An episode count of 5 is shown as "(5)".
            String episodeCountText = "(" + episodeCount + ")";
            viewMetaData.episodeCountTextView.setVisibility(View.VISIBLE);
            viewMetaData.episodeCountTextView.setText(episodeCountText);
        }
        viewMetaData.imageView.setContentDescription(fave.getTlecTitle());

        if (needsImage) {
            requestImageForMultiEpisodeRow(rowView, imageUrl);
        }
        return rowView;
    }

    private MultipleEpisodesViewMetaData createMultipleEpisodesViewMetaData(View rowView) {
        MultipleEpisodesViewMetaData viewMetaData = new MultipleEpisodesViewMetaData();
        viewMetaData.tlecTitle = (TextView) rowView.findViewById(R.id.tlec_title);
        viewMetaData.episodeCountTextView = (TextView) rowView.findViewById(R.id.episode_count);
        viewMetaData.imageView = (ImageView) rowView.findViewById(R.id.image);
        return viewMetaData;
    }

    private void requestImageForMultiEpisodeRow(final View rowView, final String imageUrl) {
        Bitmap bitmap = getCachedBitmap(imageUrl);
        // A cache hit is shown at once with no fade. On a miss the image is made INVISIBLE, which
        // keeps its space, until the task delivers a bitmap.
        if (bitmap != null) {
            setRowBitmap(rowView, bitmap);
        } else {
            ViewMetaData metaData = (ViewMetaData) rowView.getTag();
            metaData.imageView.setVisibility(View.INVISIBLE);
            GetFavouritesThumbnailTaskHelper task = new GetFavouritesThumbnailTaskHelper(mActivity, imageUrl);
            task.setOnBitmapLoadedListener(new GetFeedModelTaskBase.OnModelLoadedListener<Bitmap>() {
                @Override
                public void onModelLoaded(Bitmap bitmap) {
                    onImageLoadedForRowView(bitmap, rowView);
                }
            });

            task.setValidityChecker(new ModelProviderTask.ValidityChecker() {
                @Override
                public boolean isValid() {
                    // Reports whether the row still wants this URL; once the row is rebound to
                    // another URL this returns false.
                    ViewMetaData metaData = (ViewMetaData) rowView.getTag();
                    return metaData.imageUrl.equals(imageUrl);
                }
            });

            task.setHandler(mBackgroundTaskQueueHandler);
            task.start();
        }
    }

    private void setRowBitmap(View rowView, Bitmap bitmap) {
        ViewMetaData metaData = (ViewMetaData) rowView.getTag();
        ImageView imageView = metaData.imageView;
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * The cache is keyed by image URL.
     */
    private Bitmap getCachedBitmap(String imageUrl) {
        // Without a cache every lookup misses, so images are always fetched.
        return hasImageCache() ? mImageCache.get(imageUrl) : null;
    }

    private boolean hasImageCache() {
        return mImageCache != null;
    }

    private void onImageLoadedForRowView(Bitmap bitmap, View rowView) {
        ViewMetaData metaData = (ViewMetaData) rowView.getTag();
        // The cache key is the row's URL at delivery time, read from its tag, not the URL captured
        // when the request was made.
        cacheBitmap(metaData.imageUrl, bitmap);
        setRowBitmapWithFadeIn(bitmap, metaData);

    }

    private void setRowBitmapWithFadeIn(Bitmap bitmap, ViewMetaData metaData) {
        ImageView imageView = metaData.imageView;
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(View.VISIBLE);
        // Starts from full transparency so that a freshly loaded image fades in to full opacity.
        imageView.setAlpha(0.0f);
        imageView.animate().alpha(1f).start();
    }

    private void cacheBitmap(String imageUrl, Bitmap bitmap) {
        if (hasImageCache()) {
            // With no cache set, the loaded bitmap is only shown and not kept.
            mImageCache.put(imageUrl, bitmap);
        }
    }

    public void setFavourites(List<Favourite> favourites)
    {
        mFavourites = favourites;
        // Notifies the ListView so the rows redraw with the new list.
        notifyDataSetChanged();
    }

    /**
     * Adds the title and episode-count views found in the row layout.
     */
    private class MultipleEpisodesViewMetaData extends ViewMetaData {
        public TextView tlecTitle;
        public TextView episodeCountTextView;
    }

    private class ViewMetaData {
        /**
         * The URL last requested for this row, compared with new favourites on rebind and by the
         * task's validity check.
         */
        public String imageUrl;
        public boolean imageLoaded;
        public ImageView imageView;
        public CheckableImageView checkbox;
    }
}
