package uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.configdeserialiser;

/**
 * Size strings for track images in four steps; any key missing from the config is null.
 */
@SuppressWarnings("unused")
// Not checking unused fields as it's a data model class
public final class TrackImageSizes
{

    public String small;
    public String medium;
    public String large;
    public String xlarge;

}
