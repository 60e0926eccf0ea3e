/*
 * Immutable pair of url and md5, both set by the constructor and exposed only through getters.
 */
package com.cytavex.hss.data;

/**
 * A download url with the md5 of the file it points to.
 */
public class URLInfo {
    private final String url;
    private final String md5;

    public URLInfo(String url, String md5) {
        this.url = url;
        this.md5 = md5;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }
}
