package com.cytavex.hss.xml;

/**
 * Marks the SAX handlers of the HSS server's responses.
 */
public interface DTD {
}
