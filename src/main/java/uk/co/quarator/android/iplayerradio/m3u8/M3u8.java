/*
 * Collects the URLs a playlist parser finds after known tags, and a master flag the parser sets.
 */
package uk.co.quarator.android.iplayerradio.m3u8;

import java.util.ArrayList;
import java.util.List;

/**
 * An HLS playlist as M3u8Parser reads it: the URLs that follow its tagged lines, and whether it is a
 * master playlist (one that lists only variant streams).
 */
public class M3u8 {

    /**
     * The tags whose next line is a URL.
     */
    public enum Tag {
        /**
         * Lines of a master playlist that describe variant streams.
         */
        EXT_X_STREAM_INF("#EXT-X-STREAM-INF"),
        /**
         * Lines that describe media segments.
         */
        EXTINF("#EXTINF");

        private final String mPattern;

        Tag(String pattern) {
            mPattern = pattern;
        }

        public String getPattern() {
            return mPattern;
        }
    }

    /**
     * Kept in the order they are added.
     */
    private final List<String> mUrls = new ArrayList<String>();
    private boolean mIsMaster;

    public void addUrl(String url) {
        mUrls.add(url);
    }

    public List<String> getUrls() {
        // Returns the list itself, not a copy, so changes made by a caller show up here.
        return mUrls;
    }

    public boolean isMaster() {
        return mIsMaster;
    }

    public void setIsMaster(boolean isMaster) {
        mIsMaster = isMaster;
    }
}
