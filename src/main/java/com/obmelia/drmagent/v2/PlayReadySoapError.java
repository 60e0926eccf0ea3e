/*
 * Parses a SOAP fault once, at construction, and keeps only the trimmed text of its first
 * StatusCode element in any namespace.
 */
package com.obmelia.drmagent.v2;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;
import java.io.StringReader;

/**
 * The SOAP fault a PlayReady license server answers with; its status code (e.g. 0x8004c605 when the
 * device must join a domain) is read from the fault's StatusCode element, null when there is none.
 */
public class PlayReadySoapError {

    private final String statusCode;

    public PlayReadySoapError(String soapXml) {
        String code = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness lets getElementsByTagNameNS match the local name StatusCode
            // under whatever prefix the server uses.
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Every external entity resolves to an in-memory reader, so parsing never fetches a
            // DTD or entity named in the XML.
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            Document document = builder.parse(new ByteArrayInputStream(soapXml.getBytes(StandardCharsets.UTF_8)));
            // The wildcard namespace matches StatusCode in any namespace, and only the first match
            // in document order is read.
            NodeList nodes = document.getElementsByTagNameNS("*", "StatusCode");
            if (nodes.getLength() > 0) {
                code = nodes.item(0).getTextContent().trim();
            }
        } catch (Exception e) {
            // Any failure, including null input or malformed XML, leaves the status code null
            // instead of throwing from the constructor.
            code = null;
        }
        this.statusCode = code;
    }

    public String getStatusCode() {
        return statusCode;
    }
}
