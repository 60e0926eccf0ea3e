/*
 * Turns download and stream quality settings into Bitrate values by reading the preferred bitrates
 * from the feed manager's current config. Each public call reads the config again, so a changed
 * config applies to the next lookup. Both lookups fall back to Bitrate.UNLIMITED when the config
 * has no preferred bitrates.
 */
package uk.co.quarator.android.iplayerradiov2.mediaselection;

import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.PreferredBitrates;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings.download.DownloadBitrate;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings.download.StreamQuality;

public class BitrateSelector implements BitrateProvider, MediaSelectionClientFactory {

    private FeedManager dataSource;

    public BitrateSelector(FeedManager feedManager) {
        dataSource = feedManager;
    }

    @Override
    public Bitrate bitrateFor(DownloadBitrate downloadBitrate) {
        // The config chain is walked on every call, and none of it is cached in this object.
        return lookupDownloadBitrate(downloadBitrate, dataSource.getFeedContext().getConfig().getPreferredBitrates());
    }

    @Override
    public Bitrate streamBitrateFor(StreamQuality streamBitrate) {
        return lookupStreamBitrate(streamBitrate, dataSource.getFeedContext().getConfig().getPreferredBitrates());
    }

    /**
     * A null preferredBitrates returns UNLIMITED before the switch, so a null downloadBitrate is
     * tolerated then; otherwise a switch on a null enum throws NullPointerException.
     */
    private static Bitrate lookupDownloadBitrate(DownloadBitrate downloadBitrate, PreferredBitrates preferredBitrates) {
        Bitrate result = Bitrate.UNLIMITED;

        if (preferredBitrates == null) {
            return result;
        }

        // Any constant without a case here keeps the UNLIMITED default.
        switch (downloadBitrate) {
            case LOW_DOWNLOAD:
                result = Bitrate.of(preferredBitrates.loDownload);
                break;
            case MEDIUM_DOWNLOAD:
                result = Bitrate.of(preferredBitrates.medDownload);
                break;
            case HIGH_DOWNLOAD:
                result = Bitrate.of(preferredBitrates.hiDownload);
                break;
        }

        return result;
    }

    private static Bitrate lookupStreamBitrate(StreamQuality streamBitrate, PreferredBitrates preferredBitrates) {
        Bitrate result = Bitrate.UNLIMITED;

        if (preferredBitrates == null) {
            return result;
        }

        // Only HIGH_STREAM and LOW_STREAM are mapped; any other quality stays UNLIMITED.
        switch (streamBitrate) {
            case HIGH_STREAM:
                result = Bitrate.of(preferredBitrates.hiStream);
                break;
            case LOW_STREAM:
                result = Bitrate.of(preferredBitrates.loStream);
                break;
        }

        return result;
    }

}
