/*
 * Mutable holder for what the player plays: a live flag, an id and a stream URL, each set in the
 * constructor and replaceable through setters. Nothing is validated, so a null id or URL is stored
 * as given.
 */
package uk.co.quarator.android.iplayerradio.mediaplayer;

import java.net.URL;

/**
 * Base item that the player can handle
 */
public class PlayableItem {

    private boolean mIsLive;
    private String mId;
    private URL mUrl;

    public PlayableItem(boolean live, String id, URL url) {
        mIsLive = live;
        mId = id;
        mUrl = url;
    }
    
    public boolean isLive() {
        return mIsLive;
    }
    
    public void setLive(boolean isLive) {
        mIsLive = isLive;
    }
    
    public String getId() {
        return mId;
    }
    
    public void setId(String id) {
        mId = id;
        
    }
    
    public URL getUrl() {
        return mUrl;
    }
    
    public void setUrl(URL url) {
        mUrl = url;
    }
}
