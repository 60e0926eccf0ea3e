/*
 * Holds one scheduled broadcast: its start and end times, an episode id or a full Episode, an
 * image template url and four title parts. It is filled either by setters or from a Nitro
 * broadcast list item, copying only the parts that the item reports as present. Display title and
 * subtitle are worked out on every call by passing the brand, series, episode and presentation
 * titles, in that order, to a new DisplayTitleHelper.
 */
package uk.co.quarator.android.iplayerradio.model;

import java.text.ParseException;
import java.util.Date;

import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.broadcasts.NitroBroadcastsList;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DisplayTitleHelper;

/**
 * Represents a single broadcast
 */
public class Broadcast {
	
	private static final String TAG = Broadcast.class.getSimpleName();
	
	private Date mStart;
	private Date mEnd;
	private String mEpisodeId;
	private Episode mEpisode;
	private String mNitroImageBaseUrl;
	private String mEpisodeTitle;
	private String mPresentationTitle;
	private String mBrandTitle;
	private String mSeriesTitle;
	
	public Broadcast() {
		
	}
	
	/**
	 * Parts the item lacks stay null. A date that fails to parse, or a null in the item's
	 * published time, is logged and swallowed, so mStart or mEnd may be null afterwards; if start
	 * parses but end fails, mStart is set and mEnd stays null.
	 */
	public Broadcast(NitroBroadcastsList.Nitro.Results.Item item) {
		
		if (item.hasEpisode()) {
			mEpisodeId = item.getEpisodePid();
			mEpisodeTitle = item.getEpisodeTitle();
			mPresentationTitle = item.getEpisodePresentationTitle();
		}
		if (item.hasBrand()) {
			mBrandTitle = item.getBrandTitle();
		}
		if (item.hasSeries()) {
			mSeriesTitle = item.getSeriesTitle();
		}
		if (item.hasImage()) {
			mNitroImageBaseUrl = item.getImageTemplateUrl();
		}
		try {
			mStart = NitroUtils.nitroDate(item.published_time.start);
			mEnd = NitroUtils.nitroDate(item.published_time.end);
		} catch (ParseException exception) {
			Log.e(TAG,"error parsing broadcast dates", exception);
		} catch (NullPointerException exception) {
			Log.e(TAG,"error parsing broadcast dates", exception);
		}
	}
	
	public String getEpisodeId() {
		// A set Episode wins over the id copied from the item or given to setEpisodeId, so after
		// setEpisode the episode's own id is returned.
		return mEpisode != null ? mEpisode.getId() : mEpisodeId;
	}
	
	public Episode getEpisode() {
		return mEpisode;
	}
	
	public Date getStart() {
		return mStart;
	}
	
	public Date getEnd() {
		return mEnd;
	}
	
	public void setEpisodeId(String episodeId) {
		this.mEpisodeId = episodeId;
	}

	public void setEpisode(Episode episode) {
		this.mEpisode = episode;
	}

	public void setStart(Date start) {
		this.mStart = start;
	}

	public void setEnd(Date end) {
		this.mEnd = end;
	}
	
	/**
	 * Get the base url to be used to retrieve images with
	 * @return the image template url of the broadcast
	 */
	public String getNitroImageBaseUrl() {
		return mNitroImageBaseUrl;
	}
	
	public String getEpisodeTitle() {
		return mEpisodeTitle;		
	}

	public String getPresentationTitle() {
		return mPresentationTitle;		
	}

	public String getBrandTitle() {
		return mBrandTitle;		
	}
	
	public String getSeriesTitle() {
		return mSeriesTitle;		
	}

	public String getTitle() {
		DisplayTitleHelper displayTitleHelper = getDisplayTitleHelper();
		return displayTitleHelper.getDisplayTitle();
	}

	public String getSubTitle() {
		DisplayTitleHelper displayTitleHelper = getDisplayTitleHelper();
		return displayTitleHelper.getDisplaySubtitle();
	}

	private DisplayTitleHelper getDisplayTitleHelper() {
		return new DisplayTitleHelper(getOriginalTitles());
	}

	private String[] getOriginalTitles() {
		// The order brand, series, episode, presentation matches the order Episode passes to the
		// same helper.
		return new String[] { mBrandTitle, mSeriesTitle, mEpisodeTitle, mPresentationTitle };
	}
}
