/*
 * Builds the starting request builders for a programme version or a station outlet.
 * MediaSelectorStreams then adds the protocol, transfer formats and media set before sending each
 * one.
 */
package uk.co.quarator.android.iplayerradiov2.mediaselection;

import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeVersionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationOutletId;
import uk.co.quarator.mediaselector.MediaSelectorRequestBuilder;

public interface MediaSelectorRequestFactory {

    MediaSelectorRequestBuilder buildProgrammeRequest(ProgrammeVersionId programmeVersionId);

	MediaSelectorRequestBuilder buildStationRequest(StationOutletId nationaleOutletId);

}
