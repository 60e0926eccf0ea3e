/*
 * Extracts a download URL, its md5 attribute and a license URL from a SAX response, and wraps url
 * and md5 in a new URLInfo on each getUrlInfo call.
 */
package com.cytavex.hss.xml;

import com.cytavex.hss.data.URLInfo;

import org.xml.sax.Attributes;

public class URLHandler extends ResponseStatusHandler {
    private String laUrl;
    private String md5;
    private String url;

    public void startElement(String uri, String localName, String name, Attributes attrs) {
        super.startElement(uri, localName, name, attrs);
        if (localName.equals("file")) {
            // md5 is taken only while no URL has been recorded yet.
            if (this.url == null && attrs.getValue("md5") != null) {
                this.md5 = attrs.getValue("md5");
            }
        }
    }

    public void endElement(String uri, String localName, String name) {
        super.endElement(uri, localName, name);
        if (localName.equals("file") || localName.equals("url")) {
            // The first file or url element to end sets the URL and later ones are ignored,
            // whereas each license element overwrites laUrl.
            if (this.url == null) {
                this.url = this.mSb.toString().trim();
            }
        }
        else if (localName.equals("license")) {
            this.laUrl = this.mSb.toString().trim();
        }
    }

    public String getUrl() {
        return this.url;
    }

    public String getMD5() {
        return this.md5;
    }

    public String getLAUrl() {
        return this.laUrl;
    }

    public URLInfo getUrlInfo() {
        return new URLInfo(this.url, this.md5);
    }
}
