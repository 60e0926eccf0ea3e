/*
 * Builds download requests for station images. Every entry point ends in the four-argument
 * prepareRequest. It picks a density bucket and formats it as a string, then asks the configured
 * station image URL builder for the address. Finally it wraps that address in an IndexedRequest
 * together with the storage hint and a try token from the base feed. Fetching and decoding the
 * bitmap are left to UIBitmapFeed.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.stations;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnavailableDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factory.IndexedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.UrlUtils;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.StationImageUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.basefeeds.Densities;
import uk.co.quarator.android.iplayerradiov2.modelServices.basefeeds.UIBitmapFeed;
import uk.co.quarator.android.iplayerradiov2.util.DensityUtils;

public final class StationUIBitmapFeed extends UIBitmapFeed {

    /**
     * Parameters for the generic prepareRequest entry point. dpiToLoad starts at the sentinel, so
     * callers that never set it get the device's nearest supported density.
     */
    public static class Params extends ModelFeed.FeedParams {
        public String stationName;
        public int dpiToLoad = USE_NEAREST_SUPPORTED_DENSITY;
        public StationImageType imageType;
    }

    /**
     * Sentinel meaning "use the feed context's nearest supported density" instead of a
     * caller-chosen dpi.
     */
    public static int USE_NEAREST_SUPPORTED_DENSITY = -1;

    private final FeedContext feedContext;

    public StationUIBitmapFeed(FeedContext feedContext) {
        super(feedContext);
        this.feedContext = feedContext;
    }

    @Override
    public FeedRequest prepareRequest(ModelFeed.FeedParams modelParams) throws UnavailableDataException {
        // The cast assumes callers always pass StationUIBitmapFeed.Params. Any other FeedParams
        // subtype throws ClassCastException here.
        Params p = (Params) modelParams;
        return prepareRequest(p.stationName, p.imageType, p.storageHint, p.dpiToLoad);
    }

    /**
     * Convenience overload that always uses the nearest supported density.
     */
    public FeedRequest prepareRequest(String stationName, StationImageType imageType, int storageHint) throws UnavailableDataException {
        return prepareRequest(stationName, imageType, storageHint, USE_NEAREST_SUPPORTED_DENSITY);
    }

    public FeedRequest prepareRequest(String stationName, StationImageType imageType, int storageHint, int dpiToLoad) throws UnavailableDataException {
        String densityString = Densities.getDensityString(getDensity(dpiToLoad));
        StationImageUrl builder = feedContext.getConfig().getStationImagesUrlBuilder();
        final String url = builder.forStationImage(imageType, densityString, stationName, feedContext);
        return IndexedRequest.create(UrlUtils.toUrl(url),
                storageHint,
                -1,
                createTryToken());
    }

    /**
     * With the sentinel, the feed context chooses the density. Any other value is rounded to a
     * density bucket by DensityUtils.nearestDensityBucket.
     */
    private int getDensity(int dpiToLoad) {
        return dpiToLoad == USE_NEAREST_SUPPORTED_DENSITY ? feedContext.getNearestSupportedDensity() : DensityUtils.nearestDensityBucket(dpiToLoad);
    }
}
