/*
 * Holds one stream's descriptive strings as final fields set by the package-private constructor,
 * plus two lists that start empty and are filled in after construction.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.smooth;

import java.util.ArrayList;
import java.util.List;

/**
 * A stream of a Smooth Streaming manifest: its type (video, audio, text), name, language, the
 * template of its fragment URLs, the bitrates of its quality levels and its fragments.
 */
public class SmoothSession$StreamIndex {

    final String type;
    final String name;
    final String language;
    final String urlTemplate;
    /**
     * The getters hand out these live lists, so entries added or removed through them change this
     * stream index itself.
     */
    final List<Integer> qualityLevels = new ArrayList<Integer>();
    final List<SmoothSession$Chunk> chunks = new ArrayList<SmoothSession$Chunk>();

    SmoothSession$StreamIndex(String type, String name, String language, String urlTemplate) {
        this.type = type;
        this.name = name;
        this.language = language;
        this.urlTemplate = urlTemplate;
    }

    public String getName() {
        return name;
    }

    public String getUrlTemplate() {
        return urlTemplate;
    }

    public List<Integer> getQualityLevels() {
        return qualityLevels;
    }

    public List<SmoothSession$Chunk> getChunks() {
        return chunks;
    }
}
