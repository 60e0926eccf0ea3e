/*
 * Tlec kinds parsed from text, with UNKNOWN as the fallback.
 */
package uk.co.quarator.android.iplayerradio.favourites;

import java.util.Locale;

public enum TlecType {
    SERIES, BRAND,
    /*
        Used when the string matches no other type.
     */
    UNKNOWN;

    /**
     * Upper-cases the text with Locale.US and calls valueOf. Any exception, including one from
     * null input or a name with no match, gives UNKNOWN: "brand" becomes BRAND.
     */
    public static TlecType fromString(String str)
    {
        TlecType tlecType = null;

        try
        {
            tlecType = valueOf(str.toUpperCase(Locale.US));
        }
        catch (Exception e)
        {
            tlecType = UNKNOWN;
        }

        return tlecType;
    }
};
