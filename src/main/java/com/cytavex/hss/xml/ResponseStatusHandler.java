/*
 * Base SAX handler for the response parsers; it records the name attribute of an action element
 * and the integer text of a respstatus element. Text is buffered in mSb, which is cleared at every
 * start tag, and subclasses read it after calling super in endElement.
 */
package com.cytavex.hss.xml;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ResponseStatusHandler extends DefaultHandler implements DTD {
    private String action;
    private int responseStatus;
    protected StringBuilder mSb;

    public ResponseStatusHandler() {
        this.mSb = new StringBuilder();
    }

    public void startElement(String uri, String localName, String name, Attributes attrs) {
        this.mSb.delete(0, this.mSb.length());
        if (localName.equals("action") && attrs.getValue("name") != null) {
            this.action = attrs.getValue("name");
        }
    }

    public void characters(char[] ch, int start, int length) {
        this.mSb.append(ch, start, length);
    }

    public void endElement(String uri, String localName, String name) {
        if (localName.equals("respstatus")) {
            // Non-integer text throws NumberFormatException, and without a respstatus element the
            // status stays 0.
            this.responseStatus = Integer.parseInt(this.mSb.toString().trim());
        }
    }

    public String getAction() {
        return this.action;
    }

    public int getResponseStatus() {
        return this.responseStatus;
    }
}
