/*
 * Parses an #EXT-X-KEY whose URI embeds a base64 header into a KeyEntry. The entry holds the
 * decoded header, the method and a 16-byte base IV. It then tracks the segments mapped to it and
 * whether a license was acquired. fromKey is the entry point; mappings and licenseAcquired are
 * public and mutable, so other code fills them in.
 */
package com.obmelia.drmagent.v2.internal.ocsic;

import android.util.Base64;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A PlayReady key of an HLS playlist whose header the playlist carries itself (a data URI), with
 * the segments it encrypts, by URL. The initialisation vector of a segment is the key's IV plus
 * the segment's sequence number.
 */
public class KeyEntry {

    /** The key's URI. */
    public final String name;

    /** The PlayReady header of the key. */
    public final byte[] keyData;
    /**
     * Same array as keyData, not a copy.
     */
    public final byte[] drmHeader;

    /** The playlist the key is in. */
    public final String contentUri;

    public final String encryptionMethod;

    public final byte[] baseIv;

    /**
     * Keyed by segment URL, in insertion order; a repeated URL replaces its earlier segment.
     */
    public final Map<String, KeyEntry$Segment> mappings = new LinkedHashMap<String, KeyEntry$Segment>();

    public boolean licenseAcquired;

    KeyEntry(String name, byte[] header, String contentUri, String encryptionMethod, byte[] baseIv) {
        this.name = name;
        this.keyData = header;
        this.drmHeader = header;
        this.contentUri = contentUri;
        this.encryptionMethod = encryptionMethod;
        this.baseIv = baseIv;
    }

    /**
     * The entry of an #EXT-X-KEY whose URI is a base64 data URI holding the header; null for other
     * keys. The IV attribute (0x...) gives the IV; without it the IV is zero.
     */
    public static KeyEntry fromKey(String uri, String method, String iv, String contentUri) {
        // A key whose URI is not a base64 data URI gives null, so callers can skip it.
        if (uri == null || !uri.startsWith("data:") || !uri.contains("base64,")) {
            return null;
        }
        // Decodes everything after the first "base64,"; any media-type parameters before it are
        // ignored.
        byte[] header = Base64.decode(uri.substring(uri.indexOf("base64,") + "base64,".length()), Base64.DEFAULT);
        byte[] baseIv = new byte[16];
        // Reads two hex digits per byte, left to right: 0x0A0B gives bytes 0x0A and 0x0B followed
        // by 14 zeros. Digits past the 32nd and a trailing odd digit are ignored, and a non-hex
        // digit throws NumberFormatException.
        if (iv != null && iv.length() > 2 && (iv.startsWith("0x") || iv.startsWith("0X"))) {
            String hex = iv.substring(2);
            for (int i = 0; i < 16 && 2 * i + 2 <= hex.length(); i++) {
                baseIv[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
        }
        return new KeyEntry(uri, header, contentUri, method, baseIv);
    }

    /** Whether segments under this key are encrypted, and so need a license to play. */
    public boolean requiresLicense() {
        // Null or NONE means clear; the comparison is case-sensitive.
        return encryptionMethod != null && !"NONE".equals(encryptionMethod);
    }

    public String describe() {
        // Cuts the name to 40 characters, because a data URI name carries the whole header.
        return "KeyEntry{name=" + (name.length() > 40 ? name.substring(0, 40) + "..." : name)
                + ", method=" + encryptionMethod + ", segments=" + mappings.size() + ", licenseAcquired=" + licenseAcquired + "}";
    }
}
