/*
 * Copies data into a Programme from two sources. populateEpisodeWithNitroProgramme takes the
 * programme-level feed fields, and populateProgrammeWithProgrammeVersion applies the selected
 * version. Called in that order, the version pass overwrites the play version id and duration when
 * it has them, and always rewrites availability and downloadability. Most optional fields are set
 * only when present, so values already on dest survive when a source lacks them.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeVersionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroProgramme;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.ProgrammeVersion;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.Iso8601Parser;
import uk.co.quarator.android.iplayerradiov2.util.Logger;

public final class ProgrammePopulator {

	private final static String TAG = "ProgrammePopulator";

	public static void populateEpisodeWithNitroProgramme(final NitroProgramme source, final Programme dest) {

		// A null source leaves dest completely untouched.
		if (source == null) {
			return;
		}

		// Determine the station id
		final StationId stationId;
		// Without a masterbrand, the station id is set to null explicitly rather than being left
		// as it was.
		if (source.hasMasterbrand()) {
			stationId = new StationId(source.getMasterbrand());
		}
		else {
			stationId = null;
		}

		// Determine the fallback version
		final ProgrammeVersionId programmeVersionId;
		// This fallback version id is replaced by the version pass whenever the chosen version has
		// a vpid.
		if (source.hasVersion()) {
			programmeVersionId = new ProgrammeVersionId(source.getPlayVersionPid());
		}
		else {
			programmeVersionId = null;
		}

		// Plug in the values
		dest.setId(new ProgrammeId(source.getPid()));
		dest.setTitle(source.getTitle());
		dest.setType(NitroProgrammeUtils.getProgrammeType(source.getType()));
		dest.setMediaType(NitroProgrammeUtils.getProgrammeMediaType(source.getMediaType()));
		dest.setPlayVersionId(programmeVersionId);
		dest.setImageTemplateUrl(source.getImageTemplateUrl());
		dest.setShortSynopsis(source.getShortSynopsis());
		dest.setMediumSynopsis(source.getMediumSynopsis());
		dest.setLongSynopsis(source.getLongSynopsis());
		dest.setStationId(stationId);
		dest.setPresentationTitle(source.getPresentationTitle());
		dest.setBrandTitle(source.getBrandTitle());
		dest.setSeriesTitle(source.getSeriesTitle());

		// The duration is set only when the feed gives one, so a duration already on dest is kept
		// otherwise.
		if (source.hasDuration()) {
			final long durationInMilliseconds = NitroUtils.getIso8601Duration(source.getPlayDuration());
			dest.setPlayVersionDuration(durationInMilliseconds);
		}

		if (source.hasBrand()) {
			dest.setBrandId(source.getBrandPid());
		}

		if (source.hasSeries()) {
			dest.setSeriesId(source.getSeriesPid());
		}

		if (source.hasClipOf()) {
			dest.setClipOfPid(new ProgrammeId(source.getClipOfPid()));
			dest.setClipFromEpisode(source.isClipFromEpisode());
		}

		// If the availability is valid but has no latest end time, the programme is marked as
		// never expiring rather than left without an expiry.
		if (source.hasValidAvailablity()) {
			Date date = source.getLatestEndTimeFromAvailability();
			if (date == null) {
				dest.setWillNeverExpire();
			} else {
				dest.setExpiryDate(date);
			}
		}

		if (source.hasReleaseDate()) {
			try {
				// The pattern expects year-month-day followed by a literal Z. The Z is matched as
				// text, not read as a zone, so the date is taken in the device's default time
				// zone. A new formatter is made on each call, so no instance is shared between
				// threads.
				final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'Z'", Locale.ENGLISH);
				final Date date = format.parse(source.getReleaseDate());
				dest.setReleaseDate(date);
			}
			catch (Exception e) {
				Logger.error(TAG, "Unexpected parsing exception of release date ", e);
			}
		}
	}

	public static void populateProgrammeWithProgrammeVersion(final ProgrammeVersion source, final Programme dest) {
		// A null vpid keeps the fallback version id from the first pass.
		if (source.getVpid() != null) {
			final ProgrammeVersionId programmeVersionId = new ProgrammeVersionId(source.getVpid());
			dest.setPlayVersionId(programmeVersionId);
		}

		if (source.getDuration() != null) {
			final long duration = Iso8601Parser.parseDuration(source.getDuration());
			dest.setPlayVersionDuration(duration);
		}

		// An available stream sets either an expiry date or never-expires. An unavailable one only
		// clears availability and leaves any expiry from the first pass as it is.
		if (source.isStreamAvailable()) {
			dest.setAvailability(true);

			if (source.willStreamExpire()) {
				dest.setExpiryDate(source.getStreamExpiryDate());
			}
			else {
				dest.setWillNeverExpire();
			}
		}
		else {
			dest.setAvailability(false);
		}

		// Downloadability is always overwritten, unlike the optional fields above.
		dest.setDownloadable(source.isDownloadAvailable());

		// Guidance is only ever switched on here. A version without a warning leaves any guidance
		// values already on dest.
		if (source.hasWarning()) {
			dest.setHasGuidance(true);
			dest.setParentalGuidanceText(source.getWarning());
		}
	}
}
