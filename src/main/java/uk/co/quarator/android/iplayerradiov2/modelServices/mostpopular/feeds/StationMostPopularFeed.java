/*
 * Turns the single-station most-popular feed's RawRmsProgramme into a Page of Programme. Request
 * building is left to the wrapped RmsStationMostPopularFeed. getModel fetches the raw value
 * through that source and converts it using the context's config and its high-pixel-count flag.
 * createRequestParams converts the typed StationId to the string the source feed expects.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.mostpopular.feeds;

import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.MessageDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnavailableDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme.RawRmsProgramme;
import uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme.RawRmsProgrammeUtil;

public final class StationMostPopularFeed extends AbstractModelFeed<Page<Programme>> {

	/**
	 * Created in the constructor from the same FeedContext and used for every request and model
	 * fetch.
	 */
	private RmsStationMostPopularFeed sourceFeed;
	private FeedContext feedContext;

	public StationMostPopularFeed(FeedContext feedContext) {
		super(feedContext);
		sourceFeed = new RmsStationMostPopularFeed(feedContext);
		this.feedContext = feedContext;
	}

	@Override
	public FeedRequest prepareRequest(ModelFeed.FeedParams params) throws MessageDataException, UnavailableDataException {
		// params must be RmsStationMostPopularFeed.Params, as built by createRequestParams,
		// because the source casts them.
		return sourceFeed.prepareRequest(params);
	}

	@Override
	public Page<Programme> getModel(FeedRequest request) throws BaseDataException {
		RawRmsProgramme raw = sourceFeed.getModel(request);
		
		// Config and the pixel-count flag are read from the context on each call.
		return RawRmsProgrammeUtil.createProgrammePageUsingConfig(raw, feedContext.getConfig(), feedContext.hasHighPixelCount());
	}

	public static ModelFeed.FeedParams createRequestParams(final StationId stationId, final int page) {
		// stationId must not be null, since stringValue is called on it here.
		return RmsStationMostPopularFeed.createRequestParams(stationId.stringValue(), page);
	}

}
