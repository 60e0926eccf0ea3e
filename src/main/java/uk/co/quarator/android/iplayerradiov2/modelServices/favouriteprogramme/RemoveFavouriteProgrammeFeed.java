/*
 * Builds the request that removes one programme from the user's favourites and maps the reply to a
 * result. prepareRequest POSTs a fixed JSON body marking the programme unfavourited to the
 * config's favourite-programme remove URL, with the RMS API headers attached. getModel looks only
 * at the status code.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme;

import java.net.HttpURLConnection;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.MessageDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractRequestFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.RequestFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.modelServices.RmsServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.follows.exceptions.NotLoggedInException;
import uk.co.quarator.http.Response2;
import uk.co.quarator.http.request.Request2;
import uk.co.quarator.http.request.RequestBuilder;

final public class RemoveFavouriteProgrammeFeed extends AbstractRequestFeed<FavouriteProgrammeFeedActionResult> {
	/**
	 * Kept so prepareRequest reads the config at the time the request is built.
	 */
	private FeedContext context;

	public RemoveFavouriteProgrammeFeed(FeedContext context) {
		super(context);
		this.context = context;
	}

	@Override
	public FavouriteProgrammeFeedActionResult getModel(Response2 response) throws NotLoggedInException {
		switch (response.statusCode) {
			// 401 and 403 both mean the user is not logged in, and both raise
			// NotLoggedInException.
			case HttpURLConnection.HTTP_UNAUTHORIZED:
			case HttpURLConnection.HTTP_FORBIDDEN:
				throw new NotLoggedInException();
			// Every other status, 404 and server errors included, is reported as SUCCESS; the body
			// is never read.
			default:
				return FavouriteProgrammeFeedActionResult.SUCCESS;
		}

	}

	@Override
	public Request2 prepareRequest(RequestFeed.FeedParams feedParams) throws MessageDataException {
		// Only this class's Params are accepted; any other FeedParams subclass throws
		// ClassCastException.
		Params params = (Params) feedParams;
		Config config = context.getConfig();
		RequestBuilder requestBuilder = RequestBuilder.forUrl(config.getFavouriteProgrammeRemoveUrlBuilder().forFavouriteProgramme(params.programmeType, params.programmeId));
		requestBuilder.withHeaders(RmsServices.getRmsApiRequestHeaders(config));
		// Removal is sent as a POST with an action body, not as a DELETE.
		requestBuilder.setMethod("POST");
		requestBuilder.setBody("{\"action\" : \"unfavourited\"}");
		return requestBuilder.build();
	}

	public static class Params extends RequestFeed.FeedParams {
		public final ProgrammeId programmeId;
		public final Programme.Type programmeType;

		public Params(ProgrammeId programmeId, Programme.Type programmeType) {
			this.programmeId = programmeId;
			this.programmeType = programmeType;
		}
	}

}
