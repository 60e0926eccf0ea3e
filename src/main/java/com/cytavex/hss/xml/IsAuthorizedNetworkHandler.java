/*
 * Reads the isAuthorized attribute of a network element into a three-state Boolean: null when no
 * such attribute was seen, true only for "true" in any letter case, and false for any other text.
 */
package com.cytavex.hss.xml;

import org.xml.sax.Attributes;

public class IsAuthorizedNetworkHandler extends ResponseStatusHandler {
    private Boolean authorized;

    public IsAuthorizedNetworkHandler() {
        this.authorized = null;
    }

    public void startElement(String uri, String localName, String name, Attributes attrs) {
        super.startElement(uri, localName, name, attrs);
        if (localName.equals("network")) {
            if (attrs.getValue("isAuthorized") != null) {
                this.authorized = attrs.getValue("isAuthorized").equalsIgnoreCase("true");
            }
        }
    }

    public Boolean isConfirmed() {
        return this.authorized;
    }
}
