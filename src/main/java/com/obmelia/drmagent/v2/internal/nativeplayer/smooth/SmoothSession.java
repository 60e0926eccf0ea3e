/*
 * Loads a Smooth Streaming manifest from the network or the agent cache and parses it into lists
 * that playback code reads back. open gets the raw bytes and stores them when caching is on. It
 * then runs them through DRMAgentImpl.filterMediaDescriptor and hands the result to parse. parse
 * sends every StreamIndex element through addStream, which fills the stream list, the video
 * quality levels, the audio tracks and the subtitle tracks in document order, and then decodes the
 * first ProtectionHeader. The getters return these lists and the header array themselves, and all
 * cache calls share the key from toCacheKey.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.smooth;

import android.util.Base64;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.AgentLog;
import com.obmelia.drmagent.v2.internal.CacheHelper;
import com.obmelia.drmagent.v2.internal.DRMAgentImpl;
import com.obmelia.drmagent.v2.internal.HttpExecutor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * A Smooth Streaming client manifest: its streams with their quality levels and fragments, and the
 * PlayReady header of its Protection element when the content is protected. The manifest passes
 * through the agent's media descriptor listeners, and is kept in the agent's cache while caching
 * is enabled.
 */
public class SmoothSession {

    /** A video quality level of the manifest, with the index of its QualityLevel element. */
    public static class VideoQualityLevel extends DRMContent.VideoQualityLevel {
        /**
         * Taken from the QualityLevel's Index attribute. When that attribute is absent, addStream
         * uses the count of video levels already parsed across all streams.
         */
        public final int mIndex;

        /**
         * Profile and profile level are always UNKNOWN; only codec, bitrate and size come from the
         * manifest.
         */
        VideoQualityLevel(int index, DRMContent.VideoCodec codec, int bitRate, int width, int height) {
            super(codec, DRMContent.VideoProfile.UNKNOWN, DRMContent.VideoProfileLevel.UNKNOWN, bitRate, width, height);
            mIndex = index;
        }
    }

    private final URL manifestUrl;
    /**
     * Holds every StreamIndex in document order, whatever its type. getVideoStream and getStream
     * search it linearly and return the first match.
     */
    private final List<SmoothSession$StreamIndex> streams = new ArrayList<SmoothSession$StreamIndex>();
    /**
     * Holds the levels of all video streams together, in document order.
     */
    private final List<VideoQualityLevel> qualityLevels = new ArrayList<VideoQualityLevel>();
    private final List<DRMContent.AudioTrack> audioTracks = new ArrayList<DRMContent.AudioTrack>();
    private final List<DRMContent.SubtitleTrack> subtitles = new ArrayList<DRMContent.SubtitleTrack>();
    /**
     * Stays null for clear content; isProtected and isEncrypted test exactly this.
     */
    private byte[] protectionHeader;

    private SmoothSession(URL manifestUrl) {
        this.manifestUrl = manifestUrl;
    }

    /**
     * open, isManifestCached and clearCachedData all build their key here, so they address the
     * same cache entry for the same URL.
     */
    public static String toCacheKey(URL manifestUrl) {
        return CacheHelper.toKey(manifestUrl.toString());
    }

    /** Fetches the manifest, or takes it from the cache in offline mode, and parses it. */
    public static SmoothSession open(URL manifestUrl) {
        String key = toCacheKey(manifestUrl);
        byte[] data;
        // In offline mode without a cached copy, this still falls through to a network fetch.
        if (AgentLog.offlineMode && CacheHelper.exists(key)) {
            data = CacheHelper.getEntry(key).getData();
        } else {
            data = HttpExecutor.fetch(manifestUrl, 0);
            if (CacheHelper.cachingEnabled) {
                // The raw bytes are stored before filtering, so a cached manifest goes through the
                // media descriptor listeners again on every open.
                CacheHelper.store(CacheHelper.createEntry(key, "manifest", data.length, data));
            }
        }
        return parse(manifestUrl, DRMAgentImpl.filterMediaDescriptor(data, manifestUrl));
    }

