/*
 * Builds the POST request that adds a follow for one programme and turns the reply into a result.
 * AddFollowTask creates this feed once the programme has been looked up. It hands the feed, with a
 * Params, to BBCHttpClientMyRadioTask, which prepares the request and then reads the model from
 * the response. The url alone names the programme, by type and id, and the feed keeps nothing
 * between requests except its context.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.follows;

import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractRequestFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.RequestFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.MessageDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.modelServices.RmsServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.follows.exceptions.NotLoggedInException;
import uk.co.quarator.http.Response2;
import uk.co.quarator.http.request.Request2;
import uk.co.quarator.http.request.RequestBuilder;

/**
 * Communicates with the follows api to add a follow for a programme.
 */
public final class AddFollowFeed extends AbstractRequestFeed<FollowsFeedActionResult> {
	/**
	 * Kept for its config, which is read again on each prepareRequest call.
	 */
	private FeedContext context;

	public AddFollowFeed(FeedContext feedContext) {
		super(feedContext);
		this.context = feedContext;
	}

	@Override
	public FollowsFeedActionResult getModel(Response2 response) throws NotLoggedInException {
		int statusCode = response.statusCode;
		// A 401 or 403 becomes NotLoggedInException; any other status that reaches here yields
		// SUCCESS, the enum's only value.
		if(statusCode == 401 || statusCode == 403) throw new NotLoggedInException();
		return FollowsFeedActionResult.SUCCESS;
	}

	@Override
	public Request2 prepareRequest(RequestFeed.FeedParams params) throws MessageDataException {
		Params p = (Params) params;
		
		Config config = context.getConfig();
		String url = config.getFollowsAddUrlBuilder().forFollow(p.programmeType, p.tlecId);
		
		RequestBuilder rb = RequestBuilder.forUrl(url);
		rb.withHeaders(RmsServices.getRmsApiRequestHeaders(config));
		rb.setMethod("POST");
		// The follow is named entirely by the url, so the POST goes out with an empty body.
		rb.setBody("");
		return rb.build();
	}
	
	public static class Params extends RequestFeed.FeedParams {
		public TlecId tlecId = TlecId.NULL;
		public final uk.co.quarator.android.iplayerradiov2.model.Programme.Type programmeType;

		public Params(TlecId tlecId,
				uk.co.quarator.android.iplayerradiov2.model.Programme.Type programmeType) {
			this.tlecId = tlecId;
			this.programmeType = programmeType;
		}
	}

}
