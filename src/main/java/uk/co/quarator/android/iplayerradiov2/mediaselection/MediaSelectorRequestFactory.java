package uk.co.quarator.android.iplayerradiov2.mediaselection;

import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeVersionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationOutletId;

/**
 * Builds library requests from programme or station identifiers; requestStreams adds transport,
 * formats and protocol afterwards.
 */
public interface MediaSelectorRequestFactory {

    uk.co.quarator.mediaselector.e.c buildProgrammeRequest(ProgrammeVersionId programmeVersionId);

	uk.co.quarator.mediaselector.e.c buildStationRequest(StationOutletId nationaleOutletId);

}
