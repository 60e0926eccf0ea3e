package uk.co.quarator.android.iplayerradio.stats;

import java.util.HashMap;

import uk.co.quarator.android.iplayerradio.nativeplayerhls.IstatsUpdater;

/**
 * A target for all user action and playback related events. 
 *
 */
public interface IStatsTracker {
	
	/**
	 * Call when a new view begins 
	 */
	void trackView(String counterName);
	
	/**
	 * Call when a new view begins 
	 * @param labels (optional)
	 */
	void trackView(String counterName, HashMap<String,String> labels);
	
    /**
     * Call to log any user action
     */
	void trackUserAction(String counterName, String actionType, String actionName);
	
	/**
	 * Call to log any user action
	 * @param labels (optional)
	 */
	void trackUserAction(String counterName, String actionType, String actionName, HashMap<String, String> labels);

	/**
	 * Prep before disposal 
	 */
	void invalidate();

	/**
	 * Call when a new media source starts to play in this player
	 * Must be called,
	 * 		on Change of Service for Live Media
	 * 		on Load of AV Media (for both OD and Live)
	 */
	void updateMediaSource(String episodePid, String versionPid, String serviceId, boolean isOnDemand, boolean isAudio, boolean isScheduled, boolean fromDownload, boolean isEpisode);
	
	/**
	 * Call once, when position and duration become accessible.
	 * Automates tracking of position-sensitive source events. 
	 */
	void setPositionProvider(IstatsUpdater.PositionProvider provider);
	
	/**
	 * Call when requesting a Playlist.
	 */
	void trackAVPlayInitiated(int positionSeconds);
	
	/**
	 * Call when requesting a Playlist.
	 * @param labels (optional)
	 */
	void trackAVPlayInitiated(int positionSeconds, HashMap<String, String> labels);
	
	/**
	 * Call when a buffer has the first segment downloaded.
	 */
	void trackAVBufferEvent(int positionSeconds);
	
	/**
	 * Call when a buffer has the first segment downloaded.
	 * @param labels (optional)
	 */
	void trackAVBufferEvent(int positionSeconds, HashMap<String, String> labels);
	
	/**
	 * Call when playback from 0s begins
	 */
	void trackAVPlayEvent(int positionSeconds);

	/**
	 * Call when playback from 0s begins.
	 * @param labels (optional)
	 */
	void trackAVPlayEvent(int positionSeconds, HashMap<String, String> labels);
	
	/**
	 * Call when playback from position > 0s begins
	 */
	void trackAVResumeEvent(int positionSeconds);
	
	/**
	 * Call when playback from position > 0s begins
	 * @param labels (optional)
	 */
	void trackAVResumeEvent(int positionSeconds, HashMap<String, String> labels);
   
    /**
     * Call when playback is fully stopped/reset.
	 */
	void trackAVStopEvent(int positionSeconds);

	/**
	 * Call when playback is fully stopped/reset.
	 */
    void trackAVStopEvent(int positionSeconds, HashMap<String, String> labels);
    
    /**
     * Call when playback pauses.
	 */
	void trackAVPauseEvent(int positionSeconds);

	/**
	 * Call when playback pauses.
	 */
    void trackAVPauseEvent(int positionSeconds, HashMap<String, String> labels);
 
    /**
     * Call when user uses timeline to set playback position.
     * @param toSeconds is the current position.
     */	
	void trackAVSeekEvent(int fromSeconds, int toSeconds);

	/**
	 * Call when user uses timeline to set playback position.
	 * @param toSeconds is the current position.
	 */
	void trackAVSeekEvent(int fromSeconds, int toSeconds, HashMap<String, String> labels);
	
	/**
	 * Call when playback completes.
	 */
    void trackAVEndEvent(int positionSeconds);
    
    /**
	 * Call when playback completes.
	 */
	void trackAVEndEvent(int positionSeconds, HashMap<String, String> labels);
	
	/**
	 * Call on any av-related error
	 */
	void trackAVError(int position, String error);
	
	/**
	 * Call when the app comes to the foreground
	 * @param labels (optional)
	 */
	void appForegroundedEvent(HashMap<String, String> labels);
    
	/**
     * Call when the app goes to the background
     * @param labels (optional)
     */
    void appBackgroundedEvent(HashMap<String, String> labels);

	/**
	 * Call once, when duration becomes accessible.
	 */
	void setDuration(int durationSeconds);
	
}
