/*
 * Resolves a podcast image Asset. It chooses the AssetBase for the Resolution, then substitutes
 * podcastId for the "podcast.shortTitle" key in its URL.
 */
package uk.co.quarator.android.iplayerradio.model.config.images;

import uk.co.quarator.android.iplayerradio.dataaccess.util.ConfigParser;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Resolution;
import uk.co.quarator.android.iplayerradio.model.config.Asset;
import uk.co.quarator.android.iplayerradio.model.config.AssetBase;

class PodcastImageResolutionGroup extends ResolutionGroup<AssetBase> {

	private Asset getResolvedAsset(AssetBase base, String podcastId) {
		// The whole URL comes from base.getUrl(). No separate base URL is prepended, unlike
		// programme images.
		String path = ConfigParser.replace(base.getUrl(), "podcast.shortTitle", podcastId);
		return new Asset(base, path);
	}
	
	public Asset getAsset(Resolution res, String podcastId) {
		AssetBase base = getAssetForResolution(res);
		return getResolvedAsset(base, podcastId);
	}

}
