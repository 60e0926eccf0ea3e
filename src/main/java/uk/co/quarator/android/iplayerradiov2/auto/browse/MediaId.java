package uk.co.quarator.android.iplayerradiov2.auto.browse;

/**
 * Container for a {@link MediaType2} and a value to identify an item displayed in a browser view.
 * <p>
 * The static instances, {@link MediaId#ROOT} etc, are used for top-level items, so they do not contain values.
 * <p>
 * Instances can be serialised and de-serialised to/from Strings.
 */
public class MediaId
{
    /**
     * The top-level instances carry a null value, so toString() gives just the type name, e.g.
     * "STATIONS", and parse() of that gives back a null value.
     */
    public static final MediaId ROOT = new MediaId(MediaType2.ROOT, null);
    public static final MediaId STATIONS = new MediaId(MediaType2.STATIONS, null);
    public static final MediaId DOWNLOADS = new MediaId(MediaType2.DOWNLOADS, null);
    public static final MediaId LISTEN_LATER = new MediaId(MediaType2.LISTEN_LATER, null);
    public static final MediaId FOLLOWING = new MediaId(MediaType2.FOLLOWING, null);

    private final MediaType2 type;
    private final String value;


    public MediaId(MediaType2 type, String value)
    {
        this.type = type;
        this.value = value;
    }


    public MediaType2 getType()
    {
        return type;
    }


    public String getValue()
    {
        return value;
    }


    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // Serialised form is "TYPE" or "TYPE:value", e.g. "BRAND_OR_SERIES:abc".
        sb.append(type.toString());
        if (value != null)
        {
            sb.append(":");
            sb.append(value);
        }
        return sb.toString();
    }


    public static MediaId parse(String serialised)
    {
        // The limit of 2 splits only on the first colon, so a value that itself contains colons
        // survives a round trip intact.
        String[] parts = serialised.split(":", 2);
        // valueOf throws IllegalArgumentException for a name that is not a MediaType2 constant.
        MediaType2 type = MediaType2.valueOf(parts[0]);
        String value = (parts.length > 1) ? parts[1] : null;
        return new MediaId(type, value);
    }
}
