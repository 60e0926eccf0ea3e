/*
 * Resolves a playable stream address for a media item. Request preparation is delegated to an
 * inner AudioMediaSelectorFeed, and getModel reads that feed's cursor back and takes the href of
 * its next connection. When that connection is HLS, a failover checker given the app's user agent
 * replaces the href with the first URL it reports as valid. The checker's connection and server
 * failures are rethrown as NotConnectedException and ServerErrorException.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.feeds;

import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.ModelFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.exception.NotConnectedException;
import uk.co.quarator.android.iplayerradio.exception.ServerErrorException;
import uk.co.quarator.android.iplayerradio.exception.TransformException;
import uk.co.quarator.android.iplayerradio.hslfailoverchecker.HlsUrlStreamFailOverChecker;
import uk.co.quarator.android.iplayerradio.mediaselector.MediaSelector;
import uk.co.quarator.android.iplayerradio.mediaselector.MediaSelectorCursor;

public class CheckedHLSPlaylistFeed extends ModelFeed<String> {
	private AudioMediaSelectorFeed mSourceFeed;
	private FeedContext mFeedContext;

	/**
	 * Adds no fields but requires both vpid and lowBitRate. Because it extends the audio feed's
	 * Params, the inner feed's cast in prepareRequest succeeds.
	 */
	public static class Params extends AudioMediaSelectorFeed.Params {

		public Params(String vpid, boolean lowBitRate) {
			super(vpid, lowBitRate);
		}
		
	}
	
	public CheckedHLSPlaylistFeed(FeedContext feedContext) {
		super(feedContext);
		mFeedContext = feedContext;
		mSourceFeed = new AudioMediaSelectorFeed(feedContext);
	}

	@Override
	public String getModel(Request request) throws ModelProviderException {
		MediaSelectorCursor mediaSelectorModel = mSourceFeed.getModel(request);

		// Only one connection is taken from the cursor; if there is none, nothing can be played,
		// and this is reported as a TransformException.
		MediaSelector.Connection connection = mediaSelectorModel.getNextConnection();
		if (connection == null) {
			throw new TransformException(
					"MediaSelector Media has no primary connection");
		}
		String hlsPlaylist = connection.getHref();

		// A connection that is not HLS has its href returned as given, without any failover check.
		if (connection.isHls() == true) {
			HlsUrlStreamFailOverChecker failOverChecker = new HlsUrlStreamFailOverChecker(
					hlsPlaylist);
			String userAgent = mFeedContext.getCachableProviderContext()
					.getUserAgent();
			failOverChecker.setUserAgent(userAgent);

			try {
				hlsPlaylist = failOverChecker.getFirstValidUrl();
			} catch (HlsUrlStreamFailOverChecker.ConnectionException e) {
				throw new NotConnectedException(e);
			} catch (HlsUrlStreamFailOverChecker.ServerException e) {
				throw new ServerErrorException(e);
			}
		}

		return hlsPlaylist;
	}

	@Override
	public Request prepareRequest(ModelFeed.Params params)
			throws ModelProviderException {
		// getModel expects a request built this way, because it hands the request straight to the
		// same inner feed.
		return mSourceFeed.prepareRequest(params);
	}
}
