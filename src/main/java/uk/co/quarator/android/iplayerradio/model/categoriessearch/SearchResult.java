/*
 * Mutable holder for one search result, filled through setters. It carries an id, title, synopsis,
 * image base URL, an optional Episode, and a Type saying whether the result is a brand, series or
 * episode. The fields have package access, so classes in this package can also read and set them
 * directly, bypassing the accessors.
 */
package uk.co.quarator.android.iplayerradio.model.categoriessearch;

import uk.co.quarator.android.iplayerradio.model.Episode;

public class SearchResult {
	
	String mId;
	String mTitle;
	String mSynopsis;
	String mNitroImageBaseUrl;
	Type mType;
	Episode mEpisode;
	
	/**
	 * Callers use this to tell which kind of programme the result stands for; it stays null until
	 * setType is called.
	 */
	public static enum Type {
		BRAND, SERIES, EPISODE
	}
	
	public void setId(String id) {
		mId = id;
	}
	
	public String getId() {
		return mId;
	}
	
	public void setTitle(String title) {
		mTitle = title;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public void setSynopsis(String synopsis) {
		mSynopsis = synopsis;
	}
	
	public String getSynopsis() {
		return mSynopsis;
	}
	
	public void setType(Type type) {
		mType = type;
	}
	
	public Type getType() {
		return mType;
	}

	public Episode getEpisode() {
		return mEpisode;
	}

	public void setEpisode(Episode episode) {
		this.mEpisode = episode;
	}

	public void setNitroImageBaseUrl(String imageBaseUrl) {
		this.mNitroImageBaseUrl = imageBaseUrl;
	}

	public String getNitroImageBaseUrl() {
		return mNitroImageBaseUrl;
	}

}
