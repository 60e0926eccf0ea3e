/*
 * Resolves a promotion thumbnail Asset. It chooses the high or low AssetBase for the Resolution
 * and substitutes imageId for the "image.id" key in its URL.
 */
package uk.co.quarator.android.iplayerradio.model.config.images;

import uk.co.quarator.android.iplayerradio.dataaccess.util.ConfigParser;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Resolution;
import uk.co.quarator.android.iplayerradio.model.config.Asset;
import uk.co.quarator.android.iplayerradio.model.config.AssetBase;

public class PromotionThumbnailResolutionGroup extends ResolutionGroup<AssetBase> {

	private Asset getResolvedAsset(AssetBase base, String imageId) {
		// An unconfigured Resolution leaves base null, and getUrl then throws
		// NullPointerException.
		String path = ConfigParser.replace(base.getUrl(), "image.id", imageId);
		return new Asset(base, path);
	}

	public Asset getAsset(Resolution res, String imageId) {
		AssetBase base = getAssetForResolution(res);
		return getResolvedAsset(base, imageId);
	}
}
