package uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.configdeserialiser;

@SuppressWarnings("unused")
// Not checking unused fields as it's a data model class
public final class Status
{

    public static final String STATUS_ON_STRING = "on";
    private String appStatus;
    public String title;
    public String message;
    public String buttonTitle;
    public String url;
    public String playUrl;
    public String amazonUrl;

    /**
     * True only for an exact, case-sensitive "on". It is false for null, for "ON" and for any
     * other value.
     */
    public boolean isEnabled()
    {
        return STATUS_ON_STRING.equals(appStatus);
    }

}
