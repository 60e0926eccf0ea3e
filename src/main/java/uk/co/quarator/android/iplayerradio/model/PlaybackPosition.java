/*
 * Mutable record of where playback of one item stopped: the item id, when it was interrupted, and
 * the position reached and total duration as ints, each replaceable through its setter.
 */
package uk.co.quarator.android.iplayerradio.model;

import java.util.Date;

public class PlaybackPosition 
{
	private Date interruptionTime;
	private int positionMs;
	private int durationMs;
	private String playableId;
	
	public PlaybackPosition(String playableId, Date interruptionTime, int position, int duration)
	{
		this.interruptionTime = interruptionTime;
		this.positionMs = position;
		this.playableId = playableId;
		this.durationMs = duration;
	}
	
	public Date getInterruptionTime() {
		return interruptionTime;
	}
	
	public void setInterruptionTime(Date interruptionTime) {
		this.interruptionTime = interruptionTime;
	}
	
	public int getPosition() {
		return positionMs;
	}
	
	public void setPosition(int position) {
		positionMs = position;
	}
	
	public String getPlayableId() {
		return playableId;
	}
	
	public void setPlayableId(String playableId) {
		this.playableId = playableId;
	}

	public int getDuration() {
		return durationMs;
	}

	public void setDuration(int duration) {
		durationMs = duration;
	}
	
	
}
