/*
 * A SAX handler that builds a Lib for each lib element as the parse runs and collects them in one
 * list; super.startElement goes first so the response status handling still sees every element.
 */
package com.cytavex.hss;

import com.cytavex.hss.data.Lib;
import com.cytavex.hss.xml.ResponseStatusHandler;

import org.xml.sax.Attributes;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the library list of a getLibs response: one lib element per library, with its id, name, type,
 * md5, encrypted flag and, when the url never changes, its url.
 */
class GetLibsHandler extends ResponseStatusHandler {
    private final List<Lib> libs = new ArrayList<Lib>();

    @Override
    public void startElement(String uri, String localName, String name, Attributes attrs) {
        super.startElement(uri, localName, name, attrs);
        if (localName.equals("lib") && attrs.getValue("id") != null) {
            // A non-numeric id or type throws NumberFormatException out of the parse.
            Lib lib = new Lib(Integer.parseInt(attrs.getValue("id")));
            lib.setName(attrs.getValue("name"));
            lib.setMd5(attrs.getValue("md5"));
            if (attrs.getValue("type") != null) {
                lib.setType(Integer.parseInt(attrs.getValue("type")));
            }
            // Only the exact strings 1 and true set the flag; TRUE or yes leave it false.
            lib.setEncrypted("1".equals(attrs.getValue("encrypted")) || "true".equals(attrs.getValue("encrypted")));
            if (attrs.getValue("url") != null) {
                lib.setUrl(attrs.getValue("url"));
                // A url attribute marks the url as unchanging; without one, no url is set here.
                lib.setHasAlwaysSameUrl(true);
            }
            libs.add(lib);
        }
    }

    List<Lib> getLibs() {
        return libs;
    }
}
