/*
 * Declares loading a media URL for a programme version, optionally at a download bitrate, or for a
 * station outlet, with the outcome reported to a LoadCallback.
 */
package uk.co.quarator.android.iplayerradiov2.mediaselection;

import uk.co.quarator.android.iplayerradiov2.mediaselection.errors.MediaSelectorException;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeVersionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationOutletId;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings.download.DownloadBitrate;

public interface MediaLoader {

    void load(final ProgrammeVersionId versionId, LoadCallback callback);

    void load(StationOutletId stationId, LoadCallback callback);

    void load(ProgrammeVersionId versionId, LoadCallback callback, DownloadBitrate downloadBitrate);
    
    interface LoadCallback {

        /**
         * Receives the resolved URL together with the streaming format it is served in.
         */
        void onSuccess(String mediaUrl, StreamingFormat progressive);

        void onExpired(MediaSelectorException expired);

        void onError(MediaSelectorException e);

    }

}
