/*
 * Maps Nitro type and media-type strings onto the app's Programme enums. It also turns a parsed
 * NitroProgrammeList into a Page of Programmes. Each item is built by ProgrammeFactory with the
 * one ProgrammeVersionFactory the caller passes in.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroProgramme;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroProgrammeList;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.programmeversionfactory.ProgrammeVersionFactory;

public final class NitroProgrammeUtils {

	private static final String TAG = "NitroProgrammeUtils";

	/**
	 * Matching is exact and case-sensitive. "Brand", null or any unknown value falls back to
	 * EPISODE.
	 */
	public static Programme.Type getProgrammeType(final String nitroProgrammeType) {
		if ("brand".equals(nitroProgrammeType)) {
			return Programme.Type.BRAND;
		}
		else if ("series".equals(nitroProgrammeType)) {
			return Programme.Type.SERIES;
		}
		else if ("episode".equals(nitroProgrammeType)) {
			return Programme.Type.EPISODE;
		}
		else if ("clip".equals(nitroProgrammeType)) {
			return Programme.Type.CLIP;
		}
		else {
			return Programme.Type.EPISODE;
		}
	}

	/**
	 * Matching ignores case, so "video" gives VIDEO. Null or any other value falls back to AUDIO.
	 */
	public static Programme.MEDIA_TYPE getProgrammeMediaType(final String nitroMediaType) {
		if ("AUDIO".equalsIgnoreCase(nitroMediaType)) {
			return Programme.MEDIA_TYPE.AUDIO;
		}
		else if ("VIDEO".equalsIgnoreCase(nitroMediaType)) {
			return Programme.MEDIA_TYPE.VIDEO;
		}
		else {
			return Programme.MEDIA_TYPE.AUDIO;
		}
	}

	public static Programme createProgramme(NitroProgramme nitroProgramme, final ProgrammeVersionFactory programmeVersionFactory) {
		return ProgrammeFactory.create(nitroProgramme, programmeVersionFactory);
	}

	public static Page<Programme> createProgrammeList(NitroProgrammeList nitroProgrammeList, ProgrammeVersionFactory programmeVersionFactory) {

		List<Programme> programmeList = new ArrayList<Programme>();

		// Reads items[i] for each index below getNumberOfEpisodes. The page total set below comes
		// separately from getTotalNumberOfEpisodes, so the page can hold fewer programmes than its
		// total count.
		for (int i = 0; i < nitroProgrammeList.getNumberOfEpisodes(); i++) {
			// Create episode from results
			NitroProgramme nitroProgramme = nitroProgrammeList.nitro.results.items[i];
			Programme programme = createProgramme(nitroProgramme, programmeVersionFactory);
			programmeList.add(programme);
		}

		Page<Programme> programmePage = new Page<Programme>(programmeList);
		programmePage.setTotalCount(nitroProgrammeList.getTotalNumberOfEpisodes());
		return programmePage;

	}

}
