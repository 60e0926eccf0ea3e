/*
 * Downloads an MPD, runs its bytes through DRMAgentImpl.filterMediaDescriptor, and parses the
 * result with a namespace-aware DOM parser. It walks every ContentProtection element in any
 * namespace and keeps those whose schemeIdUri equals PLAYREADY_SCHEME, ignoring case. It then
 * Base64-decodes the trimmed text of the first pro element found under one of them.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.dash;

import android.util.Base64;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMAgentImpl;
import com.obmelia.drmagent.v2.internal.HttpExecutor;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * Reads an MPEG-DASH manifest (MPD) for the PlayReady header of its content: the "pro" element of
 * the ContentProtection descriptor of the PlayReady system.
 */
public final class DashManifestReader {

    static final String PLAYREADY_SCHEME = "urn:uuid:9a04f079-9840-4286-ab92-e65be0885f95";

    private DashManifestReader() {
    }

    /** The PlayReady header of the content, null when the manifest carries none. */
    public static byte[] readDrmHeader(URL manifestUrl) {
        // The fetch and the filter run outside the try, so their failures are not wrapped as
        // MEDIA_DESCRIPTOR_PARSE_ERROR.
        byte[] manifest = DRMAgentImpl.filterMediaDescriptor(HttpExecutor.fetch(manifestUrl, 0), manifestUrl);
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // External entities and DTDs the manifest refers to are read as empty input instead of
            // being fetched.
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            Element root = builder.parse(new ByteArrayInputStream(manifest)).getDocumentElement();
            NodeList protections = root.getElementsByTagNameNS("*", "ContentProtection");
            for (int i = 0; i < protections.getLength(); i++) {
                Element protection = (Element) protections.item(i);
                if (!PLAYREADY_SCHEME.equalsIgnoreCase(protection.getAttribute("schemeIdUri"))) {
                    continue;
                }
                NodeList pro = protection.getElementsByTagNameNS("*", "pro");
                // A PlayReady descriptor with no pro element is passed over, and the search goes
                // on to the next descriptor.
                if (pro.getLength() > 0) {
                    // Malformed Base64 throws IllegalArgumentException, which the catch below
                    // turns into a DRMAgentException.
                    return Base64.decode(pro.item(0).getTextContent().trim(), Base64.DEFAULT);
                }
            }
            return null;
        } catch (Exception e) {
            throw new DRMAgentException("Error while parsing MPEG-DASH manifest: " + e.getMessage(), DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR, e);
        }
    }
}
