/*
 * Sends a POST request that marks one programme as favourited, using a URL built from the
 * programme's type and id. Any response other than 401 or 403 is treated as success. The response
 * body is never read.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme;

import java.net.HttpURLConnection;

import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractRequestFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.RequestFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.MessageDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.modelServices.RmsServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.follows.exceptions.NotLoggedInException;
import uk.co.quarator.http.Response2;
import uk.co.quarator.http.request.Request2;
import uk.co.quarator.http.request.RequestBuilder;

public final class AddFavouriteProgrammeFeed extends AbstractRequestFeed<FavouriteProgrammeFeedActionResult> {

	/**
	 * Kept so that prepareRequest can read the current config.
	 */
	private FeedContext context;
	
	public AddFavouriteProgrammeFeed(FeedContext context) {	
		super(context);
		this.context = context;
	}

	public static class Params extends RequestFeed.FeedParams {
		/**
		 * The constructor always overwrites the NULL default.
		 */
		public ProgrammeId programmeId = ProgrammeId.NULL;
		public final Programme.Type programmeType;
		public Params(ProgrammeId programmeId, Programme.Type programmeType) {
			this.programmeId = programmeId;
			this.programmeType = programmeType;
		}
	}

	@Override
	public FavouriteProgrammeFeedActionResult getModel(Response2 resp) throws NotLoggedInException {
		// 401 and 403 both mean the user is not signed in. Every other status, including other
		// errors, reaches SUCCESS.
		if (resp.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || resp.statusCode == HttpURLConnection.HTTP_FORBIDDEN){
			throw new NotLoggedInException();
		}
			
		return FavouriteProgrammeFeedActionResult.SUCCESS;
	}
	
	/**
	 * Builds a POST request that marks the programme as favourited.
	 */
	@Override
	public Request2 prepareRequest(RequestFeed.FeedParams params) throws MessageDataException {
		// The params must be this feed's Params; any other FeedParams subtype throws
		// ClassCastException.
		Params p = (Params) params;
		Config config = context.getConfig();
		// The add URL needs both the programme type and the id.
		String url = config.getFavouriteProgrammeAddUrlBuilder().forFavouriteProgramme(p.programmeType, p.programmeId);
		RequestBuilder requestBuilder = RequestBuilder.forUrl(url);
		// The RMS API headers come from the same config that built the URL.
		requestBuilder.withHeaders(RmsServices.getRmsApiRequestHeaders(config));
		requestBuilder.setMethod("POST");
		// A fixed JSON body; it is the same for every programme.
		requestBuilder.setBody("{\"action\" : \"favourited\"}");		
		return requestBuilder.build();
	}	
}
