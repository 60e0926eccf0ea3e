/*
 * A background loader for one station image, built on the StationUIBitmapFeed held by the
 * FeedManager. The constructor has to build both its feed and its params before calling super, so
 * both helpers are static.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.stations;

import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoader;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;

public final class StationUIImageTask extends ModelLoader<BitmapHolder> {
    public StationUIImageTask(FeedManager manager, String stationName, StationImageType stationImageType) {
        super(getModelFeed(manager), getParams(stationName, stationImageType), manager);
    }

    private static AbstractModelFeed<BitmapHolder> getModelFeed(FeedManager manager) {
        // A raw cast, because getFeed returns a general feed type and the superclass needs
        // AbstractModelFeed<BitmapHolder>.
        return (AbstractModelFeed) manager.getFeed(StationUIBitmapFeed.class);
    }

    private static ModelFeed.FeedParams getParams(String stationName, StationImageType stationImageType) {
        StationUIBitmapFeed.Params params = new StationUIBitmapFeed.Params();
        // This background path uses storage hint 0, while the UI-thread image path in
        // StationsServicesImpl sets 1. dpiToLoad stays at the sentinel, so the nearest supported
        // density is used.
        params.storageHint = 0;
        params.imageType = stationImageType;
        params.stationName = stationName;
        return params;
    }
}
