/*
 * Resolves a station UI image Asset. It chooses the AssetBase for an already-normalised density,
 * then fills the station name and the image type into the URL in two successive substitutions.
 */
package uk.co.quarator.android.iplayerradio.model.config.images;

import uk.co.quarator.android.iplayerradio.dataaccess.util.ConfigParser;
import uk.co.quarator.android.iplayerradio.model.config.Asset;
import uk.co.quarator.android.iplayerradio.model.config.AssetBase;

public class StationsUIImageAssets extends DensityGroup<AssetBase> {

	public Asset getAsset(int density, String stationName, String imageType) {
		// Throws IllegalArgumentException unless density is one of the four bucket constants.
		AssetBase base = getAssetForDensity(density);
		return getResolvedAsset(base, stationName, imageType);
	}
	
	public Asset getResolvedAsset(AssetBase assetBase, String stationName, String imageType) {
		String url = ConfigParser.replace(assetBase.getUrl(), "station.id", stationName);
		url = ConfigParser.replace(url, "image", imageType);
		return new Asset(assetBase, url);
	}

}
