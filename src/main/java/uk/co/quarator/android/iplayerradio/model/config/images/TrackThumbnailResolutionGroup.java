/*
 * Resolves a track thumbnail Asset. It chooses the AssetBase for the Resolution and substitutes
 * recordId for the "record.id" key in its URL template.
 */
package uk.co.quarator.android.iplayerradio.model.config.images;

import uk.co.quarator.android.iplayerradio.dataaccess.util.ConfigParser;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Resolution;
import uk.co.quarator.android.iplayerradio.model.config.Asset;
import uk.co.quarator.android.iplayerradio.model.config.AssetBase;

public class TrackThumbnailResolutionGroup extends ResolutionGroup<AssetBase> {

	public Asset getAsset(Resolution res, String recordId) {
		AssetBase base = getAssetForResolution(res);
		return getResolvedAsset(base, recordId);
	}

	private Asset getResolvedAsset(AssetBase base, String recordId) {
		// base is null when the Resolution has no entry, which makes getUrl throw
		// NullPointerException.
		String url = ConfigParser.replace(base.getUrl(), "record.id", recordId);
		return new Asset(base, url);
	}

}
