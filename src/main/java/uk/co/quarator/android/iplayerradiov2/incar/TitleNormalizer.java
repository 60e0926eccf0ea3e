package uk.co.quarator.android.iplayerradiov2.incar;

/**
 * Lower-cases, turns hyphens into spaces, collapses runs of spaces and trims; for example,
 * "Desert-Island  Discs " becomes "desert island discs".
 */
public final class TitleNormalizer {
    
    public static String normalize(String title) {
        return title.toLowerCase().replaceAll("-", " ").replaceAll("( )+"," ").trim();
    }

}
