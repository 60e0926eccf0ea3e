package uk.co.quarator.echo;

import uk.co.quarator.echo.enumerations.MediaAvType;
import uk.co.quarator.echo.enumerations.MediaConsumptionMode;
import uk.co.quarator.echo.enumerations.MediaForm;
import uk.co.quarator.echo.enumerations.MediaRetrievalType;
import uk.co.quarator.echo.enumerations.MediaScheduleMode;
import uk.co.quarator.echo.enumerations.PIPsType;
import uk.co.quarator.echo.enums.MediaType2;
import uk.co.quarator.echo.enums.Producer;

/**
 * Common (shared) broadcast media data fields such as the PID, Version Id, content type (Live/Recorded), content-type (TV/Radio), Length and
 * other data related to the type of data broadcast (e.g. bitrate or scheduling mode).
 *
 */
public class Media
{	
	/**
	 * 1000 * 60 * 1 = 60000 ms. The constructor uses this length for every consumption mode other
	 * than LIVE, including null.
	 */
	protected static final long DEFAULT_MEDIA_LENGTH = 1000 * 60 * 1;	// 1 Min. unless explicitly altered else.
	private String contentId = null;
	private MediaAvType avType = null;
	private PIPsType pipsType = null;
	private String versionId = null;
	private String serviceId = null;
	private MediaConsumptionMode consumptionMode = null;
	private MediaRetrievalType retrievalType = null;
	private MediaScheduleMode scheduleMode = null;
	private MediaForm form = null;
	private String codec = null;
	private String cdn = null;

	private long length;
	private int bitrate;	
	
	/**
	 * True only after setLength, so it tells a caller-supplied length apart from the constructor
	 * default.
	 */
	private boolean lengthSet = false;

	/**
	 * Live, on-demand or downloaded; derived from the consumption mode and retrieval type.
	 */
	private MediaType2 mediaType;
	private boolean playing = false;
	private boolean resumed = false;
	private boolean buffering = false;
	private boolean deferPlay = false;
	private Long position = null;
	private Producer mediaLevel2 = null;

	/**
	 * Constructor
	 * @param contentId Content ID (PID)
	 * @param avType Audio / Visual (AV) type for the content PID (if known) (NULL)
	 * @param pipsType Includes episode, cid etc. (NULL)
	 * @param versionId PIPs Version ID (NULL)
	 * @param serviceId Service ID
	 * @param consumptionMode Live or on-demand (NULL)
	 * @param retrievalType Download / Stream / Download-n-Play (NULL)
	 */
	public Media(String contentId, MediaAvType avType, PIPsType pipsType, String versionId, String serviceId,
	    MediaConsumptionMode consumptionMode, MediaRetrievalType retrievalType)
	{
		// Null or blank input leaves the field null, because the fallback is the field's initial
		// null. Otherwise the trimmed value is kept, e.g. " abc " becomes "abc". versionId and
		// serviceId follow the same rule.
		if (contentId != null)
		{
			String tmpContentId = contentId.trim();
			
			this.contentId = tmpContentId.length() != 0 ? tmpContentId : this.contentId;
		}
		
		this.avType = avType;
		this.pipsType = pipsType;
		if (versionId != null)
		{
			String tmpVersionId = versionId.trim();
			this.versionId = tmpVersionId.length() != 0 ? tmpVersionId : this.versionId;
		}
		if (serviceId != null)
		{
			String tmpServiceId = serviceId.trim();
			this.serviceId = tmpServiceId.length() != 0 ? tmpServiceId : this.serviceId;
		}
		
		this.consumptionMode = consumptionMode;
		this.retrievalType = retrievalType;
		
		// Live and On-Demand distinction
		if (consumptionMode == MediaConsumptionMode.LIVE)
			this.length = 0L;
		else
			this.length = DEFAULT_MEDIA_LENGTH;

		this.mediaType = consumptionMode == MediaConsumptionMode.LIVE ? MediaType2.LIVE
				: retrievalType == MediaRetrievalType.DOWNLOAD ? MediaType2.DOWNLOAD : MediaType2.ON_DEMAND;
	}

