/*
 * Mutable record of one track-list entry: its title, identifiers, play offset and an artist list
 * built up one addArtist call at a time.
 */
package uk.co.quarator.android.iplayerradiov2.model;

import java.util.ArrayList;
import java.util.List;

public final class TrackListItem {
    private String title;
    private String pid;
    private String playEventPid;
    private String recordId;
    
    /**
     * getArtistList returns this same list, so callers' changes alter the item; addArtist appends
     * in order and keeps duplicates.
     */
    private List<String> artists = new ArrayList<String>();
    private int offset;
    
    public int getOffset() {
		return offset;
	}
	
	/**
	 * Returns the same field as getTitle().
	 */
	public String title() {
		return title;
	}
	
	public List<String> getArtistList() {
		return artists;
	}
	
	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void addArtist(String artist) {
		this.artists.add(artist);
	}

    public String getTitle() {
        return title;
    }

    public String getPid() {
        return pid;
    }
    
    public void setPid(String pid) {
    	this.pid = pid;
    }

    public String getPlayEventPid() {
        return playEventPid;
    }
    
    public void setPlayEventPid(String playEventPid) {
    	this.playEventPid = playEventPid;
    }

    public String getRecordId() {
        return recordId;
    }
    
    public void setRecordId(String recordId) {
    	this.recordId = recordId;
    }
}
