/*
 * Converts Nitro programme data objects into app Programme models, either one programme or a page
 * of them, through NitroProgrammeUtils. Both paths build a fresh ProgrammeVersionFactory from the
 * given Config, so the media-set values used are those in the Config at call time.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.NitroProgrammeUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroProgramme;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroProgrammeList;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.programmeversionfactory.ProgrammeVersionFactory;

public final class ProgrammeFeedUtil {

	public static Page<Programme> createProgrammeList(final NitroProgrammeList nitroProgrammeList, final Config config) {
		return NitroProgrammeUtils.createProgrammeList(nitroProgrammeList, getVersionFactory(config));
	}

	public static Programme createProgramme(final NitroProgramme nitroProgramme, final Config config) {
		return NitroProgrammeUtils.createProgramme(nitroProgramme, getVersionFactory(config));
	}

	/**
	 * The high media set and the downloads media set both come from config, and a new factory is
	 * built on every call rather than cached.
	 */
	private static ProgrammeVersionFactory getVersionFactory(final Config config) {
		return new ProgrammeVersionFactory(config.getMediaSetHi(), config.getMediaSetDownloads());
	}
}