	/**
	 * Constructor for media whose identifiers are set afterwards.
	 * @param avType Audio or video
	 * @param mediaType Live, on-demand or downloaded
	 */
	public Media(MediaAvType avType, MediaType2 mediaType)
	{
		this(null, avType, null, null, null,
		    mediaType == MediaType2.LIVE ? MediaConsumptionMode.LIVE : MediaConsumptionMode.ON_DEMAND,
		    mediaType == MediaType2.DOWNLOAD ? MediaRetrievalType.DOWNLOAD : MediaRetrievalType.STREAM);
	}

	/**
	 * Sets the episode PID as the content ID. Null or blank input is ignored, as in the constructor.
	 */
	public void setEpisodeId(String episodeId)
	{
		if (trimmed(episodeId) != null)
		{
			this.contentId = trimmed(episodeId);
			this.pipsType = PIPsType.EPISODE;
		}
	}

	public void setVersionId(String versionId)
	{
		this.versionId = trimmed(versionId) != null ? trimmed(versionId) : this.versionId;
	}

	public void setServiceId(String serviceId)
	{
		this.serviceId = trimmed(serviceId) != null ? trimmed(serviceId) : this.serviceId;
	}

	private static String trimmed(String value)
	{
		return value == null || value.trim().length() == 0 ? null : value.trim();
	}
	
	/**
	 * Set the total length of the media (if known). Default value is 1 Min for on-demand content.
	 * @param length Total duration (in ms.)
	 */
	public void setLength(Long length)
	{
		this.lengthSet = true;
		// Unboxing a null Long throws NullPointerException. There is no range check here; a
		// negative length is only caught by isValid.
		this.length = length;
	}
	
	/**
	 * Set the bitrate for the content ID (if known).
	 * @param bitrate Bitrate in kbps (e.g. 800, 1000 etc.).
	 */
	public void setBitrate(int bitrate)
	{
		this.bitrate = bitrate;
	}
	
	/**
	 * Set the production form (if known).
	 * @param form RADIO, TV ...
	 */
	public void setForm(MediaForm form)
	{
		this.form = form;
	}
	
	/**
	 * Set the codec for the content ID (if known)
	 * @param codec Content encoding codec (NB. Not container or encoding type eg. 'mp4', 'flv', 'mp3' etc.)
	 */
	public void setCodec(String codec)
	{
		// Unlike the constructor, null or blank input keeps the previous codec, so a codec once
		// set cannot be cleared.
		if (codec != null)
		{
			String trimmedCodec = codec.trim();
			
			this.codec = trimmedCodec.length() != 0 ? trimmedCodec : this.codec;
		}
		
	}
	
	/**
	 * Set the Content Delivery Network (CDN) identifier (if known)
	 * @param cdn CDN ID
	 */
	public void setCDN(String cdn)
	{
		// Same rule as setCodec: null or blank input leaves the earlier CDN in place.
		if (cdn != null)
		{
			String trimmedCdn = cdn.trim();
			this.cdn = trimmedCdn.length() != 0 ? trimmedCdn : this.cdn;
		}
	}
	
	/**
	 * Set the Broadcast Scheduling Mode (if known).
	 * @param scheduleMode Broadcast scheduling mode
	 */
	public void setScheduleMode(MediaScheduleMode scheduleMode)
	{
		this.scheduleMode = scheduleMode;
	}
	
