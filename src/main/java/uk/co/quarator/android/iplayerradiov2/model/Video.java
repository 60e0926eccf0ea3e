/*
 * A mutable holder of three values set one at a time, with no checks; duration stays 0 until
 * setDuration is called.
 */
package uk.co.quarator.android.iplayerradiov2.model;

/**
 * The video a clip plays: its version id, duration in seconds and title, handed to the outside
 * video player as a one-item playlist.
 */
public final class Video {

	private String vpid;
	private int duration;
	private String title;

	public String getVpid() {
		return vpid;
	}

	public void setVpid(String vpid) {
		this.vpid = vpid;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
