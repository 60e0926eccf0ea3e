/*
 * Builds a programme image Asset from the configured path with the programme id substituted. That
 * path is prefixed by either the entry's own base URL or the caller's baseUrl.
 */
package uk.co.quarator.android.iplayerradio.model.config.images;

import uk.co.quarator.android.iplayerradio.dataaccess.util.ConfigParser;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Resolution;
import uk.co.quarator.android.iplayerradio.model.config.Asset;
import uk.co.quarator.android.iplayerradio.model.config.AssetBase;

public class ProgrammeImageResolutionGroup extends ResolutionGroup<AssetBase> {

	private Asset getResolvedAsset(AssetBase base, String programmeId, String baseUrl) {
		String path = ConfigParser.replace(base.getPath(), "programme.id", programmeId);
		// The two strings are joined with no separator, so one of them must supply the slash. For
		// example, "a/" and "b.jpg" give "a/b.jpg".
		String url = base.hasBaseUrl()?base.getUrl():baseUrl;
		return new Asset(base, url+path);
	}

	public Asset getImageAsset(Resolution res, String programmeId, String baseUrl) {
		AssetBase base = getAssetForResolution(res);
		return getResolvedAsset(base, programmeId, baseUrl);
	}
}
