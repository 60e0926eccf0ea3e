/*
 * Downloads a whole resource through HttpExecutor and keeps at most its first HEADER_SIZE bytes;
 * create ignores the scheme and format it is given.
 */
package com.obmelia.drmagent.v2.internal.media;

import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMScheme;
import com.obmelia.drmagent.v2.internal.HttpExecutor;

import java.net.URL;
import java.util.Arrays;

/**
 * Fetches the start of remote protected content, where its DRM header (and so the data its
 * license is acquired for) is: at most the first HEADER_SIZE bytes.
 */
public final class LicenseFetcher {

    static final int HEADER_SIZE = 50000;

    private final URL url;

    private LicenseFetcher(URL url) {
        this.url = url;
    }

    public static LicenseFetcher create(URL url, DRMScheme drmScheme, DRMContentFormat drmContentFormat) {
        return new LicenseFetcher(url);
    }

    public byte[] fetch() {
        byte[] data = HttpExecutor.fetch(url, 0);
        // A 120000-byte body comes back as a new 50000-byte copy, and a body of 50000 bytes or
        // fewer is returned as it is.
        return data.length > HEADER_SIZE ? Arrays.copyOf(data, HEADER_SIZE) : data;
    }
}
