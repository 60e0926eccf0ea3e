/*
 * Holds one ancestor of a programme from a response; ancestor_type is compared with the
 * AncestorType names.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects;

public final class AncestorTitles
{
    public String containers_title;
    public String presentation_title;
    public String ancestor_type;
    public String pid;
    public String title;

    public enum AncestorType
    {
        brand, series, episode;
    }
}
