/*
 * Holds one programme version's availability: a status parsed from text, either an expiry date or
 * a never-expires flag, and a lower-cased availability type. All of these are filled in through
 * setters after construction.
 */
package uk.co.quarator.android.iplayerradiov2.model;

import java.util.Date;

public final class Availability {
	
	public enum AvailableStatus {
		Unknown,
		Available, 
		Unavailable,
		ComingSoon, 
		Simulcast,   
	}
	
	private String versionPid;
	private Date expiryDate;
	/**
	 * Starts as Unknown, so a fresh instance, including one from UnknownAvailability(), counts as
	 * unavailable.
	 */
	private AvailableStatus status = AvailableStatus.Unknown;
	private boolean willNeverExpire = false;
	private String availablilityType;
	
	public AvailableStatus getStatus() {
		return status;
	}
	
	public static Availability UnknownAvailability() {
		return new Availability();
	}
	
	/**
	 * True for every status except Available, so Simulcast and ComingSoon also count as
	 * unavailable.
	 */
	public boolean isUnavailable() {
		return status != AvailableStatus.Available;
	}
    
	/**
	 * Matching ignores case, so "Coming_Soon" gives ComingSoon; any unrecognised text gives
	 * Unknown, and null throws NullPointerException.
	 */
	public void setStatus(String statusString) {
	    if (statusString.equalsIgnoreCase("available")) {
	        status = AvailableStatus.Available;
        } else if (statusString.equalsIgnoreCase("unavailable")) {
            status = AvailableStatus.Unavailable;
        } else if (statusString.equalsIgnoreCase("coming_soon")) {
            status = AvailableStatus.ComingSoon;
        } else if (statusString.equalsIgnoreCase("simulcast")) {
            status = AvailableStatus.Simulcast;
        } else {
            status = AvailableStatus.Unknown;
        }
	   }
	    
    public String getVersionPid() {
		return versionPid;
	}
	public void setVersionPid(String versionPid) {
		this.versionPid = versionPid;
	}
	public Date getExpiryDate() {
		return expiryDate;
	}
	public void setExpiryDate(Date expiryDate) {
		// Setting a date clears the never-expire flag, and setWillNeverExpire clears the date, so
		// at most one of the two is set.
		this.willNeverExpire = false;
		this.expiryDate = expiryDate;
	}
	
	public boolean getWillNeverExpire() {
		return willNeverExpire;
	}
	
	public void setWillNeverExpire() {
		this.willNeverExpire = true;
		this.expiryDate = null;
	}

	public void setAvailabilityType(String availabilityType) {
		this.availablilityType = availabilityType.toLowerCase();
	}

	public String getAvailabilityType() {
		return availablilityType;
	}
	
}
