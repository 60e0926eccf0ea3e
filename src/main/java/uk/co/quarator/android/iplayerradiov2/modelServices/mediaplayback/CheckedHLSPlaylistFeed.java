/*
 * Resolves a playable stream URL for a vpid. It reuses AudioMediaSelectorFeed both to prepare
 * requests and to fetch the media selector cursor, then takes the next connection from that
 * cursor. For an HLS connection it runs a failover check with the context's user agent and returns
 * the first valid URL the check gives. For any other connection it returns the href as it stands.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.mediaplayback;

import uk.co.quarator.android.iplayerradio.hslfailoverchecker.HlsUrlStreamFailOverChecker;
import uk.co.quarator.android.iplayerradio.mediaselector.MediaSelector;
import uk.co.quarator.android.iplayerradio.mediaselector.MediaSelectorCursor;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.NotConnectedException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ServerErrorException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.TransformException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.Request;
import uk.co.quarator.android.iplayerradiov2.util.NotNull;

public class CheckedHLSPlaylistFeed extends ModelFeed<String> {

    /**
     * Same fields as AudioMediaSelectorFeed.Params, passed straight to its constructor.
     */
    public static class Params extends AudioMediaSelectorFeed.Params {
        public Params(final String vpid, final boolean lowBitRate) {
            super(vpid, lowBitRate);
        }
    }

    private AudioMediaSelectorFeed mSourceFeed;
    private FeedContext mFeedContext;

    public CheckedHLSPlaylistFeed(final FeedContext feedContext) {
        super(feedContext);
        mFeedContext = feedContext;
        mSourceFeed = new AudioMediaSelectorFeed(feedContext);
    }

    @NotNull
    @Override
    public String getModel(final Request request) throws ModelProviderException {

        final MediaSelectorCursor media = mSourceFeed.getModel(request);

        // Only one connection is taken from the cursor here; no other is tried.
        final MediaSelector.Connection connection = media.getNextConnection();
        if (connection == null) {
            // A cursor with no connection is reported as a transform failure, not a network one.
            throw new TransformException("MediaSelector Media has no primary connection");
        }
        String url = connection.getHref();
        if(connection.isHls()) {
            final HlsUrlStreamFailOverChecker hlsUrlStreamFailOverChecker =
                    new HlsUrlStreamFailOverChecker(url);
            String userAgent = mFeedContext.getUserAgent();
            // The checker is given the same user agent as the feed context.
            hlsUrlStreamFailOverChecker.setUserAgent(userAgent);
            try {
                url = hlsUrlStreamFailOverChecker.getFirstValidUrl();
            } catch (final HlsUrlStreamFailOverChecker.ConnectionException e) {
                // Checker failures are mapped to the feed's exception types: connection problems
                // become NotConnectedException and server problems become ServerErrorException.
                throw new NotConnectedException(e);
            } catch (final HlsUrlStreamFailOverChecker.ServerException e) {
                throw new ServerErrorException(e);
            }

        }

        return url;
    }

    @NotNull
    @Override
    public Request prepareRequest(ModelFeed.Params params) throws ModelProviderException {
        // Delegated so the request is exactly what mSourceFeed.getModel expects when getModel
        // passes it on.
        return mSourceFeed.prepareRequest(params);
    }



}
