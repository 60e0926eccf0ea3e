/*
 * Picks the high or low AssetBase for a Resolution through the inherited ResolutionGroup lookup,
 * then returns an Asset built from that entry's URL with the artist id substituted.
 */
package uk.co.quarator.android.iplayerradio.model.config.images;

import uk.co.quarator.android.iplayerradio.dataaccess.util.ConfigParser;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Resolution;
import uk.co.quarator.android.iplayerradio.model.config.Asset;
import uk.co.quarator.android.iplayerradio.model.config.AssetBase;

class ArtistThumbnailImageResolutionGroup extends ResolutionGroup<AssetBase> {

	public Asset getImageAsset(Resolution resolution, String artistId) {
		AssetBase base = getAssetForResolution(resolution);
		return getResolvedAsset(base, artistId);
	}

	private Asset getResolvedAsset(AssetBase base, String artistId) {
		// A Resolution with no configured entry gives a null base, and getUrl then throws
		// NullPointerException.
		String url = ConfigParser.replace(base.getUrl(), "artist.musicBrainzGid", artistId);
		return new Asset(base, url);
	}
	
}
