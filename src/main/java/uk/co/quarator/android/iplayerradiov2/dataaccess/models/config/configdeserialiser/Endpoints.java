/*
 * Collects the server URLs the app is configured with, each as a ConfigUrl field, with no logic of
 * its own. Blank lines group the fields. Content and playback services come first, then image
 * locations, then clips, favourites and follows, categories, promotions, availability and status,
 * and finally web pages.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.configdeserialiser;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;

@SuppressWarnings("unused")
// Not checking unused fields as it's a data model class
public final class Endpoints
{

	public ConfigUrl navigationPromotions;
	public ConfigUrl stations;
	public ConfigUrl schedule;
	public ConfigUrl programmes;
    public ConfigUrl collection;
    public ConfigUrl collectionProgrammes;
	public ConfigUrl mostPopular;
	public ConfigUrl mostPopularRMS;
	public ConfigUrl searchSuggestEnhanced;
	public ConfigUrl podcasts;
	public ConfigUrl featuredPodcasts;
	public ConfigUrl infoPage;
	public ConfigUrl mediaSelectorBase;
	public ConfigUrl mediaPlaylist;
	public ConfigUrl nowPlaying;
	public ConfigUrl hssLicenceServer;
	public ConfigUrl axsServer;
	public ConfigUrl nowAndNext;
	public ConfigUrl getAPSTracklist;
	public ConfigUrl locator;

    /**
     * Image locations for programmes, stations, TV stations, pids and tracks.
     */
    public ConfigUrl programmeImage;
    public ConfigUrl stationImage;
    public ConfigUrl tvStationImage;
    public ConfigUrl pidImageLocation;
    public ConfigUrl trackImage;

    public ConfigUrl programmeClips;
    public ConfigUrl stationClips;

	/**
	 * Favourites and follows each have get-all, get, add and delete URLs. The track-add URL sits
	 * with them.
	 */
	public ConfigUrl favouritesGetAll;
	public ConfigUrl favouritesGet;
	public ConfigUrl favouritesAdd;
	public ConfigUrl favouritesDelete;
	public ConfigUrl followsGetAll;
	public ConfigUrl followsGet;
	public ConfigUrl followsAdd;
	public ConfigUrl followsDelete;
	public ConfigUrl rmsAddTrack;
	
	/**
	 * Category listing plus category searches by latest, popular, popular from RMS, A to Z, and
	 * across the network.
	 */
	public ConfigUrl categories;
	public ConfigUrl categorySearchLatest;
	public ConfigUrl categorySearchPopular;
	public ConfigUrl categorySearchPopularRMS;
	public ConfigUrl categorySearchAz;
	public ConfigUrl networkCategorySearch;

	public ConfigUrl panStationPromotions;
	public ConfigUrl panStationMostPopular;
	public ConfigUrl panStationMostPopularRMS;
	public ConfigUrl stationPromotions;
	public ConfigUrl musicBrainzArtist;
    public ConfigUrl myTracksWeb;
    public ConfigUrl fullScreenPromotion;

	public ConfigUrl availableEpisodes;
	public ConfigUrl availableProgrammesForTlec;
	public ConfigUrl serviceStatusMessage;

	public ConfigUrl whatsNewPage;
	public ConfigUrl feedbackPage;

}
