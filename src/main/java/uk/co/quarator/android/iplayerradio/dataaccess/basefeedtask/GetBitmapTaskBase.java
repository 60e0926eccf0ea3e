/*
 * Narrows the generic feed task to feeds that produce a BitmapHolder, and unwraps the holder into
 * a Bitmap before passing it on. By default the result goes to the listener set with
 * setOnBitmapLoadedListener, unless a subclass overrides onBitmapLoaded.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask;

import android.graphics.Bitmap;

import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.ModelFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.util.BitmapHolder;

public abstract class GetBitmapTaskBase extends GetFeedModelTaskBase<BitmapHolder> {

    private OnModelLoadedListener<Bitmap> mOnBitmapLoadedListener;

    public GetBitmapTaskBase(Class<?> feedClass, ModelFeed.Params params) {
        super(feedClass, params);
    }

    @Override
    protected final void onModelLoaded(BitmapHolder bitmapHolder) {
        if (bitmapHolder != null) {
            Bitmap bitmap = bitmapHolder.getBitmap();
            onBitmapLoaded(bitmap);
        } else {
            onBitmapLoaded(null);
        }
    }

    public final void setOnBitmapLoadedListener(OnModelLoadedListener<Bitmap> onBitmapLoadedListener) {
        mOnBitmapLoadedListener = onBitmapLoadedListener;
    }

    // Can be subclassed - if you overrode this you won't need to setOnBitmapLoadedListener.
    protected void onBitmapLoaded(Bitmap bitmap) {
        if (mOnBitmapLoadedListener != null) {
            mOnBitmapLoadedListener.onModelLoaded(bitmap);
        }
    }
}
