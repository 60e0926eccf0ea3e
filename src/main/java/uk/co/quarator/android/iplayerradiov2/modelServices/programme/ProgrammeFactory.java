/*
 * Builds a Programme from a NitroProgramme in two passes. The first copies base fields from the
 * programme itself. The second applies the ProgrammeVersion chosen from its available_versions by
 * a ProgrammeVersionFactory. The version pass runs second so that its play version id, duration
 * and availability override the fallback values from the first.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroProgramme;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.programmeversionfactory.ProgrammeVersionFactory;

public final class ProgrammeFactory {

	/**
	 * Creates a fresh ProgrammeVersionFactory from the two media-set names on every call. The
	 * other overload reuses one supplied by the caller, as when a whole list is built.
	 */
	public static Programme create(final NitroProgramme nitroProgramme, final String mediaSetHi, final String mediaSetDownloads) {
		Programme programme = new Programme();
		ProgrammePopulator.populateEpisodeWithNitroProgramme(nitroProgramme, programme);
		ProgrammePopulator.populateProgrammeWithProgrammeVersion(new ProgrammeVersionFactory(mediaSetHi, mediaSetDownloads)
				.create(nitroProgramme.available_versions), programme);
		return programme;
	}

	public static Programme create(final NitroProgramme programme,
			final ProgrammeVersionFactory programmeVersionFactory) {
		Programme result = new Programme();
		ProgrammePopulator.populateEpisodeWithNitroProgramme(programme, result);
		ProgrammePopulator.populateProgrammeWithProgrammeVersion(
				programmeVersionFactory.create(programme.available_versions), result);
		return result;
	}
}
