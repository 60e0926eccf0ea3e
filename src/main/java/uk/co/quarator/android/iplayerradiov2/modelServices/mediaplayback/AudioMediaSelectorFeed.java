/*
 * Chooses the media set for streaming audio, then leaves URL building to MediaSelectorFeed by
 * passing it fresh params.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.mediaplayback;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.RequestException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedParams;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;

public final class AudioMediaSelectorFeed extends MediaSelectorFeed {

	public AudioMediaSelectorFeed(FeedContext feedContext) {
		super(feedContext);
	}

	@Override
	public FeedRequest prepareRequest(FeedParams params) throws RequestException {
		AudioMediaSelectorFeed$Params arParams = (AudioMediaSelectorFeed$Params) params;
		String mediaSet = getMediaSet(arParams);
		// The new params carry only the id and the chosen set, so the incoming storageHint is not
		// copied.
		MediaSelectorFeed$Params newParams = new MediaSelectorFeed$Params(arParams.programmeVersionId, mediaSet);
		return super.prepareRequest(newParams);
	}

	private String getMediaSet(AudioMediaSelectorFeed$Params params) {
		Config config = feedContext.getConfig();
		// The low set is used if the caller asked for it or bandwidth is not high; for example, a
		// false flag on a high-bandwidth connection gives the high set, while a true flag gives
		// the low set on any connection.
		String mediaSet = params.alwaysLowBitRate || !feedContext.isHighBandwidth() ? config.getMediaSetLo() : config.getMediaSetHi();
		return mediaSet;
	}
}
