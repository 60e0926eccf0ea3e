/*
 * Keeps one static, class-wide map from proxy paths to MappedEntry records, plus the UUID of the
 * session those entries belong to. registerSession clears the map when the session changes, lookup
 * reads it, and clear empties it without touching the session id. All three are synchronized on
 * the class.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Maps the paths the native player asks the local proxy for to what they stand for: a playlist or
 * a media segment of the content being played. Only the current session's entries are kept.
 */
public final class UrlMapper {

    /** What a proxy path stands for. */
    public static class MappedEntry {

        public enum Type {
            ROOT_PLAYLIST,
            PLAYLIST,
            MEDIA_SEGMENT
        }

        public Type type;
        /** The remote URL the path stands for, and the one to use for it when it was rewritten. */
        public String url;
        public String targetUrl;
        public String contentType;
        public long offset;
        public int dataIndex;
        public int index;
        public int bitrate;
        public int defaultBitrate;
        public String variantName;
        public String variantKey;
        public byte[] content;
        public boolean fromCache;

        @Override
        public String toString() {
            // Shows only the type, both URLs, the index and the bitrate; the content bytes and
            // other fields are left out.
            return "MappedEntry{type=" + type + ", url=" + url + ", targetUrl=" + targetUrl + ", index=" + index + ", bitrate=" + bitrate + "}";
        }
    }

    private static final Map<String, MappedEntry> entries = new HashMap<String, MappedEntry>();

    private static UUID sessionId;

    private UrlMapper() {
    }

    /** Makes the session the current one; entries of another session are dropped. */
    public static synchronized void registerSession(UUID uuid) {
        // Registering the same UUID again keeps the entries. A null UUID clears them every time,
        // since no session id ever equals null here.
        if (sessionId == null || !sessionId.equals(uuid)) {
            entries.clear();
        }
        sessionId = uuid;
    }

    /**
     * Behaves the same as registerSession, so it also clears the entries when the id differs.
     */
    public static void setSessionId(UUID uuid) {
        registerSession(uuid);
    }

    public static synchronized MappedEntry lookup(String path) {
        return entries.get(path);
    }

    public static synchronized void clear() {
        entries.clear();
    }
}
