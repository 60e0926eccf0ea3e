/*
 * A mutable holder that StationsTransformer fills through setters. The id, the key and the default
 * outlet start as their NULL values rather than null, so isStation and getOutletId work before
 * anything is set.
 */
package uk.co.quarator.android.iplayerradiov2.model;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationKey;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationOutletId;

/**
 * One station of the stations feed, filled by StationsTransformer with its ids, titles, type and
 * the colours the config gives it.
 */
public final class Station {

	/**
	 * Passing null to setId or setStationKey would put a null back here, and the matching
	 * isStation would then throw NullPointerException.
	 */
	private StationId id = StationId.NULL;
	private StationKey stationKey = StationKey.NULL;
	private StationOutletId defaultOutlet = StationOutletId.NULL;
	/**
	 * These have no defaults: type, titles, Twitter account, categories and both colours stay null
	 * until they are set.
	 */
	private StationType stationType;
	private String shortTitle;
	private String longTitle;
	private String twitterAccount;
	private List<String> categories;
	private Colour hexFillColour;
	private Colour hexLineColour;

	public StationId getId() {
		return id;
	}

	public void setId(StationId id) {
		this.id = id;
	}

	public void setStationKey(StationKey stationKey) {
		this.stationKey = stationKey;
	}

	/**
	 * The outlet played when the station is played live.
	 */
	public StationOutletId getOutletId() {
		return defaultOutlet;
	}

	public void setDefaultOutlet(StationOutletId defaultOutlet) {
		this.defaultOutlet = defaultOutlet;
	}

	public StationType getStationType() {
		return stationType;
	}

	public void setStationType(StationType stationType) {
		this.stationType = stationType;
	}

	public String getShortTitle() {
		return shortTitle;
	}

	public void setShortTitle(String shortTitle) {
		this.shortTitle = shortTitle;
	}

	public String getLongTitle() {
		return longTitle;
	}

	public void setLongTitle(String longTitle) {
		this.longTitle = longTitle;
	}

	public String getTwitterAccount() {
		return twitterAccount;
	}

	public void setTwitterAccount(String twitterAccount) {
		this.twitterAccount = twitterAccount;
	}

	public void setCategories(List<String> categories) {
		this.categories = categories;
	}

	public Colour getHexFillColour() {
		return hexFillColour;
	}

	public void setHexFillColour(Colour hexFillColour) {
		this.hexFillColour = hexFillColour;
	}

	public void setHexLineColour(Colour hexLineColour) {
		this.hexLineColour = hexLineColour;
	}

	/**
	 * The two overloads let a caller match by either id type; each compares this station's own
	 * value with equals.
	 */
	public boolean isStation(StationId stationId) {
		return id.equals(stationId);
	}

	public boolean isStation(StationKey stationKey) {
		return this.stationKey.equals(stationKey);
	}
}
