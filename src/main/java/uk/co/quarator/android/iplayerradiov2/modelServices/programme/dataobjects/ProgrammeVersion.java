/*
 * Mutable holder for one playable version of a programme: its version id, whether it can be
 * streamed or downloaded, when streaming expires, its duration and any warning text. The expiry
 * getters depend on call order, so setStreamAvailable(true) must come before willStreamExpire or
 * getStreamExpiryDate.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects;

import java.util.Date;

public final class ProgrammeVersion {

    private String vpid = null;
    private boolean isStreamAvailable = false;
    private Date streamExpiryDate = null;
    private boolean isDownloadAvailable = false;
    private String duration = null;
    private String warning = null;
    
    public String getVpid() {
        return vpid;
    }

    public boolean isStreamAvailable() {
        return isStreamAvailable;
    }
    
    public void setStreamAvailable(boolean isStreamAvailable) {
    	this.isStreamAvailable = isStreamAvailable;
    }
    
    /**
     * Throws unless the stream is marked available; a null expiry date means the stream does not
     * expire.
     */
    public boolean willStreamExpire() {
        if (!isStreamAvailable) {
            throw new IllegalArgumentException("Invalid if stream is not available");
        }
        return streamExpiryDate != null;
    }

    /**
     * Passing null has the same effect as setStreamWillNotExpire.
     */
    public void setStreamExpiryDate(Date streamExpiryDate) {
        this.streamExpiryDate = streamExpiryDate;
    }

    public void setStreamWillNotExpire() {
        this.streamExpiryDate = null;
    }

    public Date getStreamExpiryDate() {
        // Goes through willStreamExpire, so this throws both when the stream is unavailable and
        // when no expiry date is set.
        if (!willStreamExpire()) {
            throw new IllegalArgumentException("Invalid if stream never expires");
        }
        return streamExpiryDate;
    }

    public boolean isDownloadAvailable() {
        return isDownloadAvailable;
    }

    public void setDownloadAvailable(boolean isDownloadAvailable) {
    	this.isDownloadAvailable = isDownloadAvailable;
    }

    public void setVpid(String vpid) {
        this.vpid = vpid;
    }

    public String getDuration() {
    	return duration;
    }

	public void setDuration(String duration) {
		this.duration = duration;		
	}

	public void setWarning(String warning) {
		this.warning = warning;
	}
	
	public boolean hasWarning() {
		// Only null means no warning; an empty string still counts as one.
		return warning != null;
	}

	public String getWarning() {
		return warning;
	}
}
