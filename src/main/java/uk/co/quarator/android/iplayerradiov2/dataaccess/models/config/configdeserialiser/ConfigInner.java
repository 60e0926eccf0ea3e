/*
 * Holds the inner app configuration as plain public fields with no logic, for a deserialiser to
 * fill. Nested settings use their own holder types, such as StationColours, TrackImageSizes,
 * PreferredBitrates and Idv5Config. The rest are strings, numbers and flags. Any field left unset
 * keeps the Java default of null, 0 or false.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.configdeserialiser;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.EmailTemplate;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.FullScreenPromotion;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Idv5Config;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.MsiConfig;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.PreferredBitrates;

@SuppressWarnings("unused")
// Not checking unused fields as it's a data model class
public final class ConfigInner
{
	public int playerRevision = 0;
	public MsiConfig msi;
	public boolean hssLicenceServerOverrideEnabled;
    /**
     * Holds an array of per-station entries plus one separate generic entry. Each
     * StationColourItem stores line colour, fill colour and id as strings.
     */
    public StationColours colors;
    public String searchSuggestApiKey;
    public String defaultDownloadBitrate;
    public PreferredBitrates preferredBitrates;
    /**
     * Four size strings: small, medium, large and xlarge.
     */
    public TrackImageSizes trackImageSizes;
    public String rmsApiKey;
    public String nitroApiKey;
    public String castReceiverAppId;
    public FullScreenPromotion fullScreenPromotion;
    public String mediaSetLo;
    public String mediaSetHi;
    public String imageSizeLo;
    public String imageSizeHi;
    public String thumbnailImageSizeLo;
    public String thumbnailImageSizeHi;
	public String videoPlaylistFormat;
	public String promotedForFormat;
    public String mediaSetDownloads;
    public String podcastImageSize;
    public int myTracksSignpostReminderDelay;
    public String displayWhatsNewForVersionsBelow;
    public Idv5Config idv5config;
    public boolean isV2DlCleanEnabled;
    public String mediaSetLiveLegacyNoRewind;
    public EmailTemplate feedback;
    public String authtoolkitmode;
    public boolean echoESSEnabled;
    public boolean echoATIEnabled;
    public boolean echoComscoreEnabled;
    public boolean echoATIReleaseDestinationIsLive;
    public int downloadFailureTimeoutMillis;
    public double signInActionDelay;
    public String imageSizeTv;

}
