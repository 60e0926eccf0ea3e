/*
 * Sends a PUT that adds a track, named by a record id and a segment event pid, to the signed-in
 * user's playlister. prepareRequest builds the request with the user's authorization properties
 * and a body from the config's add-track URL builder. getModel sends it through the context's byte
 * provider and reports SUCCESS. Both steps first require the context to report a signed-in user.
 * An authorization failure while sending surfaces as NotLoggedInException.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.playlister;

import java.net.URL;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.AuthorizationException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.FeedLoadException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.RequestException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.BaseFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedParams;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedRequestDetails;
import uk.co.quarator.android.iplayerradiov2.dataaccess.net.urlbuilders.PlaylisterAddTrackUrlBuilder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.net.ByteResponse;
import uk.co.quarator.android.iplayerradiov2.dataaccess.net.UrlUtils;
import uk.co.quarator.android.iplayerradiov2.dataaccess.request.AuthorizationRequestProperties;
import uk.co.quarator.android.iplayerradiov2.modelServices.BBCIdUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.favourites.exceptions.NotLoggedInException;

/**
 * Feed which adds a track to the signed-in user's playlister.
 *
 * */
public final class PlaylisterAddTrackFeed extends BaseFeed<PlaylisterFeedActionResult> {

	private FeedContext context;
	/**
	 * The context's shared byte provider, not a dedicated one like those the Nitro feeds build.
	 */
	private final CachableProvider<ByteResponse> byteProvider;
	
	public PlaylisterAddTrackFeed(FeedContext feedContext) {
		super(feedContext);
		context = feedContext;
		byteProvider = feedContext.getByteProvider();
	}

	@Override
	public PlaylisterFeedActionResult getModel(FeedRequest request) throws FeedLoadException {
		// Checked again here as well as in prepareRequest, so a prepared request is not sent if
		// the context no longer reports a signed-in user.
		checkSignedIn();
		try {
			// The response is never read; getting past this call without an exception is what
			// counts as success.
			byteProvider.getCachable(request);
			return PlaylisterFeedActionResult.SUCCESS;
		} catch (AuthorizationException e) {
			// Wrapped so that callers handle a rejected authorization the same way as a missing
			// sign-in.
			throw new NotLoggedInException(e);
		}
	}

	@Override
	public FeedRequest prepareRequest(FeedParams feedParams) throws RequestException, NotLoggedInException {
		Params params = (Params) feedParams;
		return prepareRequest(params.segmentEventPid, params.recordId, params.storageHint);
	}
	
	private FeedRequest prepareRequest(final String segmentEventPid, final String recordId, final int storageHint) throws RequestException, NotLoggedInException {
		checkSignedIn();
		PlaylisterAddTrackUrlBuilder addTrackUrlBuilder = context.getConfig().getPlaylisterAddTrackUrlBuilder();
		// The add-track URL takes no arguments; the track identifiers travel in the request body
		// instead.
		URL requestUrl = UrlUtils.toUrl(addTrackUrlBuilder.buildUrl());
		AuthorizationRequestProperties requestProperties = BBCIdUtils.getAuthorizationRequestProperties(context);
		// The builder takes recordId before segmentEventPid, the reverse of this method's own
		// parameter order.
		String postData = addTrackUrlBuilder.buildRequestBody(recordId, segmentEventPid);
		// Built field by field rather than through createRequest, so that the PUT method,
		// authorization properties and body can be attached.
		FeedRequest req = new FeedRequest();
		req.setUrl(requestUrl);
		req.setStorageHint(storageHint);
		req.setTryToken(createTryToken());
		req.setRequestDetails(new FeedRequestDetails("PUT", requestProperties, postData));
		return req;
	}
	
	private void checkSignedIn() throws NotLoggedInException {
		if(!context.isSignedIn()) {
			throw new NotLoggedInException("User must be logged in to add to playlister");
		}
	}

	public static class Params extends FeedParams {
		public String segmentEventPid;
		public String recordId;
	}
}
