/*
 * Extracts the TTML document from a fragment's bytes, parses it with a namespace-aware DOM and
 * returns one cue per paragraph, with times in milliseconds. parse is the entry point and turns
 * every failure into a DRMAgentException with MEDIA_DESCRIPTOR_PARSE_ERROR. parseDocument finds
 * and parses the XML, textOf flattens paragraph text, and toMillis reads time expressions using
 * the document's tick rate.
 */
package com.obmelia.drmagent.v2.internal.subtitle;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import org.xml.sax.InputSource;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the cues of a TTML subtitle fragment: the TTML document in the fragment's data (the
 * document alone, or inside an MP4 fragment's media data) and the begin, end and text of each of
 * its paragraphs.
 */
public final class SubtitleFragmentParser {

    private SubtitleFragmentParser() {
    }

    public static List<SubtitleFragmentParser$Cue> parse(byte[] data) {
        try {
            return parseDocument(data);
        } catch (DRMAgentException e) {
            // Rethrown as it is, so the missing-document error keeps its message.
            throw e;
        } catch (Exception e) {
            // Wraps XML, number-format and time-expression errors, including an empty begin or end
            // attribute that toMillis cannot read.
            throw new DRMAgentException("Error while parsing subtitle fragment: " + e.getMessage(), DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR, e);
        }
    }

    private static List<SubtitleFragmentParser$Cue> parseDocument(byte[] data) throws Exception {
        // The whole fragment is decoded as UTF-8 so the markup can be found by text search even
        // when binary MP4 boxes surround it.
        String text = new String(data, StandardCharsets.UTF_8);
        // Takes the span from the first "<tt" to the last "</tt>", cutting off bytes before and
        // after the document that the XML parser would reject.
        int start = text.indexOf("<tt");
        int end = text.lastIndexOf("</tt>");
        if (start < 0 || end < start) {
            throw new DRMAgentException("No TTML document in subtitle fragment", DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR);
        }
        // Searches back from "<tt" so an XML declaration before the root is kept.
        int xmlStart = text.lastIndexOf("<?xml", start);
        String document = text.substring(xmlStart >= 0 ? xmlStart : start, end + "</tt>".length());

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Needed for getAttributeNS, getElementsByTagNameNS and getLocalName to resolve names by
        // namespace.
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        Element root = builder.parse(new ByteArrayInputStream(document.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        String tickRateValue = root.getAttributeNS("http://www.w3.org/ns/ttml#parameter", "tickRate");
        // Ticks per second for t offsets; 10000000 when the root gives no ttp:tickRate.
        long tickRate = tickRateValue.length() > 0 ? Long.parseLong(tickRateValue) : 10000000L;

        List<SubtitleFragmentParser$Cue> cues = new ArrayList<SubtitleFragmentParser$Cue>();
        // Finds paragraphs in any namespace, at any depth, in document order.
        NodeList paragraphs = root.getElementsByTagNameNS("*", "p");
        for (int i = 0; i < paragraphs.getLength(); i++) {
            Element p = (Element) paragraphs.item(i);
            // Cue times are read from the p element itself; begin or end set only on an enclosing
            // element is not applied.
            cues.add(new SubtitleFragmentParser$Cue(toMillis(p.getAttribute("begin"), tickRate),
                    toMillis(p.getAttribute("end"), tickRate), textOf(p).trim()));
        }
        return cues;
    }

    private static String textOf(Node node) {
        StringBuilder sb = new StringBuilder();
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            // Text nodes are appended as they are; br becomes a line break, and other elements
            // such as span add their own text recursively.
            if (child.getNodeType() == Node.TEXT_NODE) {
                sb.append(child.getNodeValue());
            } else if ("br".equals(child.getLocalName())) {
                sb.append('\n');
            } else {
                sb.append(textOf(child));
            }
        }
        return sb.toString();
    }

    /**
     * A TTML time expression in milliseconds: "hh:mm:ss(.fff)" or an offset with the unit h, m,
     * s, ms or t (ticks).
     */
    static long toMillis(String time, long tickRate) {
        time = time.trim();
        // Clock time: each part multiplies the running total by 60, so 00:01:02.5 gives
        // (0*60+1)*60+2.5 = 62.5 s, returned as 62500 ms.
        if (time.contains(":")) {
            String[] parts = time.split(":");
            double seconds = 0;
            for (String part : parts) {
                seconds = seconds * 60 + Double.parseDouble(part);
            }
            return Math.round(seconds * 1000);
        }
        // Checked before the one-letter units, because "ms" also ends in s and would otherwise
        // leave "500m" for parseDouble.
        if (time.endsWith("ms")) {
            return Math.round(Double.parseDouble(time.substring(0, time.length() - 2)));
        }
        // Everything but the last character is the number; an empty string fails here with
        // StringIndexOutOfBoundsException.
        double value = Double.parseDouble(time.substring(0, time.length() - 1));
        switch (time.charAt(time.length() - 1)) {
            case 'h':
                return Math.round(value * 3600000);
            case 'm':
                return Math.round(value * 60000);
            case 's':
                return Math.round(value * 1000);
            case 't':
                // Example at the default rate: 12345678t is 12345678 * 1000 / 10000000 = 1234.5678
                // ms, rounded to 1235.
                return Math.round(value * 1000 / tickRate);
            default:
                throw new IllegalArgumentException("Unsupported time expression: " + time);
        }
    }
}
