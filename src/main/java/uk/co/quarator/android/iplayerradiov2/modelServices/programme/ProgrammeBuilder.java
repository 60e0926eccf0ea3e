/*
 * Builds a Programme from a stored download record instead of a feed response. setDownloadEntity
 * must be called before build, otherwise build throws IllegalStateException. Stored values are
 * copied across as they are. Values the record does not hold are fixed: type EPISODE, media AUDIO,
 * downloadable and available both true.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme;

import uk.co.quarator.android.iplayerradiov2.downloads.model.DownloadItemReader;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeVersionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;

public final class ProgrammeBuilder {

	private static final String TAG = "ProgrammeBuilder";

	private DownloadItemReader download;

	public Programme build() {
		final Programme programme = new Programme();

		if (download != null) {
			populateEpisodeWithDownloadEntity(download, programme);
		}

		// With no download entity, the Programme created above is still empty, and it is rejected
		// here instead of being returned.
		if (download == null) {
			throw new IllegalStateException("Must have programme information");
		}
		return programme;
	}

	/**
	 * The display title fills both title and displayTitle. Raw ids are wrapped in their typed id
	 * classes.
	 */
	private void populateEpisodeWithDownloadEntity(DownloadItemReader downloadEntity, Programme programme) {
		final Programme.Type type = Programme.Type.EPISODE;

		programme.setId(new ProgrammeId(downloadEntity.getId()));
		programme.setTitle(downloadEntity.getDisplayTitle());
		programme.setType(type);
		programme.setMediaType(Programme.MEDIA_TYPE.AUDIO);
		programme.setPlayVersionId(new ProgrammeVersionId(downloadEntity.getVpid()));
		programme.setImageTemplateUrl(downloadEntity.getImageUrl());
		programme.setShortSynopsis(downloadEntity.getShortSynopsis());
		programme.setMediumSynopsis(downloadEntity.getMediumSynopsis());
		programme.setLongSynopsis(downloadEntity.getLongSynopsis());
		programme.setStationId(new StationId(downloadEntity.getStationId()));
		programme.setParentalGuidanceText(downloadEntity.getGuidanceText());
		programme.setHasGuidance(downloadEntity.hasGuidance());
		programme.setDownloadable(true);
		programme.setTlecId(downloadEntity.getTlecId());

		programme.setDisplayTitle(downloadEntity.getDisplayTitle());
		programme.setDisplaySubtitle(downloadEntity.getDisplaySubtitle());
		programme.setPlayVersionDuration(downloadEntity.getPlayDuration());

		// Availability is set to true whatever the stored expiry date says. The expiry is copied,
		// not checked here.
		programme.setAvailability(true);
		programme.setExpiryDate(downloadEntity.getExpiryDate());
		programme.setReleaseDate(downloadEntity.getReleaseDate());
	}

	public void setDownloadEntity(DownloadItemReader downloadEntity) {
		download = downloadEntity;
	}
}
