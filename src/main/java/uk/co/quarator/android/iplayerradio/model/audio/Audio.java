/*
 * Turns the configured audio URL template into a concrete Asset by replacing its vpid and mediaset
 * placeholders through ConfigParser.replace. The new Asset copies this configuration's other
 * settings.
 */
package uk.co.quarator.android.iplayerradio.model.audio;

import uk.co.quarator.android.iplayerradio.dataaccess.util.ConfigParser;
import uk.co.quarator.android.iplayerradio.model.config.Asset;
import uk.co.quarator.android.iplayerradio.model.config.AssetBase;

public class Audio extends AssetBase {
    public Asset getResolvedAsset(String vpid, String mediaset) {
        String path = getUrl();
        path = ConfigParser.replace(path, "vpid", vpid);
        path = ConfigParser.replace(path, "mediaset", mediaset);

        return new Asset(this, path);
    }
}
