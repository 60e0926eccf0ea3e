/*
 * Describes the request that unfollows a programme and how its reply is read. prepareRequest
 * builds a POST to the follows delete URL for the programme's type and id, with the RMS API
 * headers and an unfollowed action body. getModel then maps the reply's HTTP status to a result.
 * RemoveFollowTask runs it through BBCHttpClientMyRadioTask once the programme type is known.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.follows;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.MessageDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractRequestFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.RequestFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.modelServices.RmsServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.follows.exceptions.NotLoggedInException;
import uk.co.quarator.http.Response2;
import uk.co.quarator.http.request.Request2;
import uk.co.quarator.http.request.RequestBuilder;

public final class RemoveFollowFeed extends AbstractRequestFeed<FollowsFeedActionResult> {
	/**
	 * Carries both values the delete URL builder needs, since forFollow takes the programme type
	 * as well as the id.
	 */
	public static class Params extends RequestFeed.FeedParams {
		public final TlecId tlecId;
		public final Programme.Type programmeType;

		public Params(TlecId tlecId, Programme.Type programmeType) {
			this.tlecId = tlecId;
			this.programmeType = programmeType;
		}
	}
	
	
	private FeedContext context;

	public RemoveFollowFeed(FeedContext context) {
		super(context);
		this.context = context;
	}

	@Override
	public FollowsFeedActionResult getModel(Response2 response) throws NotLoggedInException {
		final int statusCode = response.statusCode;
		// 401 and 403 both mean the user is not signed in; every other status, including server
		// errors, counts as success.
		if (statusCode == 401 || statusCode == 403) {
			throw new NotLoggedInException();
		}
		return FollowsFeedActionResult.SUCCESS;
	}

	@Override
	public Request2 prepareRequest(RequestFeed.FeedParams params) throws MessageDataException {
		// The cast requires the caller to pass RemoveFollowFeed.Params; any other FeedParams
		// subclass throws ClassCastException.
		final Params removeFollowParams = (Params) params;
		final Config config = context.getConfig();
		final RequestBuilder requestBuilder = RequestBuilder.forUrl(config.getFollowsDeleteUrlBuilder().forFollow(removeFollowParams.programmeType, removeFollowParams.tlecId));
		requestBuilder.withHeaders(RmsServices.getRmsApiRequestHeaders(config));
		requestBuilder.setMethod("POST");
		requestBuilder.setBody("{\"action\" : \"unfollowed\"}");
		return requestBuilder.build();
	}
}
