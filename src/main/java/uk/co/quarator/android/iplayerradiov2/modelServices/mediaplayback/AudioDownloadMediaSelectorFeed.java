/*
 * Prepares media selector requests for downloading a programme version rather than streaming it.
 * Only programmeVersionId is copied from the incoming params, the media set is fixed to the
 * download set, and MediaSelectorFeed builds the URL; loading and parsing are inherited unchanged.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.mediaplayback;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.RequestException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedParams;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedRequest;

public final class AudioDownloadMediaSelectorFeed extends MediaSelectorFeed {

    public AudioDownloadMediaSelectorFeed(FeedContext ctx) {
        super(ctx);
    }

    @Override
    public FeedRequest prepareRequest(FeedParams params) throws RequestException {
        MediaSelectorFeed$Params oldParams = (MediaSelectorFeed$Params) params;

        // Neither the mediaSet nor the storageHint of the incoming params is carried into these
        // new params.
        MediaSelectorFeed$Params downloadParams = new MediaSelectorFeed$Params(oldParams.programmeVersionId, "android-download-high");

        return super.prepareRequest(downloadParams);
    }

}
