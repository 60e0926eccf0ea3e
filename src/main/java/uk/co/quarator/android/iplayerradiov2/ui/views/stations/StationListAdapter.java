/*
 * Adapter over a list of page types: STATION entries show the bitmap a BitmapSource supplies for
 * that position, and every other entry shows a fixed placeholder drawable. Items and ids are
 * simply the position, and with one view type any recycled view is an ImageView built here, so
 * each path casts it and resets its image before reuse.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.stations;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.ui.common.PageType;

public final class StationListAdapter extends BaseAdapter {
    private static final String TAG = "uk.co.quarator.android.iplayerradiov2.ui.views.stations.d";
    private final List<PageType> items;
    private final int placeholderResId;
    private BitmapSource bitmapSource;


    public StationListAdapter(final List<PageType> items, final BitmapSource bitmapSource, final int placeholderResId) {
        this.items = items;
        this.bitmapSource = bitmapSource;
        this.placeholderResId = placeholderResId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(final int position) {
        // Returns the position itself, boxed, rather than a model object.
        return position;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        // Ids equal positions, so they stay stable only while the items list keeps its order.
        return true;
    }

    @Override
    public int getViewTypeCount() {
        // Both page kinds share a single view type, which is why each builder accepts a view
        // recycled from the other.
        return 1;
    }

    @Override
    public View getView(final int position, final View recycled, final ViewGroup parent) {
        if (items.get(position) == PageType.STATION) {
            return createStationView(position, recycled, parent);
        } else {
            return createPlaceholderView(recycled, parent);
        }
    }

    private View createPlaceholderView(final View recycled, final ViewGroup parent) {
        final ImageView view = (ImageView)recycled;
        final ImageView imgView = (view == null) ? new ImageView(parent.getContext()) : view;
        imgView.setImageResource(placeholderResId);
        return imgView;
    }

    private View createStationView(final int position, final View recycled, final ViewGroup parent) {
        final BitmapHolder image = getProgrammeImage(position);
        // Yields null, not a view, when the source has no image for this position.
        return (image != null) ? createImageView(recycled, parent, image.getBitmap()) : null;
    }

    private BitmapHolder getProgrammeImage(final int position) {
        return bitmapSource.getImage(position);
    }

    private View createImageView(final View recycled, final ViewGroup parent, final Bitmap bitmap) {
        final ImageView view = (ImageView)recycled;
        final ImageView imgView = (view == null) ? new ImageView(parent.getContext()) : view;
        imgView.setImageBitmap(bitmap);
        return imgView;
    }

    public interface BitmapSource {
        public BitmapHolder getImage(int index);
    }
}