	/**
	 * Returns TRUE if the media values are found to be valid.
	 * @param debugMode If TRUE, invalid values throw an IllegalArgumentException
	 * @return TRUE if the Media state is found to be valid.
	 */
	protected boolean isValid(boolean debugMode)
	{
		// Checks run in order and stop at the first failure; with debugMode off, that failure
		// yields false instead of an exception. Checks also repair fields in place: a null
		// pipsType becomes EPISODE, a null consumptionMode becomes ON_DEMAND, and an on-demand
		// serviceId is cleared.
		boolean result = false;
		
		// if any of these parameters are invalid and the debugMode is active, throw.
		if (this.contentId == null)
		{
			if (debugMode)
				throw new IllegalArgumentException("Media content ID cannot be null / empty: '" + this.contentId + "'");
		}
		else if (this.avType == null)
		{
			if (debugMode)
				throw new IllegalArgumentException("Media AV type cannot be null: '" + this.avType + "'");
		}
		else 
		{
			if (this.pipsType == null)
			{
				if (debugMode)
					throw new IllegalArgumentException("Media PIPs Type cannot be null: '" + this.pipsType + "'");
				
				// Reached only when contentId and avType are set; the repair is kept even if a
				// later check fails.
				this.pipsType = PIPsType.EPISODE;
			}
			
			if (this.versionId == null)
			{
				if (debugMode)
					throw new IllegalArgumentException("Media Version ID cannot be null: '" + this.versionId + "'");
			}
			else
			{
				if (this.consumptionMode == null)
				{
					if (debugMode)
						throw new IllegalArgumentException("Media Consumption Mode cannot be null: '" + this.consumptionMode + "'");
					
					// Only reached with a non-null versionId. Non-LIVE media already got the 60000
					// ms default in the constructor, so the length check below passes unless
					// setLength changed it.
					this.consumptionMode = MediaConsumptionMode.ON_DEMAND;
				}
				
				if (this.consumptionMode == MediaConsumptionMode.LIVE)
				{
					// A live stream with no serviceId still validates when debugMode is off.
					if (this.serviceId == null && debugMode)
					{
						throw new IllegalArgumentException("Media Service Id cannot be null for Live streams: '" + this.serviceId + "'");
					}
				}			
				else if (this.consumptionMode == MediaConsumptionMode.ON_DEMAND)
				{
					if (this.serviceId != null)
					{
						if (debugMode)
							throw new IllegalArgumentException("Media Service ID must be null for On-Demand content. Not valid: '" + this.serviceId + "'");
						
						this.serviceId = null;
					}
				}
				
				if (this.retrievalType == null)
				{
					if (debugMode)
						throw new IllegalArgumentException("Media retrieval type cannot be null: '" + this.retrievalType + "'");
				}
				else if (this.consumptionMode == MediaConsumptionMode.LIVE && this.retrievalType != MediaRetrievalType.STREAM)
				{
					if (debugMode)
						throw new IllegalArgumentException("Media retrieval type must be set to STREAM for live content. Currently: '" + this.retrievalType + "'");
				}
				else if (this.length < 0)
				{
					if (debugMode)
						throw new IllegalArgumentException("Media length cannot be less than 0: '" + this.length + "'");
				}
				else
				{
					// Length is zero or positive here; LIVE needs exactly 0, and every other mode
					// needs more than 0.
					if (this.consumptionMode == MediaConsumptionMode.LIVE)
					{
						// For live content the length must be set to 0.
						if (this.length != 0)
						{
							if (debugMode)
								throw new IllegalArgumentException("Media length must be 0 for live content: '" + this.length + "'");
						}
						else
							result = true;
						
					}
					else 
					{
						// For on-demand, length should not be zero
						if (this.length <= 0)
						{
							if (debugMode)
								throw new IllegalArgumentException("Media length should not be 0 for on-demand content: '" + this.length + "'");
						}
						else
							result = true;
					}
				}
				
			}
		}
		
		return result;
	}
	
