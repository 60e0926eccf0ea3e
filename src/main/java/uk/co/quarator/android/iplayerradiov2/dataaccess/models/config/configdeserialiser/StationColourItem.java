package uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.configdeserialiser;

@SuppressWarnings("unused")
// Not checking unused fields as it's a data model class
public final class StationColourItem
{

	public String lineColor;
    public String fillColor;
    public String id;

}
