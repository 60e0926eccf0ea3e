/*
 * Sets up a bitmap task that loads an image from a URL. It uses UrlMemCachedBitmapFeed when
 * useMemCache is true and UrlBitmapFeed otherwise.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask;

import uk.co.quarator.android.iplayerradio.dataaccess.feeds.UrlBitmapFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.UrlMemCachedBitmapFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.ModelFeed;

public class GetUrlBitmapTaskBase extends GetBitmapTaskBase {

    public GetUrlBitmapTaskBase(String stringUrl, int maxSize, boolean useMemCache) {
        super(getFeedClass(useMemCache), getParams(stringUrl, maxSize));
    }

    public static Class<?> getFeedClass(boolean useMemCache) {
        return (useMemCache ? UrlMemCachedBitmapFeed.class : UrlBitmapFeed.class);
    }

    /**
     * The same UrlMemCachedBitmapFeed.Params object is built for either feed class, carrying the
     * URL, maxSize and a storage hint of 0.
     */
    private static ModelFeed.Params getParams(String stringUrl, int maxSize) {
        UrlMemCachedBitmapFeed.Params params = new UrlMemCachedBitmapFeed.Params();
        params.maxSize = maxSize;
        params.url = stringUrl;
        params.storageHint = 0;
        return params;
    }

}
