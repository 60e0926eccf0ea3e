/*
 * Gson-mapped form of one collection from a response, holding its id, title, short synopsis and
 * image template URL.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects;

public final class NitroCollection
{
    String pid;
    String title;
    Synopses synopses = new Synopses();
    Images images = new Images();

    static class Synopses
    {
        /**
         * "short" is a Java keyword, so the JSON key is mapped onto shortSynopsis.
         */
        @com.google.gson.annotations.SerializedName("short") String shortSynopsis;
    }

    static class Images
    {
        Image image = new Image();
    }

    static class Image
    {
        String pid;
        String template_url;
    }
}
