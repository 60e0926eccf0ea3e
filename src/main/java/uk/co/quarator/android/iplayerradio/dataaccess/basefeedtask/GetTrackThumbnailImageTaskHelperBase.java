/*
 * Supplies the two thumbnail tasks that GetImageForConnectionHelperBase creates through its create
 * methods: a cache task fixed at high resolution and a network task at a resolution the caller
 * chooses. Both are the same inner task class bound to this helper. It sends each loaded bitmap to
 * onTestModelResourceLoaded and answers isValid from the helper's own isValid.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask;

import android.content.Context;
import android.graphics.Bitmap;

import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Resolution;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;

public abstract class GetTrackThumbnailImageTaskHelperBase extends GetImageForConnectionHelperBase {

    protected final String mRecordId;

    public GetTrackThumbnailImageTaskHelperBase(Context context, String recordId) {
        super(context);
        mRecordId = recordId;
    }

    /**
     * A non-static inner class, so each task keeps a reference to the helper that created it and
     * reports back to it.
     */
    private class GetTrackThumbnailImageTask extends GetTrackThumbnailImageTaskBase {
        protected GetTrackThumbnailImageTask(String recordId, Resolution res) {
            super(recordId, res);
        }

        @Override
        protected void onBitmapLoaded(Bitmap bitmap) {
            GetTrackThumbnailImageTaskHelperBase.this.onTestModelResourceLoaded(bitmap);
        }

        @Override
        protected boolean isValid() {
            return GetTrackThumbnailImageTaskHelperBase.this.isValid();
        }

        @Override
        protected Request prepareRequest() throws ModelProviderException {
            return super.prepareRequest();
        }
    }

    @Override
    protected GetBitmapTaskBase createCacheTask() {
        // The cache task always asks for Resolution.high, whatever resolution a network fetch
        // would use.
        return new GetTrackThumbnailImageTask(mRecordId, Resolution.high);
    }

    @Override
    protected GetBitmapTaskBase createNetworkTask(Resolution res) {
        return new GetTrackThumbnailImageTask(mRecordId, res);
    }

}
