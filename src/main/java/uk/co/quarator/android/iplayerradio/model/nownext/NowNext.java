/*
 * Wraps a list of broadcasts in which index 0 is read as the broadcast on now and index 1 as the
 * one on next. Each getter returns null when the list is null or too short. The episode, episode
 * id and playlist lookups chain through getNow and getNext, and yield null whenever a step has
 * nothing.
 */
package uk.co.quarator.android.iplayerradio.model.nownext;

import java.util.List;

import uk.co.quarator.android.iplayerradio.model.Broadcast;
import uk.co.quarator.android.iplayerradio.model.Episode;

public class NowNext{
	List<Broadcast> mBroadcasts;
    
	public NowNext(List<Broadcast> broadcasts) {
		mBroadcasts = broadcasts;
	}
	
	public String getNowEpisodeId(){
		Broadcast now = getNow();
		return now == null ? null : now.getEpisodeId();
	}
	
	public String getNextEpisodeId(){
		Broadcast next = getNext();
		return next==null ? null : next.getEpisodeId();
	}
	
    public String getNowPlaylistUrl() {
        Episode episode = getBroadcastEpisode(getNow());
        return episode == null ? null : episode.getPlaylistUrl();
    }

    public Episode getNowEpisode() {
    	return getBroadcastEpisode(getNow());
	}

	public Episode getNextEpisode() {
		return getBroadcastEpisode(getNext());
	}

	private Episode getBroadcastEpisode(Broadcast broadcast) {
		return broadcast == null ? null : (broadcast.getEpisode());		
	}

	/**
	 * A list with one entry gives a now broadcast but a null next one.
	 */
	public Broadcast getNext() {
		return (mBroadcasts != null) && (mBroadcasts.size() > 1) ? mBroadcasts.get(1) : null;
	}

	public Broadcast getNow() {
		return (mBroadcasts!= null) && (mBroadcasts.size() > 0) ? mBroadcasts.get(0) : null;
	}
}
