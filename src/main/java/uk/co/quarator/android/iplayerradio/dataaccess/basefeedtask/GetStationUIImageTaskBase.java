/*
 * Loads a station UI image through StationUIBitmapFeed, keyed by station id and image type and
 * optionally a DPI. It wraps the loaded bitmap in a BitmapDrawable and passes it to
 * onDrawableLoaded, which subclasses override to receive the drawable.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import uk.co.quarator.android.iplayerradio.dataaccess.feeds.StationUIBitmapFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.ModelFeed;

public abstract class GetStationUIImageTaskBase extends GetBitmapTaskBase  {

    public GetStationUIImageTaskBase(String stationId, String imageType) {
        super(StationUIBitmapFeed.class, getParams(stationId, imageType));
    }

    /**
     * This overload differs only in setting params.dpiToLoad; the two-argument form leaves that
     * field at the params class's default.
     */
    public GetStationUIImageTaskBase(String stationId, String imageType, int dpiToLoad) {
        super(StationUIBitmapFeed.class, getParams(stationId, imageType, dpiToLoad));
    }

    /**
     * The constructor's stationId is stored as params.stationName, and both builders set
     * storageHint to 0.
     */
    private static ModelFeed.Params getParams(String stationName, String imageType) {
        StationUIBitmapFeed.Params params = new StationUIBitmapFeed.Params();
        params.storageHint = 0;
        params.imageType = imageType;
        params.stationName = stationName;
        return params;
    }

    private static ModelFeed.Params getParams(String stationName, String imageType, int dpiToLoad) {
        StationUIBitmapFeed.Params params = new StationUIBitmapFeed.Params();
        params.dpiToLoad = dpiToLoad;
        params.storageHint = 0;
        params.imageType = imageType;
        params.stationName = stationName;
        return params;
    }

    @Override
    protected void onBitmapLoaded(Bitmap bitmap) {
        // Building the drawable with the application's Resources gives it the screen density of
        // those resources.
        Drawable drawable = new BitmapDrawable(getApplicationContext().getResources(), bitmap);
        onDrawableLoaded(drawable);
    }

    /**
     * The default does nothing, so subclasses that don't override it simply drop the loaded image.
     */
    protected void onDrawableLoaded(Drawable drawable) {
        // override if we need the drawable
    }

    @Override
    protected boolean isValid() {
        return true;
    }
}
