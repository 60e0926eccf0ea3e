/*
 * Feed params with a page number that starts at 1.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.feed;

public class PageParams extends ModelFeed.Params {
    public int page = 1;
}