    public static SmoothSession parse(URL manifestUrl, byte[] manifest) {
        SmoothSession session = new SmoothSession(manifestUrl);
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            // External DTDs and entities are read as empty input instead of being loaded.
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            Element root = builder.parse(new ByteArrayInputStream(manifest)).getDocumentElement();
            // The root must be exactly SmoothStreamingMedia; any other root fails as a parse error
            // before any stream is read.
            if (!"SmoothStreamingMedia".equals(root.getTagName())) {
                throw new DRMAgentException("Not a Smooth Streaming manifest: " + root.getTagName(), DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR);
            }
            // getElementsByTagName returns all descendants in document order, so StreamIndex
            // elements are found at any depth.
            NodeList streamElements = root.getElementsByTagName("StreamIndex");
            for (int i = 0; i < streamElements.getLength(); i++) {
                session.addStream((Element) streamElements.item(i));
            }
            NodeList headers = root.getElementsByTagName("ProtectionHeader");
            if (headers.getLength() > 0) {
                // Only the first ProtectionHeader counts. Its text is trimmed so whitespace around
                // the base64 in the XML is not decoded.
                session.protectionHeader = Base64.decode(headers.item(0).getTextContent().trim(), Base64.DEFAULT);
            }
        } catch (DRMAgentException e) {
            throw e;
        } catch (Exception e) {
            throw new DRMAgentException("Error while parsing manifest: " + e.getMessage(), DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR, e);
        }
        return session;
    }

    private void addStream(Element element) {
        String type = element.getAttribute("Type");
        // An unnamed stream is named by its Type, so getStream("video") finds an unnamed video
        // stream.
        String name = element.getAttribute("Name").length() > 0 ? element.getAttribute("Name") : type;
        SmoothSession$StreamIndex stream = new SmoothSession$StreamIndex(type, name, element.getAttribute("Language"), element.getAttribute("Url"));
        List<DRMContent.AudioQualityLevel> audioLevels = new ArrayList<DRMContent.AudioQualityLevel>();
        // Each QualityLevel overwrites this, so a track's codec comes from its last QualityLevel.
        // It stays empty when there is none.
        String fourCC = "";
        // Holds the end time of the previous chunk in this stream, used when a c element has no t.
        long next = 0;
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (!(child instanceof Element)) {
                continue;
            }
            Element e = (Element) child;
            if ("QualityLevel".equals(e.getTagName())) {
                // A missing or non-numeric Bitrate throws NumberFormatException, which parse
                // reports as a parse error.
                int bitrate = Integer.parseInt(e.getAttribute("Bitrate"));
                fourCC = e.getAttribute("FourCC").toUpperCase();
                stream.qualityLevels.add(bitrate);
                if ("video".equals(type)) {
                    // Example: in the first video stream, two levels without Index get indexes 0
                    // and 1. The first level of a second video stream would then get 2.
                    int index = e.getAttribute("Index").length() > 0 ? Integer.parseInt(e.getAttribute("Index")) : qualityLevels.size();
                    qualityLevels.add(new VideoQualityLevel(index, videoCodec(fourCC), bitrate, intAttribute(e, "MaxWidth"), intAttribute(e, "MaxHeight")));
                } else if ("audio".equals(type)) {
                    audioLevels.add(new DRMContent.AudioQualityLevel(bitrate));
                }
            } else if ("c".equals(e.getTagName())) {
                // A chunk without t starts where the previous one ended: t=0 d=20000000 followed
                // by d=20000000 gives starts 0 and 20000000. A missing d counts as 0, so the next
                // chunk starts at the same time.
                long start = e.getAttribute("t").length() > 0 ? Long.parseLong(e.getAttribute("t")) : next;
                long duration = e.getAttribute("d").length() > 0 ? Long.parseLong(e.getAttribute("d")) : 0;
                stream.chunks.add(new SmoothSession$Chunk(start, duration));
                next = start + duration;
            }
        }
        // Every stream is kept here, including types other than audio and text that produce no
        // track.
        streams.add(stream);
        if ("audio".equals(type)) {
            DRMContent.AudioTrack track = new DRMContent.AudioTrack(stream.language, name, audioLevels);
            // AACH is tested before AAC because it also begins with AAC. The FourCC was
            // upper-cased, so matching ignores case.
            track.mAudioCodec = fourCC.startsWith("AACH") ? DRMContent.AudioCodec.HE_AAC : fourCC.startsWith("AAC") ? DRMContent.AudioCodec.AAC_LC
                    : "WMAP".equals(fourCC) ? DRMContent.AudioCodec.WMA : DRMContent.AudioCodec.UNKNOWN;
            audioTracks.add(track);
        } else if ("text".equals(type)) {
            DRMContent.SubtitleTrack track = new DRMContent.SubtitleTrack(stream.language, name);
            // Any FourCC other than DFXP, including an empty one, is treated as TTML.
            track.mFourCC = "DFXP".equals(fourCC) ? DRMContent.FourCC.DFXP : DRMContent.FourCC.TTML;
            subtitles.add(track);
        }
    }

    private static int intAttribute(Element e, String name) {
        // A missing attribute reads as an empty string in DOM and gives 0 here; a non-numeric
        // value throws.
        return e.getAttribute(name).length() > 0 ? Integer.parseInt(e.getAttribute(name)) : 0;
    }

    private static DRMContent.VideoCodec videoCodec(String fourCC) {
        // Both H264 and AVC1 map to H264; anything else, including an empty FourCC, is UNKNOWN
        // unless it is WVC1.
        if ("H264".equals(fourCC) || "AVC1".equals(fourCC)) {
            return DRMContent.VideoCodec.H264;
        }
        return "WVC1".equals(fourCC) ? DRMContent.VideoCodec.VC1 : DRMContent.VideoCodec.UNKNOWN;
    }

    public boolean isProtected() {
        return protectionHeader != null;
    }

    public boolean isEncrypted() {
        // Any manifest with a ProtectionHeader counts as encrypted.
        return isProtected();
    }

    /** The PlayReady header of the Protection element, null when the content is clear. */
    public byte[] getDrmHeader() {
        return protectionHeader;
    }

    public byte[] getHeaderBytes() {
        // Returns the same array as getDrmHeader, so a change to it is seen through both.
        return protectionHeader;
    }

    public List<VideoQualityLevel> getQualityLevels() {
        // Returns the session's own list, so changes made by a caller alter what later calls see;
        // the audio and subtitle getters behave the same way.
        return qualityLevels;
    }

    public List<DRMContent.AudioTrack> getAudioTracks() {
        return audioTracks;
    }

    public List<DRMContent.SubtitleTrack> getSubtitles() {
        return subtitles;
    }

    /** The first video stream, null when there is none. */
    public SmoothSession$StreamIndex getVideoStream() {
        for (SmoothSession$StreamIndex stream : streams) {
            // The type is compared exactly, so a StreamIndex of type "Video" is not found.
            if ("video".equals(stream.type)) {
                return stream;
            }
        }
        return null;
    }

    public SmoothSession$StreamIndex getStream(String name) {
        for (SmoothSession$StreamIndex stream : streams) {
            // Matches the Name, or the Type for unnamed streams; a null name matches nothing.
            if (stream.name.equals(name)) {
                return stream;
            }
        }
        return null;
    }

    public URL getManifestUrl() {
        return manifestUrl;
    }

    public boolean isManifestCached() {
        return CacheHelper.exists(toCacheKey(manifestUrl));
    }

    public void clearCachedData() {
        // Removes only the cached manifest; this session's parsed lists stay as they are.
        CacheHelper.remove(toCacheKey(manifestUrl));
    }
}
