/*
 * Gathers the image configuration sections and forwards each lookup to the matching group. That
 * group chooses an AssetBase by density or Resolution and fills the given ids into its URL
 * template. Programme and programme thumbnail lookups share one group type, so they differ only in
 * which configured entry they read.
 */
package uk.co.quarator.android.iplayerradio.model.config.images;

import uk.co.quarator.android.iplayerradio.dataaccess.util.Resolution;
import uk.co.quarator.android.iplayerradio.model.config.Asset;

public class Images {

	private StationsUIImageAssets stations;
	
	private ProgrammeImageResolutionGroup programme;
	private ProgrammeImageResolutionGroup programmeThumbnail;
	private PodcastImageResolutionGroup podcast;
	private ArtistThumbnailImageResolutionGroup artistThumbnail;
	private PromotionThumbnailResolutionGroup promotionThumbnail;
	private TrackThumbnailResolutionGroup trackThumbnail;

	/**
	 * density goes straight to getAssetForDensity. It must already be a bucket constant from
	 * DensityGroup.getSupportedDensity, or IllegalArgumentException is thrown.
	 */
	public Asset getStationImageAsset(int density, String stationName, String imageType) {
		return stations.getAsset(density, stationName, imageType);
	}

	public Asset getProgrammeImageAsset(Resolution resolution, String programmeId, String baseUrl) {
		return programme.getImageAsset(resolution, programmeId, baseUrl);
	}
	
	public Asset getProgrammeThumbnailAsset(Resolution resolution, String programmeId, String baseUrl) {
		return programmeThumbnail.getImageAsset(resolution, programmeId, baseUrl);
	}
	
	public Asset getArtistThumbnailAsset(Resolution res, String artistId) {
		return artistThumbnail.getImageAsset(res, artistId);
	}
	
	public Asset getPromotionThumbnail(Resolution res, String imageId) {
		return promotionThumbnail.getAsset(res, imageId);
	}
	
	/**
	 * podcast is the only section checked for null here. getPodcastImage dereferences it directly,
	 * so call this first to avoid a NullPointerException.
	 */
	public boolean hasPodcastImageFeed() {
		return podcast != null;
	}
	
	public Asset getPodcastImage(Resolution res, String podcastId) {
		return podcast.getAsset(res, podcastId);
	}
	
	public Asset getTrackThumbnailImage(Resolution res, String recordId) {
		return trackThumbnail.getAsset(res, recordId);
	}
}
