// Stand-in for ExoPlayer r1's dash.mpd.MediaPresentationDescriptionParser (r1 is not served):
// reads the MPD's type, availability start, UTC timing and its periods' adaptation sets.
package com.google.android.exoplayer.dash.mpd;

import com.google.android.exoplayer.ParserException;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.util.ManifestFetcher;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class MediaPresentationDescriptionParser implements ManifestFetcher.Parser<MediaPresentationDescription> {

    public MediaPresentationDescriptionParser() {
    }

    @Override
    public MediaPresentationDescription parse(String connectionUrl, InputStream inputStream) throws ParserException {
        Element mpd;
        try {
            mpd = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream).getDocumentElement();
        } catch (Exception e) {
            throw new ParserException("Unreadable MPD: " + e.getMessage());
        }
        if (!"MPD".equals(mpd.getNodeName())) {
            throw new ParserException("Not an MPD: " + mpd.getNodeName());
        }
        boolean dynamic = "dynamic".equals(mpd.getAttribute("type"));
        String start = mpd.getAttribute("availabilityStartTime");
        long availabilityStartTime = start.isEmpty() ? -1 : OffsetDateTime.parse(start).toInstant().toEpochMilli();
        UtcTimingElement utcTiming = null;
        List<Period> periods = new ArrayList<>();
        // Only UTCTiming and Period children are read; BaseURL, durations and the other MPD data
        // that ExoPlayer's parser keeps are dropped here.
        for (Element child : children(mpd)) {
            if (child.getNodeName().equals("UTCTiming")) {
                utcTiming = new UtcTimingElement(child.getAttribute("schemeIdUri"), child.getAttribute("value"));
            } else if (child.getNodeName().equals("Period")) {
                periods.add(parsePeriod(child));
            }
        }
        return new MediaPresentationDescription(availabilityStartTime, dynamic, utcTiming, periods);
    }

    private static Period parsePeriod(Element period) {
        List<AdaptationSet> adaptationSets = new ArrayList<>();
        for (Element set : children(period)) {
            if (set.getNodeName().equals("AdaptationSet")) {
                List<Representation> representations = new ArrayList<>();
                String mimeType = set.getAttribute("mimeType");
                for (Element representation : children(set)) {
                    if (representation.getNodeName().equals("Representation")) {
                        String type = representation.hasAttribute("mimeType") ? representation.getAttribute("mimeType") : mimeType;
                        // Only id, mimeType, width, height and bandwidth are read, each number -1
                        // when absent; the segment information that ExoPlayer's parser puts in
                        // each Representation is skipped.
                        representations.add(new Representation(new Format(representation.getAttribute("id"), type,
                                intAttribute(representation, "width"), intAttribute(representation, "height"),
                                intAttribute(representation, "bandwidth"))));
                        mimeType = type;
                    }
                }
                String contentType = set.hasAttribute("contentType") ? set.getAttribute("contentType") : mimeType;
                adaptationSets.add(new AdaptationSet(typeOf(contentType), representations));
            }
        }
        return new Period(adaptationSets);
    }

    private static int typeOf(String contentType) {
        if (contentType.startsWith("video")) {
            return AdaptationSet.TYPE_VIDEO;
        } else if (contentType.startsWith("audio")) {
            return AdaptationSet.TYPE_AUDIO;
        } else if (contentType.startsWith("text") || contentType.contains("ttml")) {
            return AdaptationSet.TYPE_TEXT;
        }
        return AdaptationSet.TYPE_UNKNOWN;
    }

    private static int intAttribute(Element element, String name) {
        return element.hasAttribute(name) ? Integer.parseInt(element.getAttribute(name)) : -1;
    }

    private static List<Element> children(Element parent) {
        List<Element> elements = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                elements.add((Element) node);
            }
        }
        return elements;
    }
}
