/*
 * Fetches a favourites thumbnail by image URL from FavouritesTlecThumbnailFeed, plugging into the
 * cache-then-network flow of GetImageForConnectionHelperBase. Both factory methods go through
 * createTask. It builds fresh params for the requested resolution and attaches a validity checker
 * that asks the helper, so each task's validity follows the helper's.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask;

import android.content.Context;

import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderTask;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.FavouritesTlecThumbnailFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Resolution;

public class GetFavouritesThumbnailTaskHelper extends GetImageForConnectionHelperBase {

    private String mImageUrl;

    private static FavouritesTlecThumbnailFeed.Params createParams(String imageUrl,
            Resolution res) {
        FavouritesTlecThumbnailFeed.Params params = new FavouritesTlecThumbnailFeed.Params();
        params.res = res;
        params.imageUrl = imageUrl;

        return params;
    }

    public GetFavouritesThumbnailTaskHelper(Context context, String imageUrl) {
        super(context);

        mImageUrl = imageUrl;
    }

    @Override
    protected GetBitmapTaskBase createCacheTask() {
        // The cache attempt uses high resolution, and start() overrides its storage hint with
        // OFF_NETWORK.
        Resolution res = Resolution.high;
        return createTask(res);
    }

    @Override
    protected GetBitmapTaskBase createNetworkTask(Resolution res) {
        return createTask(res);
    }

    private GetTask createTask(Resolution res) {

        FavouritesTlecThumbnailFeed.Params params = createParams(mImageUrl, res);

        GetTask task = new GetTask(params);
        // The anonymous checker reads the helper's isValid each time it is called, so a checker
        // set on the helper later still applies to tasks already created.
        task.setValidityChecker(new ModelProviderTask.ValidityChecker() {

            @Override
            public boolean isValid() {
                return GetFavouritesThumbnailTaskHelper.this.isValid();
            }
        });

        return task;
    }

    /**
     * Only fixes the feed class. Results arrive through the listener that the helper sets on it.
     */
    private static class GetTask extends GetBitmapTaskBase {

        public GetTask(FavouritesTlecThumbnailFeed.Params params) {
            super(FavouritesTlecThumbnailFeed.class, params);
        }
    }
}
