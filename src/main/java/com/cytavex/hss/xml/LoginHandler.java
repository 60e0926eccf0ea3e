/*
 * Gathers login results from SAX events: the externalId attribute of the identity element, and a
 * map from each key element's id to that key's text. startElement remembers the current key id and
 * endElement stores the buffered text under it.
 */
package com.cytavex.hss.xml;

import android.text.TextUtils;

import java.util.HashMap;

import org.xml.sax.Attributes;

public class LoginHandler extends ResponseStatusHandler {
    private String externalId;
    private HashMap<String, String> keys;
    private String keyId;

    public LoginHandler() {
        this.externalId = null;
        this.keyId = null;
        this.keys = new HashMap<String, String>();
    }

    public void startElement(String uri, String localName, String name, Attributes attrs) {
        super.startElement(uri, localName, name, attrs);
        if (localName.equals("identity")) {
            if (!TextUtils.isEmpty(attrs.getValue("externalId"))) {
                this.externalId = attrs.getValue("externalId");
            }
        }
        else if (localName.equals("key")) {
            // A key without an id clears keyId, so its text is skipped at the end tag instead of
            // landing under the previous key's id.
            if (!TextUtils.isEmpty(attrs.getValue("id"))) {
                this.keyId = attrs.getValue("id");
            }
            else {
                this.keyId = null;
            }
        }
    }

    public void endElement(String uri, String localName, String name) {
        super.endElement(uri, localName, name);
        if (localName.equals("key") && this.keyId != null) {
            // A repeated id overwrites the earlier text, and getKeys hands out this same live map.
            this.keys.put(this.keyId, this.mSb.toString());
        }
    }

    public String getExternalId() {
        return this.externalId;
    }

    public HashMap<String, String> getKeys() {
        return this.keys;
    }
}
