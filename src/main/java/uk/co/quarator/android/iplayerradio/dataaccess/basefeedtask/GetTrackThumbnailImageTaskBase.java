/*
 * Sets up a bitmap task for TrackThumbnailImageFeed from a record id and a Resolution. Handling of
 * the loaded bitmap is left to subclasses through onBitmapLoaded.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask;

import android.graphics.Bitmap;

import uk.co.quarator.android.iplayerradio.dataaccess.feeds.TrackThumbnailImageFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.ModelFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Resolution;

public abstract class GetTrackThumbnailImageTaskBase extends GetBitmapTaskBase  {

    public GetTrackThumbnailImageTaskBase(String recordId, Resolution res) {
        super(TrackThumbnailImageFeed.class, getParams(recordId, res));
    }

    private static ModelFeed.Params getParams(String recordId, Resolution res) {
        TrackThumbnailImageFeed.Params p = new TrackThumbnailImageFeed.Params();
        p.res = res;
        p.recordId = recordId;
        return p;
    }

    /**
     * Declared abstract again so every concrete subclass must handle the bitmap itself.
     */
    @Override
    protected abstract void onBitmapLoaded(Bitmap bitmap);

    @Override
    protected boolean isValid() {
        return true;
    }
}
