/*
 * Collects the text of the license and message elements while the base handler tracks action and
 * response status. Each stays null when its element is absent.
 */
package com.cytavex.hss.xml;

import org.xml.sax.Attributes;

public class GetLicenceHandler extends ResponseStatusHandler {
    private String licence;
    private String message;

    public GetLicenceHandler() {
        this.licence = null;
        this.message = null;
    }

    public void startElement(String uri, String localName, String name, Attributes attrs) {
        super.startElement(uri, localName, name, attrs);
    }

    public void endElement(String uri, String localName, String name) {
        super.endElement(uri, localName, name);
        if (localName.equals("license")) {
            // mSb holds the text since the last start tag. The licence is trimmed but the message
            // below is not, and a later repeat of either element overwrites the earlier value.
            this.licence = this.mSb.toString().trim();
        }
        else if (localName.equals("message")) {
            this.message = this.mSb.toString();
        }
    }

    public String getLicence() {
        return this.licence;
    }

    public String getMessage() {
        return this.message;
    }
}
