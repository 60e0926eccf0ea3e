/*
 * Converts a parsed RMS programme list into a Page of Programme models.
 * createProgrammePageUsingConfig picks the config's high- or low-resolution image size and
 * collects its low and high media sets. createProgrammePage then maps each result through
 * createProgramme and copies the raw total onto the page. For each result, createProgramme chooses
 * the playable version, titles, images, media type, programme type, brand and dates.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.RecipeUrlResolver;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.Programme.MEDIA_TYPE;
import uk.co.quarator.android.iplayerradiov2.model.Programme.Type;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeVersionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme.RawRmsProgramme.Result;
import uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme.RawRmsProgramme.Result.Data.Ancestor;
import uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme.RawRmsProgramme.Result.Data.AvailableVersion;
import uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme.RawRmsProgramme.Result.Data.Image;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.Iso8601Parser;
import uk.co.quarator.android.iplayerradiov2.util.Logger;
import uk.co.quarator.android.iplayerradiov2.util.TextUtils2;

final public class RawRmsProgrammeUtil {

	/**
	 * Image type whose template URL becomes the programme's picture.
	 */
	public static final String IMAGE_SUMMARY_KEY = "image_summary";

	private static final String TAG = "RawRmsProgrammeUtil";

	public static Page<Programme> createProgrammePageUsingConfig(RawRmsProgramme rawProgramme, Config config, boolean shouldUseHighRes) {
		String imageSizeToUse = shouldUseHighRes ? config.getImageSizeHi() : config.getImageSizeLo();

		// Order does not matter here: the media sets are only tested with contains, so a version
		// in either set is accepted.
		List<String> mediaSets = new ArrayList<String>(2);
        mediaSets.add(config.getMediaSetLo());
        mediaSets.add(config.getMediaSetHi());

		return createProgrammePage(rawProgramme, imageSizeToUse, mediaSets);
	}

	public static Page<Programme> createProgrammePage(RawRmsProgramme rawProgramme, String imageSizeToUse, List<String> mediaSetsToPick) {
		Page<Programme> programmePage = new Page<Programme>();

		if (hasEntries(rawProgramme)) {
			for (Result rawResult : rawProgramme.results) {
				Programme programme = createProgramme(rawResult, imageSizeToUse, mediaSetsToPick);
				programmePage.add(programme);
			}
		}

		// Copied from the response's total field, not counted, so it can differ from the number of
		// entries added above.
		programmePage.setTotalCount(rawProgramme.total);

		return programmePage;
	}

	private static Programme createProgramme(Result rawResult, String imageSizeToUse, List<String> mediaSetsToPick) {
		// These defaults stand when no version is in a wanted media set: the programme is
		// unavailable, its duration is zero and it gets no expiry date.
		String playVersionPid = "";
		String expiryDateIso = "";
		boolean isAvailable = false;
		boolean hasGuidance = false;
		long playDuration = 0L;

		// The last version in one of the wanted media sets wins
		if (rawResult.data.available_versions != null) {
			for (AvailableVersion version : rawResult.data.available_versions) {
				if (mediaSetsToPick.contains(version.media_set)) {
					isAvailable = true;
					expiryDateIso = version.available_to_date;
					playDuration = Iso8601Parser.parseDuration(version.duration);
					playVersionPid = version.version_pid;
					hasGuidance = version.has_guidance;
				}
			}
		}

		String titleIfNoSubtitle = rawResult.data.titles.entity_title;
		String mainTitle = rawResult.data.titles.primary_title;
		String synopsisShort = rawResult.data.short_synopsis;
		ProgrammeId programmeId = new ProgrammeId(rawResult.data.pid);
		String stationName = rawResult.data.network_summary.titles.short_title;
		String subtitle = null;
		List<Image> rmsImages = null;

		// A series ancestor supplies the images and prefixes the subtitle with the series title
		if (rawResult.data.ancestors != null) {
			for (Ancestor ancestor : rawResult.data.ancestors) {
				// Comparing on the literal means a null ancestor_type just fails the test; with
				// several series ancestors, the last one's images and title are used.
				if ("series".equals(ancestor.ancestor_type)) {
					rmsImages = ancestor.images;
					subtitle = ancestor.titles.title + ", " + titleIfNoSubtitle;
				}
			}
		}

		// Falls back to the episode's own images when no series ancestor supplied a list.
		if (rmsImages == null) {
			rmsImages = rawResult.data.images;
		}

		// The summary image's template is resolved against the chosen size; for example, with
		// shouldUseHighRes true, the config's high image size is applied here.
		String imageTemplateUrl = new RecipeUrlResolver(getImageTemplateUrl(rmsImages)).resolve(imageSizeToUse);

		MEDIA_TYPE programmeMediaType = MEDIA_TYPE.AUDIO;

		// Anything other than exactly "video", such as "audio", leaves the media type as AUDIO.
		if (rawResult.data.media_type.equals("video")) {
			programmeMediaType = MEDIA_TYPE.VIDEO;
		}

		Type programmeType = Type.EPISODE;
		
		// A missing metadata block keeps the default EPISODE; only a programme_type of "clip"
		// switches to CLIP.
		if (rawResult.metadata != null && rawResult.metadata.programme_type.equals("clip")){
			programmeType = Type.CLIP;
		} 

		Programme programme = new Programme();
		programme.setAvailability(isAvailable);
		programme.setType(programmeType);
		programme.setImageTemplateUrl(imageTemplateUrl);
		programme.setDisplayTitle(mainTitle);
		// Example: series title "Series A" and entity title "Ep 1" give the subtitle "Series A, Ep
		// 1"; without a series ancestor the subtitle is just "Ep 1".
		programme.setDisplaySubtitle(subtitle != null ? subtitle : titleIfNoSubtitle);
		programme.setShortSynopsis(synopsisShort);
		programme.setId(programmeId);
		programme.setMediaType(programmeMediaType);
		programme.setStationName(stationName);
		programme.setPlayVersionDuration(playDuration);
		programme.setHasGuidance(hasGuidance);
		
		if (rawResult.data.ancestors != null) {
			for (Ancestor ancestor : rawResult.data.ancestors) {
				// With several brand ancestors, the last one's id is kept.
				if ("brand".equals(ancestor.ancestor_type)) {
					programme.setBrandId(ancestor.id);
				}
			}	
		}

		programme.setPlayVersionId(new ProgrammeVersionId(playVersionPid));
		programme.setStationId(new StationId(rawResult.data.network_summary.id));

		// A date that fails to parse is logged and skipped, and the programme is still returned;
		// the two dates share one try block, so a release-date failure also skips the expiry date.
		try {
			if (!TextUtils2.isEmpty(rawResult.data.release_date)) {
				programme.setReleaseDate(Iso8601Parser.toDate(rawResult.data.release_date));
			}
			if (!TextUtils2.isEmpty(expiryDateIso)) {
				programme.setExpiryDate(Iso8601Parser.toDate(expiryDateIso));
			}
		} catch(Exception e){
			Logger.error(TAG, "Unexpected parsing exception of date ", e);
		}

		return programme;
	}

	private static String getImageTemplateUrl(List<Image> images) {
		// The first image whose type is image_summary wins; if none matches, the method returns
		// null.
		for (Image image : images) {
			if (image.type.equals(IMAGE_SUMMARY_KEY)) {
				return image.template_url;
			}
		}
		return null;
	}

	private static boolean hasEntries(RawRmsProgramme rawProgramme) {
		// A null response or an empty results list adds no entries to the page.
		if (rawProgramme == null || rawProgramme.results.isEmpty()) {
			return false;
		}
		return true;
	}

}
