/*
 * Holds one playlist of a download, with its URLs, bitrate, video size and segments in the order
 * they were added. HSSDownload.addPlaylist relies on its equals to skip duplicates.
 */
package com.cytavex.hss;

import java.io.Serializable;
import java.util.ArrayList;

class HSSDownloadPlaylist implements Serializable {
    private static final long serialVersionUID = -4829008939828843316L;
    public boolean download = false;
    public String redirectedUri;
    public String url;
    public String originalUrl;
    public int timescale = 0;
    public long bitrate;
    public int width = 0;
    public int height = 0;
    public String type = null;
    public String representationId;
    public int index;
    public boolean redirectionChecked;
    public int qualityIndex;
    public ArrayList<HSSDownloadSegment> segments = null;

    public void addSegment(HSSDownloadSegment segment)
    {
        // The segment list stays null until the first segment is added.
        if(segments == null)
        {
            segments = new ArrayList<>();
        }
        segments.add(segment);
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof HSSDownloadPlaylist) {
            // Two playlists are equal only if their URLs match, ignoring case. A playlist with a
            // null url equals nothing, not even itself, so addPlaylist never treats it as a
            // duplicate.
            if(url != null){
                return url.equalsIgnoreCase(((HSSDownloadPlaylist) o).url);
            }
        }
        return false;
    }

}
