/*
 * Holds a single page URL that starts as an empty string, so it stays non-null unless the setter
 * is given null.
 */
package uk.co.quarator.android.iplayerradiov2.model;

public final class WhatsNewPage {

    private String pageUrl = "";

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(final String pageUrl) {
        this.pageUrl = pageUrl;
    }

}
