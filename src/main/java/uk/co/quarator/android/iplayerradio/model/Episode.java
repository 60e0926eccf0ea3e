/*
 * Carries one programme episode's metadata: ids, titles, synopsis, dates, availability, media
 * type, guidance, duration and image template url. The copy constructor and the Parcel round trip
 * both cover the same twenty fields, so a new field must be added to all three places. Clip and
 * guidance flags are stored as "1" or "0" strings and exposed as booleans. Display title and
 * subtitle are computed on each call from the brand, series, episode and presentation titles
 * through DisplayTitleHelper.
 */
package uk.co.quarator.android.iplayerradio.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import uk.co.quarator.android.iplayerradio.util.SerialisationUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DisplayTitleHelper;

/**
 * Basic class for an episode
 */
public class Episode implements Parcelable{
	
	//
	// Simple finals
	//
	public static final int UNKNOWN_DURATION = -1;

	//
	// Integers
	//
	private int durationS = UNKNOWN_DURATION;
	
    //
    // Strings
    //
	private String id;
    private String playlistUrl;
    private String title;
    private String presentationTitle;
    private String synopsis;
    private String brandId;
    private String brandTitle;
    private String isClip;
    private String masterbrand;
    private String mediaType;
    /**
     * Starts empty rather than null because requiresParentalGuidance calls isEmpty on it, so
     * setParentalGuidanceText must not be given null.
     */
    private String parentalGuidanceText = "";
    /**
     * Empty means no play version, which is what hasVpid reports as false.
     */
    private String playVersionId = "";
    private String seriesTitle;
    private String hasGuidance;
    private String seriesId;
    /**
     * Starts as UNKNOWN rather than null because writeToParcel calls availability.name().
     */
    private Availability availability = Availability.UNKNOWN;
    
    private String mNitroImageBaseUrl;

    //
    //Dates
    //
    private Date originalBroadcastDatetime;
	private Date availableUntil;
	
    public enum Availability { UNKNOWN, AVAILABLE, UNAVAILABLE }
    
    public Episode() { }

    /**
     * Copies every field; the two dates go into new Date objects, so later changes to the source's
     * dates do not reach this copy, while strings are shared since they are immutable.
     */
    public Episode(Episode clone) {
    	
    	this.id = clone.id;
    	this.playlistUrl = clone.playlistUrl;
    	this.title = clone.title;
    	this.presentationTitle = clone.presentationTitle;		
    	if (clone.originalBroadcastDatetime != null) {
			this.originalBroadcastDatetime = new Date(clone.originalBroadcastDatetime.getTime());
		}
    	this.synopsis = clone.synopsis;
    	this.brandId = clone.brandId;
    	this.brandTitle = clone.brandTitle;
    	if(clone.availableUntil != null) {
        	this.availableUntil = new Date(clone.availableUntil.getTime());        		
    	}
    	this.isClip = clone.isClip;
    	this.masterbrand = clone.masterbrand;
    	this.availability = clone.getAvailable();
        this.mediaType = clone.mediaType;
        this.parentalGuidanceText = clone.parentalGuidanceText;
        this.playVersionId = clone.playVersionId;
        this.seriesTitle = clone.seriesTitle;
        this.hasGuidance = clone.hasGuidance;
        this.durationS = clone.durationS;
        this.seriesId = clone.seriesId;
        this.mNitroImageBaseUrl = clone.mNitroImageBaseUrl;
    }

    public Availability getAvailable() {
        return availability;
    }

    public String getId() {
    	return id;
    }
    
    public String getPlaylistUrl() {
    	return playlistUrl;
    }
    
    public String getTitle() {
    	DisplayTitleHelper displayTitleHelper = getDisplayTitleHelper();
		return displayTitleHelper.getDisplayTitle();
    }
    
	public String getSubTitle() {
		DisplayTitleHelper displayTitleHelper = getDisplayTitleHelper();
		return displayTitleHelper.getDisplaySubtitle();
	}
    
    public Date getOriginalBroadcastDatetime() {
    	return originalBroadcastDatetime;
    }
    
    public String getSynopsis() {
    	return synopsis;
    }
    
    public String getBrandId() {
    	return brandId;
    }
    
    public String getBrandTitle() {
    	return brandTitle;
    }

	public Date getAvailableUntil() {
    	return availableUntil;
    }

	public void setNitroImageBaseUrl(String mNitroImageBaseUrl) {
		this.mNitroImageBaseUrl = mNitroImageBaseUrl;
	}
	
	public String getNitroImageBaseUrl() {
		return mNitroImageBaseUrl;
	}
	
    /**
     * Only the exact string "1" counts as a clip; null and "0" both give false.
     */
    public boolean getIsClip() {
        return "1".equals(isClip); 
    }
    
    public void setId(String id) {
    	this.id = id;
    }
    
    public void setIsClip(boolean isClip) {
    	// Stored as the same "1" or "0" string that getIsClip tests and the Parcel carries.
    	this.isClip = (isClip ? "1" : "0");
    }
    
	public boolean isVideo() {
		return "video".equals(this.mediaType);
	}

	public boolean isAudio() {
		return "audio".equals(this.mediaType);
	}

    public void setPlaylistUrl(String playlistUrl) {
    	this.playlistUrl = playlistUrl;
    }

    public void setTitle(String title) {
    	this.title = title;
    }
    
    public void setPresentationTitle(String presentationTitle) {
    	this.presentationTitle = presentationTitle;		
    }
    
    public void setOriginalBroadcastDatetime(Date originalBroadcastDatetime) {
    	this.originalBroadcastDatetime = originalBroadcastDatetime;
    }
    
	public void setSynopsis(String synopsis){
		this.synopsis = synopsis;
	}
	
    public void setBrandId(String brandId) {
    	this.brandId = brandId;
    }

