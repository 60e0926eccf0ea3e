/*
 * Parses an HLS playlist's text once, in the constructor, into variant URLs, segment URLs paired
 * with the key that covers each, every key whose METHOD isn't NONE, and the media sequence number.
 * The text comes from the cache in offline mode and otherwise from the network, and
 * DRMAgentImpl.filterMediaDescriptorText runs on it before parsing. getSubPlaylists builds all
 * variants lazily, and isDrmProtected, getDrmUrl and process call it, so any of them can start the
 * variants' own fetches. getHeaderUrl picks a key resource to fetch as an HlsSegment, while
 * process turns PlayReady keys into KeyEntry objects with segment mappings for a
 * HeadlessHlsSession.
 */
package com.obmelia.drmagent.v2.internal.hls.playlist;

import com.obmelia.drmagent.v2.internal.AgentLog;
import com.obmelia.drmagent.v2.internal.CacheHelper;
import com.obmelia.drmagent.v2.internal.DRMAgentImpl;
import com.obmelia.drmagent.v2.internal.HttpExecutor;
import com.obmelia.drmagent.v2.internal.ocsic.HeadlessHlsSession;
import com.obmelia.drmagent.v2.internal.ocsic.KeyEntry;
import com.obmelia.drmagent.v2.internal.ocsic.KeyEntry$Segment;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An HLS playlist: a master playlist's variant playlists, or a media playlist's segments and the
 * keys (#EXT-X-KEY) they are encrypted with. The text passes through the agent's media descriptor
 * listeners, and is kept in the agent's cache while caching is enabled. Variant playlists are
 * fetched when first asked for.
 */
public class HlsPlaylist2 {

    /**
     * Matches one NAME=value pair of an attribute list. The quoted alternative is tried first, so
     * a quoted value may hold commas, while an unquoted value runs up to the next comma.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    private static final String PLAYREADY_KEY_FORMAT = "com.microsoft.playready";

    /** Whether the playlist's keys are bound headless, by the agent rather than the player. */
    public boolean headlessEnabled;

    private final URL url;

    private final List<URL> subPlaylistUrls = new ArrayList<URL>();
    /**
     * Stays null until a call to getSubPlaylists succeeds, and clearCachedData reaches only the
     * variants loaded by then.
     */
    private List<HlsPlaylist2> subPlaylists;

    private final List<URL> segmentUrls = new ArrayList<URL>();
    /**
     * Runs parallel to segmentUrls: entry i is the key in force for segment i, or null when no key
     * came before it or the last key had METHOD=NONE.
     */
    private final List<Map<String, String>> segmentKeys = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> keys = new ArrayList<Map<String, String>>();
    private long mediaSequence;

    /** Fetches the playlist. */
    public HlsPlaylist2(URL url, boolean headlessEnabled) {
        this.url = url;
        this.headlessEnabled = headlessEnabled;
        parse(load(url));
    }

    /** A playlist whose text was fetched already. */
    public HlsPlaylist2(URL url, String content) {
        this.url = url;
        parse(content);
    }

    /**
     * The raw bytes are cached before filtering, so filterMediaDescriptorText runs again on every
     * load, offline hits included. In offline mode a missing cache entry still falls through to
     * the network, and the bytes are always decoded as UTF-8.
     */
    private static String load(URL url) {
        String key = CacheHelper.toKey(url.toString());
        byte[] data;
        if (AgentLog.offlineMode && CacheHelper.exists(key)) {
            data = CacheHelper.getEntry(key).getData();
        } else {
            data = HttpExecutor.fetch(url, 0);
            if (CacheHelper.cachingEnabled) {
                CacheHelper.store(CacheHelper.createEntry(key, "playlist", data.length, data));
            }
        }
        return DRMAgentImpl.filterMediaDescriptorText(new String(data, StandardCharsets.UTF_8), url);
    }

    /**
     * A URI line is a variant when #EXT-X-STREAM-INF came before it and a segment when #EXTINF
     * did; otherwise it is ignored, and both flags reset after it. Example: KEY with
     * METHOD=AES-128, EXTINF, a.ts, then KEY with METHOD=NONE, EXTINF, b.ts gives segmentKeys
     * [that key, null] and one entry in keys.
     */
    private void parse(String content) {
        Map<String, String> currentKey = null;
        boolean variantPending = false;
        boolean segmentPending = false;
        for (String rawLine : content.split("\r?\n")) {
            String line = rawLine.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                variantPending = true;
            } else if (line.startsWith("#EXTINF")) {
                segmentPending = true;
            } else if (line.startsWith("#EXT-X-MEDIA-SEQUENCE:")) {
                mediaSequence = Long.parseLong(line.substring(line.indexOf(':') + 1).trim());
            } else if (line.startsWith("#EXT-X-KEY:")) {
                currentKey = attributes(line.substring(line.indexOf(':') + 1));
                if (!"NONE".equals(currentKey.get("METHOD"))) {
                    keys.add(currentKey);
                } else {
                    currentKey = null;
                }
            } else if (!line.startsWith("#")) {
                URL resolved = resolve(line);
                if (resolved == null) {
                    // The pending flag is left set here, so the next URI line that resolves takes
                    // this one's place as a variant or a segment.
                    continue;
                }
                if (variantPending) {
                    subPlaylistUrls.add(resolved);
                } else if (segmentPending) {
                    segmentUrls.add(resolved);
                    segmentKeys.add(currentKey);
                }
                variantPending = false;
                segmentPending = false;
            }
        }
    }

    /**
     * Example: METHOD=SAMPLE-AES,URI="k1,a",IV=0x1F gives METHOD→SAMPLE-AES, URI→k1,a and IV→0x1F,
     * in that order. A repeated name keeps its last value.
     */
    private static Map<String, String> attributes(String list) {
        Map<String, String> result = new LinkedHashMap<String, String>();
        Matcher m = ATTRIBUTE.matcher(list);
        while (m.find()) {
            String value = m.group(2);
            // The length check keeps a lone quote, which the unquoted branch can match, as it is
            // rather than cutting it to an invalid range.
            if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
                value = value.substring(1, value.length() - 1);
            }
            result.put(m.group(1), value);
        }
        return result;
    }

    private URL resolve(String reference) {
        try {
            return new URL(url, reference);
        } catch (MalformedURLException e) {
            AgentLog.error("HlsPlaylist2", "Bad URI in playlist " + url + ": " + reference);
            return null;
        }
    }

    public boolean hasSubPlaylists() {
        return !subPlaylistUrls.isEmpty();
    }

    /**
     * Fetches every variant in playlist order on the first call. The list is assigned only after
     * all of them succeed, so if one constructor throws, the next call starts over. The method is
     * synchronized so that concurrent first calls don't fetch twice.
     */
    public synchronized List<HlsPlaylist2> getSubPlaylists() {
        if (subPlaylists == null) {
            List<HlsPlaylist2> loaded = new ArrayList<HlsPlaylist2>();
            for (URL subUrl : subPlaylistUrls) {
                loaded.add(new HlsPlaylist2(subUrl, headlessEnabled));
            }
            subPlaylists = loaded;
        }
        return subPlaylists;
    }

    /** The first media segment, null when the playlist has none. */
    public HlsSegment getSegment() {
        return segmentUrls.isEmpty() ? null : new HlsSegment(segmentUrls.get(0));
    }

    /** Whether the playlist's key is a resource holding the protected header of the content. */
    public boolean hasProtectedHeader() {
        return getHeaderUrl() != null;
    }

    public HlsSegment getHeaderSegment() {
        URL headerUrl = getHeaderUrl();
        return headerUrl == null ? null : new HlsSegment(headerUrl);
    }

    /**
     * Takes the first key whose URI is present and isn't a data: URI, resolved against this
     * playlist. If that URI fails to resolve, the result is null and later keys are not tried.
     */
    private URL getHeaderUrl() {
        for (Map<String, String> key : keys) {
            String uri = key.get("URI");
            if (uri != null && !uri.startsWith("data:")) {
                return resolve(uri);
            }
        }
        return null;
    }

    /** Whether the playlist, or else its first variant, has encrypted segments. */
    public boolean isDrmProtected() {
        // Checking the first variant loads all variants through getSubPlaylists, so on a master
        // playlist this costs one fetch per variant.
        if (!keys.isEmpty()) {
            return true;
        }
        return hasSubPlaylists() && getSubPlaylists().get(0).isDrmProtected();
    }

    /** The URL of the playlist, this or its first variant's, that carries the keys; null if none. */
    public URL getDrmUrl() {
        if (!keys.isEmpty()) {
            return url;
        }
        return hasSubPlaylists() ? getSubPlaylists().get(0).getDrmUrl() : null;
    }

    public void setHeadlessSession(HeadlessHlsSession session) {
        if (session != null) {
            process(session);
        }
    }

    /**
     * Hands the session the PlayReady keys whose header is in the playlist (a data URI), each
     * with the segments it encrypts; then does the same for each variant playlist.
     */
    public void process(HeadlessHlsSession session) {
        // Keyed by key URI, so segments sharing a URI share one KeyEntry, kept in order of first
        // use. Segments with no key or another KEYFORMAT are passed over.
        Map<String, KeyEntry> entries = new LinkedHashMap<String, KeyEntry>();
        for (int i = 0; i < segmentUrls.size(); i++) {
            Map<String, String> key = segmentKeys.get(i);
            if (key == null || !PLAYREADY_KEY_FORMAT.equals(key.get("KEYFORMAT"))) {
                continue;
            }
            String keyUri = key.get("URI");
            KeyEntry entry = entries.get(keyUri);
            if (entry == null) {
                entry = KeyEntry.fromKey(keyUri, key.get("METHOD"), key.get("IV"), url.toString());
                // A null from KeyEntry.fromKey is not remembered, so the next segment with the
                // same URI calls it again.
                if (entry == null) {
                    continue;
                }
                entries.put(keyUri, entry);
            }
            // The sequence number is the media sequence plus the segment's index. With
            // #EXT-X-MEDIA-SEQUENCE:100, the third segment (i = 2) maps its URL to 102.
            entry.mappings.put(segmentUrls.get(i).toString(), new KeyEntry$Segment(mediaSequence + i));
        }
        for (KeyEntry entry : entries.values()) {
            session.addKeyEntry(entry);
        }
        if (hasSubPlaylists()) {
            for (HlsPlaylist2 subPlaylist : getSubPlaylists()) {
                subPlaylist.process(session);
            }
        }
    }

    public boolean hasCachedData() {
        return CacheHelper.exists(CacheHelper.toKey(url.toString()));
    }

    /**
     * Removes the entry under this playlist's URL key, then recurses only into variants already
     * loaded; variants not yet loaded keep their entries.
     */
    public void clearCachedData() {
        CacheHelper.remove(CacheHelper.toKey(url.toString()));
        if (subPlaylists != null) {
            for (HlsPlaylist2 subPlaylist : subPlaylists) {
                subPlaylist.clearCachedData();
            }
        }
    }
}
