/*
 * Turns a stored image URL template into a concrete URL by filling the "$recipe" placeholder and
 * then making sure the result has a scheme.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder;

public class NitroProgrammeImageUrlBuilder {

    private String mUrl;

    public NitroProgrammeImageUrlBuilder(final String url) {
        this.mUrl = url;
    }

    public String getProgrammeImageUrl(final String recipe) {
        String url = "";

        // A null recipe yields an empty string, never a URL.
        if (recipe != null) {
            url = mUrl.replace("$recipe", recipe);
            url = fixBrokenNitroUrl(url);
        }

        return url;
    }

    // Replaces a "$protocol" placeholder, or adds a scheme when the url has none
    private String fixBrokenNitroUrl(final String url) {
        String fixedUrl;

        if (url.startsWith("$protocol")) {
            fixedUrl = url.replace("$protocol", "http:");
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            fixedUrl = url;
        } else {
            fixedUrl = "http://" + url;
        }

        return fixedUrl;
    }
}
