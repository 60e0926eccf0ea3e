/*
 * Builds cache keys for remote resources by handing the URL's text, a differentiator and the index
 * written in decimal to CacheHelper.buildKey.
 */
package com.obmelia.drmagent.v2.internal.cachekey;

import com.obmelia.drmagent.v2.internal.CacheHelper;

import java.net.URL;

/**
 * Cache keys of remote resources: the resource's URL, what of it is meant, and its index.
 */
public final class CacheKeyFactory {

    private CacheKeyFactory() {
    }

    public static String create(URL url, String differentiator, int index) {
        // A null url throws NullPointerException here, and an index of 3 goes in as the text "3".
        return CacheHelper.buildKey(url.toString(), differentiator, String.valueOf(index));
    }
}