	public void setBrandTitle(String brandTitle) {
		this.brandTitle = brandTitle;
	}

    public void setAvailableUntil(Date availableUntil) {
		this.availableUntil = availableUntil;
	}

	public void setMasterbrand(String masterbrand) {
		this.masterbrand = masterbrand;
	}

	public void setAvailability(Availability availability) {
		this.availability = availability; 
	}

	public String getMasterbrand() {
		return this.masterbrand;
	}
	
	/**
	 * Seconds, or UNKNOWN_DURATION (-1) when nothing has set it.
	 */
	public int getDuration() {
		return this.durationS;
	}
	
	/**
	 * @param duration the duration in seconds
	 */
	public void setDuration(int duration) {
		this.durationS = duration;	
	}

	public void setSeriesId(String seriesId) {
		this.seriesId = seriesId;
	}
	
	//
	// Parcels
	//
	
	@Override
	public int describeContents() {
		return 0;
	}
	
    /**
     * Dates are written as longs through SerialisationUtils and availability as its enum constant
     * name; a new field must go at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeString(id);
    	dest.writeString(playlistUrl);
    	dest.writeString(title);
    	dest.writeString(presentationTitle);
    	dest.writeLong(SerialisationUtils.dateToLong(originalBroadcastDatetime));
    	dest.writeString(synopsis);
    	dest.writeString(brandId);
    	dest.writeString(brandTitle);
    	dest.writeLong(SerialisationUtils.dateToLong(availableUntil));
    	dest.writeString(isClip);
    	dest.writeString(masterbrand);
    	dest.writeString(availability.name());
        dest.writeString(mediaType);
        dest.writeString(parentalGuidanceText);
        dest.writeString(playVersionId);
        dest.writeString(seriesTitle);
        dest.writeString(hasGuidance);
        dest.writeInt(durationS);
        dest.writeString(seriesId);
        dest.writeString(mNitroImageBaseUrl);
    }
    
    public static final Creator<Episode> CREATOR = new Creator<Episode>() {

		@Override
		public Episode createFromParcel(Parcel in) {
			return new Episode(in);
		}

		@Override
		public Episode[] newArray(int size) {
			return new Episode[size];
		}
	};
	
	/**
	 * Constructor used to implement the Parcelable interface.
	 * 
	 * NOTE: the order of the read operations being performed here is important as it must match the write operations that are performed in the 
	 * write-to-parcel method.  If these two methods do not match, the deserialisation process will fail!!
	 * 
	 * @param in
	 */
    public Episode(Parcel in) {
    	
    	id = in.readString();
    	playlistUrl = in.readString();
    	title = in.readString();
    	presentationTitle = in.readString();
    	originalBroadcastDatetime = SerialisationUtils.longToDate(in.readLong());
    	synopsis = in.readString();
    	brandId = in.readString();
    	brandTitle = in.readString();
    	availableUntil = SerialisationUtils.longToDate(in.readLong());
    	isClip = in.readString();
    	masterbrand = in.readString();
    	// Enum.valueOf throws IllegalArgumentException for any name that is not an Availability
    	// constant, so the string read must be one that writeToParcel wrote.
    	availability = Enum.valueOf(Availability.class, in.readString());
        mediaType = in.readString();
        parentalGuidanceText = in.readString();
        playVersionId = in.readString();
        seriesTitle = in.readString();
        hasGuidance = in.readString();
        durationS = in.readInt();
        seriesId = in.readString();
        mNitroImageBaseUrl = in.readString();
    }


	public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }
    
    /**
     * Any non-empty text, even a single space, counts as needing guidance.
     */
    public boolean requiresParentalGuidance() {
        return !parentalGuidanceText.isEmpty();
    }

	public void setParentalGuidanceText(String parentalGuidanceText) {
		this.parentalGuidanceText = parentalGuidanceText;
	}
		
	public String getParentalGuidanceText() {
		return parentalGuidanceText;
	}
		
	public String getPlayVersionId() {
	    return playVersionId;
	}
	
	public void setPlayVersionId(String playVersionId) {
	    this.playVersionId = playVersionId;
	}
	
	public String getSeriesTitle() {
		return seriesTitle;
	}

	public void setSeriesTitle(String seriesTitle) {
		this.seriesTitle = seriesTitle;
	}
	
	/**
	 * Null and "0" both mean no guidance; setHasGuidance stores "1" or "0".
	 */
	public boolean hasGuidance() {
		return hasGuidance != null && hasGuidance.equals("1");
	}

	public void setHasGuidance(boolean hasGuidance) {
		this.hasGuidance = hasGuidance ? "1" : "0";
	}
	
	/**
	 * Prefers brandId and falls back to seriesId, treating null and empty alike; brandId "" with
	 * seriesId "s1" gives "s1", and both empty gives null.
	 */
	public String getTopLevelContainerId() {
		if (brandId == null || brandId.isEmpty()) {
			if (seriesId == null || seriesId.isEmpty()) {
				return null;
			} else {
				return seriesId;
			}
		} else {
			return brandId;
		}
	}

	/**
	 * The helper receives brand, series, title, presentation in this order; reordering changes
	 * which value it sees in each position.
	 */
	private String[] getOriginalTitles() {
		return new String[]{ brandTitle, seriesTitle, title, presentationTitle };
	}

	private DisplayTitleHelper getDisplayTitleHelper() {
		return new DisplayTitleHelper(getOriginalTitles());
	}
	
	public boolean hasVpid() {
		return playVersionId != null && !playVersionId.isEmpty();
	}

	/**
	 * True only for a non-null, non-empty masterbrand.
	 */
	public boolean hasMasterBrand() {
		return this.masterbrand != null && !this.masterbrand.isEmpty();
	}
}
