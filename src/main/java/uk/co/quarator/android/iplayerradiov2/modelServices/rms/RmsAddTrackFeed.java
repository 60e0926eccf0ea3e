/*
 * Adds a track to the RMS record given by recordId, using an authorised PUT, and reports either
 * success or a not-logged-in error. prepareRequest builds the address and body from the config's
 * RMS add-track URL builder. It then attaches authorisation headers and the caller's storage hint.
 * getModel sends the request through the context's byte provider. The response body is never read:
 * getModel returning without an exception is what counts as success.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.rms;

import java.net.URL;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ForbiddenException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnavailableDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnauthorizedException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.BodyConnectionFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.network.HeaderProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.ByteSource;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.UrlUtils;
import uk.co.quarator.android.iplayerradiov2.dataaccess.urls.FavouriteUrl;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.modelServices.RmsServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.follows.exceptions.NotLoggedInException;
import uk.co.quarator.android.iplayerradiov2.modelServices.tracks.TrackFeedActionResult;

public final class RmsAddTrackFeed extends AbstractModelFeed<TrackFeedActionResult> {
    /**
     * The provider shared through the context; the network call happens when getModel asks it for
     * the request's cachable.
     */
    private final CachableProvider<ByteSource> byteProvider;
    /**
     * Kept so that prepareRequest can read Config from the context when each request is built.
     */
    private FeedContext context;
    
    public static class Params extends ModelFeed.FeedParams {
        public String recordId;
        public String segmentEventPid;
    }
    
    public RmsAddTrackFeed(final FeedContext context) {
        super(context);
        this.context = context;
        
        byteProvider = context.getProvider();
    }
    
    @Override
    public TrackFeedActionResult getModel(final FeedRequest request) throws BaseDataException {
        try{
            // The returned cachable is thrown away; only whether this call throws matters.
            byteProvider.getCachable(request);
        } catch (ForbiddenException e) {
            throw new NotLoggedInException(e);
        } catch (UnauthorizedException e) {
            throw new NotLoggedInException(e);
        }
        // The same constant is returned for every successful PUT, whatever the server sent back.
        return TrackFeedActionResult.SUCCESS;
    }
    
    @Override
    public FeedRequest prepareRequest(ModelFeed.FeedParams params) throws UnavailableDataException, NotLoggedInException {
        // A FeedParams that is not a Params throws ClassCastException here.
        Params pArgs = (Params) params;
        final String recordId = pArgs.recordId;
        return prepareRequest(pArgs.segmentEventPid, recordId, pArgs.storageHint);
    }

    private FeedRequest prepareRequest(final String segmentEventPid, final String recordId, int storageHint) throws UnavailableDataException, NotLoggedInException {
        final Config config = context.getConfig();
        
        final FavouriteUrl urlBuilder = config.getRmsAddTrackUrlBuilder();
        final String urlString = urlBuilder.forRecord(recordId);
        // The record address from the builder is turned into a URL before the request is built.
        URL url = UrlUtils.toUrl(urlString);

        // The PUT body comes from the same builder as the address.
        String queryString =  urlBuilder.favouritedPayload();
        
        // The authorisation headers are built from the config, so each prepared request carries
        // them.
        final HeaderProvider headers = RmsServices.getAuthorizationRequestProperties(config);
        
        final FeedRequest request = new FeedRequest();
        request.setUrl(url);
        request.setFlags(storageHint);
        request.setTryToken(createTryToken());
        // Replaces the default connection with one that sends a PUT carrying these headers and the
        // payload as its body.
        request.setConnector(new BodyConnectionFactory("PUT", headers, queryString));
        
        return request;
    }

}