	/**
	 * Returns a clone instance of this Media object
	 * @return A reference to a clone of this Media object 
	 */
	protected Media getClone()
	{
		// Clone everything
		Media clone = new Media(this.contentId, this.avType, this.pipsType, this.versionId, this.serviceId, this.consumptionMode,
		    this.retrievalType);
		
		// The constructor re-trims and resets the length to its default, so every field, lengthSet
		// included, is copied over directly afterwards. Strings and enum constants are shared by
		// reference.
		clone.contentId = this.contentId;
		clone.avType = this.avType;
		clone.pipsType = this.pipsType;
		clone.versionId = this.versionId;
		clone.serviceId = this.serviceId;
		clone.consumptionMode = this.consumptionMode;
		clone.retrievalType = this.retrievalType;
		clone.scheduleMode = this.scheduleMode;
		clone.length = this.length;
		clone.bitrate = this.bitrate;
		clone.form = this.form;
		clone.codec = this.codec;
		clone.cdn = this.cdn;
		clone.lengthSet = this.lengthSet;
		clone.mediaType = this.mediaType;
		clone.playing = this.playing;
		clone.resumed = this.resumed;
		clone.buffering = this.buffering;
		clone.deferPlay = this.deferPlay;
		clone.position = this.position;
		clone.mediaLevel2 = this.mediaLevel2;
		
		return clone;
	}

	public String getContentId()
	{
		return contentId;
	}

	public MediaAvType getAvType()
	{
		return avType;
	}
	
	public PIPsType getPIPsType()
	{
		return pipsType;
	}

	public String getVersionId()
	{
		return versionId;
	}

	public String getServiceId()
	{
		return serviceId;
	}

	public MediaConsumptionMode getConsumptionMode()
	{
		return consumptionMode;
	}

	public MediaRetrievalType getRetrievalType()
	{
		return retrievalType;
	}

	public MediaScheduleMode getScheduleMode()
	{
		return scheduleMode;
	}

	public long getLength()
	{
		return length;
	}

	public int getBitrate()
	{
		return bitrate;
	}

	public MediaForm getForm()
	{
		return form;
	}

	public String getCodec()
	{
		return codec;
	}

	public String getCDN()
	{
		return cdn;
	}

	protected boolean isLengthSet()
	{
		return lengthSet;
	}

	public MediaType2 getMediaType()
	{
		return mediaType;
	}

	/**
	 * Live media takes its position from the playback tracker, not from the player's reports.
	 */
	public boolean usesTrackerPosition()
	{
		return mediaType == MediaType2.LIVE;
	}

	/**
	 * True while a play after a pause must wait for the live tracker's enrichment lookup.
	 */
	public boolean shouldDeferPlay()
	{
		return deferPlay;
	}

	public void setDeferPlay(boolean deferPlay)
	{
		this.deferPlay = deferPlay;
	}

	public boolean isPlaying()
	{
		return playing;
	}

	public void setPlaying(boolean playing)
	{
		this.playing = playing;
	}

	public void setResumed(boolean resumed)
	{
		this.resumed = resumed;
	}

	public boolean isBuffering()
	{
		return buffering;
	}

	public void setPosition(Long position)
	{
		this.position = position;
	}

	public Producer getMediaLevel2()
	{
		return mediaLevel2;
	}

	public String getEpisodeId()
	{
		return pipsType == PIPsType.CLIP ? null : contentId;
	}

	public String getClipId()
	{
		return pipsType == PIPsType.CLIP ? contentId : null;
	}

	/**
	 * The version PID.
	 */
	public String getVpid()
	{
		return versionId;
	}

	public Identifier getVersionIdentifier()
	{
		return new Identifier(versionId);
	}

	public Identifier getVpidIdentifier()
	{
		return new Identifier(getVpid());
	}

	public Identifier getEpisodeIdentifier()
	{
		return new Identifier(getEpisodeId());
	}

	public Identifier getClipIdentifier()
	{
		return new Identifier(getClipId());
	}

	public Identifier getServiceIdentifier()
	{
		return new Identifier(serviceId);
	}

	/**
	 * One identifier of the media: set when it has a value, valid when that value is made only of
	 * letters, digits and underscores, as PIDs and service IDs are.
	 */
	public static final class Identifier
	{
		private final String value;

		Identifier(String value)
		{
			this.value = value;
		}

		public boolean isSet()
		{
			return value != null;
		}

		public boolean isValid()
		{
			return value != null && value.matches("[A-Za-z0-9_]+");
		}
	}
}
