/*
 * Asks the follows api whether one programme is followed and maps the reply's status code to a
 * FollowState. IsFollowingTask creates this feed after loading the programme.
 * BBCHttpClientMyRadioTask lets 401, 403 and 404 replies reach getModel instead of failing, so the
 * status alone decides the result. The GET url is built from the programme type and id, and the
 * request carries the RMS api headers.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.follows;

import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractRequestFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.RequestFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.MessageDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.modelServices.RmsServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.follows.FollowsService.FollowState;
import uk.co.quarator.android.iplayerradiov2.modelServices.follows.exceptions.NotLoggedInException;
import uk.co.quarator.http.Response2;
import uk.co.quarator.http.request.Request2;
import uk.co.quarator.http.request.RequestBuilder;

/**
 * Responsible for getting a simple 'isFollowing' result for a programme and translating into a domain enum
 */
public final class IsFollowingFeed extends AbstractRequestFeed<FollowState> {
	private FeedContext context;

	public IsFollowingFeed(FeedContext feedContext) {
		super(feedContext);
		this.context = feedContext;
	}

	@Override
	public FollowState getModel(Response2 response) throws NotLoggedInException {
		// Only the status is read, never the body: a 404 gives NOT_FOLLOWED, a 401 or 403 throws
		// NotLoggedInException, and any other code, such as 200, gives FOLLOWED.
		switch(response.statusCode) {
		case 404: return FollowState.NOT_FOLLOWED;
		case 401: 
		case 403:
			throw new NotLoggedInException();
		default: return FollowState.FOLLOWED;
		}
	}

	@Override
	public Request2 prepareRequest(RequestFeed.FeedParams params) throws MessageDataException {
		Params p = (Params) params;
		
		Config config = context.getConfig();
		String url = config.getFollowsGetUrlBuilder().forFollow(p.programmeType, p.tlecId);
		
		RequestBuilder rb = RequestBuilder.forUrl(url);
		rb.withHeaders(RmsServices.getRmsApiRequestHeaders(config));
		return rb.build();
	}
	
	public static class Params extends RequestFeed.FeedParams {
		/**
		 * These fields are private, but prepareRequest in the enclosing class can still read them
		 * because Params is nested.
		 */
		private TlecId tlecId = TlecId.NULL;
		private Programme.Type programmeType;

		public Params(TlecId tlecId, Programme.Type programmeType) {
			this.tlecId = tlecId;
			this.programmeType = programmeType;
		}
	}

}
