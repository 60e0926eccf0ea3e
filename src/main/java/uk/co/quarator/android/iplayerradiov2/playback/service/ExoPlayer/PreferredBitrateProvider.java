/*
 * Chooses the target stream bitrate from the connection type, taking hiStream on Wi-Fi and
 * loStream otherwise. Connectivity is checked on each call, so a change applies to the next track
 * selection.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.ExoPlayer;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.NetworkChecker;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.PreferredBitrates;

public final class PreferredBitrateProvider {

    private final NetworkChecker network;
    private final PreferredBitrates preferredBitrates;

    public PreferredBitrateProvider(NetworkChecker network, PreferredBitrates preferredBitrates)
    {
        this.network = network;
        this.preferredBitrates = preferredBitrates;
    }

    public int getPreferredBitrateKbps()
    {
        if (network.isWifiConnected())
        {
            return preferredBitrates.hiStream;
        }

        return preferredBitrates.loStream;
    }

    /**
     * Multiplies by 1000 to reach the scale that IPRAudioDashTrackSelector compares with
     * Format.bitrate. For example, 128 becomes 128000.
     */
    public int getPreferredBitrateBps()
    {
        return getPreferredBitrateKbps() * 1000;
    }
}
