/*
 * Checks whether one programme is in the user's favourites by building an HTTP request and reading
 * only the reply's status code. prepareRequest builds the GET URL from the config's
 * favourite-programme URL builder, using the programme type and id carried by Params, and attaches
 * the config's RMS API headers. getModel then turns the status into a favourite state or a
 * not-logged-in error and never reads the body.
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
import uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme.FavouriteProgrammeService.FavouriteProgrammeState;
import uk.co.quarator.android.iplayerradiov2.modelServices.follows.exceptions.NotLoggedInException;
import uk.co.quarator.http.Response2;
import uk.co.quarator.http.request.Request2;
import uk.co.quarator.http.request.RequestBuilder;

public final class IsFavouriteProgrammeFeed extends AbstractRequestFeed<FavouriteProgrammeState> {
	
	/**
	 * Kept alongside the superclass so prepareRequest can read the current config each time a
	 * request is built.
	 */
	private FeedContext context;

	public IsFavouriteProgrammeFeed(FeedContext feedContext) {
		super(feedContext);
		this.context = feedContext;
	}

	@Override
	public FavouriteProgrammeState getModel(Response2 response) throws NotLoggedInException {
		// A 404 means the programme is not in the user's favourites
		switch (response.statusCode) {
			// 401 and 403 fall through to the same branch, so both are reported as not being
			// logged in rather than as a favourite state.
			case HttpURLConnection.HTTP_UNAUTHORIZED:
			case HttpURLConnection.HTTP_FORBIDDEN: throw new NotLoggedInException();
			case HttpURLConnection.HTTP_NOT_FOUND: return FavouriteProgrammeState.NOT_FAVOURITE_PROGRAMME;
			// Any other status, including success and server errors, is read as a favourite.
			default: return FavouriteProgrammeState.FAVOURITE_PROGRAMME;
		}
		
	}

	@Override
	public Request2 prepareRequest(RequestFeed.FeedParams feedParams) throws MessageDataException {
		// The cast works only when the caller passes this class's Params; any other FeedParams
		// subclass throws ClassCastException here.
		Params params = (Params) feedParams;
		Config  config = context.getConfig();
		RequestBuilder requestBuilder = RequestBuilder.forUrl(config.getFavouriteProgrammeGetUrlBuilder().forFavouriteProgramme(params.programmeType, params.programmeId));
		requestBuilder.withHeaders(RmsServices.getRmsApiRequestHeaders(config));
		return requestBuilder.build();
	}

	public static class Params extends RequestFeed.FeedParams {
		/**
		 * Defaults to ProgrammeId.NULL, but the only constructor always overwrites it with its
		 * argument.
		 */
		private ProgrammeId programmeId = ProgrammeId.NULL;
		private Programme.Type programmeType;

		public Params(ProgrammeId programmeId, Programme.Type programmeType) {
			this.programmeId = programmeId;
			this.programmeType = programmeType;
		}
	}

}
