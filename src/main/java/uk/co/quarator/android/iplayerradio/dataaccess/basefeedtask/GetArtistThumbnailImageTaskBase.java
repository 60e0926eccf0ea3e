/*
 * Loads an artist thumbnail bitmap from ArtistThumbnailImageFeed, using params that carry the
 * artist id and resolution and are built before the superclass constructor runs. Subclasses must
 * supply onBitmapLoaded, which receives the decoded bitmap or null.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask;

import android.graphics.Bitmap;

import uk.co.quarator.android.iplayerradio.dataaccess.feeds.ArtistThumbnailImageFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.ModelFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Resolution;

public abstract class GetArtistThumbnailImageTaskBase extends GetBitmapTaskBase {

    /**
     * Static so it can run inside the super(...) call. It returns the feed-specific params
     * subclass, typed as the base params the superclass stores.
     */
    private static ModelFeed.Params getParams(String artistId, Resolution res) {
        ArtistThumbnailImageFeed.Params params = new ArtistThumbnailImageFeed.Params();
        params.res = res;
        params.artistId = artistId;
        return params;
    }

    public GetArtistThumbnailImageTaskBase(String artistId, Resolution res) {
        super(ArtistThumbnailImageFeed.class, getParams(artistId, res));
    }

    @Override
    protected boolean isValid() {
        return true;
    }

    @Override
    protected abstract void onBitmapLoaded(Bitmap bitmap);
}
