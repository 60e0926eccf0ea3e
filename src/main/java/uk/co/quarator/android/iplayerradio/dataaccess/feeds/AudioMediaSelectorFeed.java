package uk.co.quarator.android.iplayerradio.dataaccess.feeds;

import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.ModelFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.model.Config;
import uk.co.quarator.android.iplayerradio.model.config.Asset;
import uk.co.quarator.android.iplayerradio.model.config.EndPoints;
import uk.co.quarator.android.iplayerradio.model.config.MediaSet;

/**
 *         Description: Input parameters: vpid = String, id of the media;
 *         lowBitRate = optional. If set generates an asset to retrieve the
 *         low quality media. If not set will generate an asset based on network
 *         conditions (high quality on wifi, low quality otherwise).
 * 
 */
public class AudioMediaSelectorFeed extends MediaSelectorFeed {

	public static class Params extends ModelFeed.Params {

		private String vpid;
		private boolean lowBitRate;

		public Params(String vpid) {
			this.vpid = vpid;
		}

		public Params(String vpid, boolean lowBitRate) {
			this.vpid = vpid;
			this.lowBitRate = lowBitRate;
		}

	}

	public AudioMediaSelectorFeed(FeedContext feedContext) {
		super(feedContext);
	}

	@Override
	public Request prepareRequest(ModelFeed.Params params)
			throws ModelProviderException {
		// The cast requires AudioMediaSelectorFeed.Params or a subclass such as
		// CheckedHLSPlaylistFeed.Params.
		AudioMediaSelectorFeed.Params p = (AudioMediaSelectorFeed.Params) params;

		Asset asset;
		EndPoints endpoints = mFeedContext.getEndPoints(p.storageHint);

		// Both endpoints and config must be available at this storage hint, or null is returned
		// and no request is made.
		if (endpoints != null) {

			Config config = mFeedContext.getConfig(p.storageHint);

			if (config != null) {

				MediaSet mediasets = config.getMediaSets();
				String set;
				// An explicit low bit rate always wins; otherwise the high set is chosen only on
				// wifi, and every other network gets the low set.
				if (p.lowBitRate) {
					set = mediasets.getLow();
				} else {
					if (mFeedContext.isOnWifi()) {
						set = mediasets.getHi();
					} else {
						set = mediasets.getLow();
					}
				}
				asset = endpoints.getAudio(p.vpid, set);
				return createRequest(asset, p.storageHint);
			}
		}
		return null;
	}

}
