/*
 * Adapts the cache-then-network image fetch of GetImageForConnectionHelperBase to the thumbnail of
 * one artist. Both factory methods build the same inner task type. That task forwards its loaded
 * bitmap straight to onTestModelResourceLoaded and takes its validity from the helper, so the
 * task's validity follows the helper's.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask;

import android.content.Context;
import android.graphics.Bitmap;

import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Resolution;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;

public abstract class GetArtistThumbnailImageTaskHelperBase extends GetImageForConnectionHelperBase {

    protected final String mArtistId;

    public GetArtistThumbnailImageTaskHelperBase(Context context, String artistId) {
        super(context);

        mArtistId = artistId;
    }

    @Override
    protected GetBitmapTaskBase createCacheTask() {
        // The cache attempt asks for high resolution, and start() then sets its storage hint to
        // off-network.
        return new GetArtistThumbnailImageTask(mArtistId, Resolution.high);
    }

    @Override
    protected GetBitmapTaskBase createNetworkTask(Resolution res) {
        return new GetArtistThumbnailImageTask(mArtistId, res);
    }

    private class GetArtistThumbnailImageTask extends GetArtistThumbnailImageTaskBase {

        protected GetArtistThumbnailImageTask(String artistId, Resolution res) {
            super(artistId, res);
        }

        @Override
        protected void onBitmapLoaded(Bitmap bitmap) {
            // Feeds the helper's fallback logic directly, so no listener needs to be set on this
            // task.
            onTestModelResourceLoaded(bitmap);
        }

        @Override
        protected boolean isValid() {
            return GetArtistThumbnailImageTaskHelperBase.this.isValid();
        }

        @Override
        protected Request prepareRequest() throws ModelProviderException {
            return super.prepareRequest();
        }

    }
}
