/*
 * Builds a file-cached bitmap request for an artist's thumbnail image. prepareRequest asks the
 * feed context's end points for the thumbnail asset that matches the requested resolution and
 * artist id, then wraps that asset in a bitmap request. If no end points are available for the
 * storage hint, no asset is found and null is returned instead of a request.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.feeds;

import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.FileCachedBitmapFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.ModelFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.requests.BitmapRequest;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Resolution;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.model.config.Asset;
import uk.co.quarator.android.iplayerradio.model.config.EndPoints;

public class ArtistThumbnailImageFeed extends FileCachedBitmapFeed {

	public static class Params extends ModelFeed.Params {
		public Resolution res;
		public String artistId;
	}

	public ArtistThumbnailImageFeed(FeedContext feedContext) {
		super(feedContext);
	}

	/**
	 * See {@link ModelFeed#prepareRequest(ModelFeed.Params)}
	 * 
	 * @param params
	 *            Requires : res - resolution of the image, artistId
	 */
	@Override
	public BitmapRequest prepareRequest(ModelFeed.Params params)
			throws ModelProviderException {
		// The cast throws ClassCastException for any other Params type, so callers must pass this
		// feed's Params with res and artistId set.
		ArtistThumbnailImageFeed.Params p = (ArtistThumbnailImageFeed.Params) params;
		Asset asset = getAsset(p);
		if (asset != null) {
			return createBitmapRequest(asset, p.storageHint, -1);
		}
		return null;
	}

	/**
	 * Protected, so a subclass can replace the asset lookup while keeping prepareRequest; it
	 * yields null when the context has no end points for the params' storage hint.
	 */
	protected Asset getAsset(ArtistThumbnailImageFeed.Params params)
			throws ModelProviderException {
		EndPoints endpoints = getFeedContext().getEndPoints(params.storageHint);
		if (endpoints != null) {
			return endpoints.getArtistThumbnail(params.res, params.artistId);
		}
		return null;
	}

}
