/*
 * Turns the cross-station most-popular feed's RawRmsProgramme into a Page of Programme. Building
 * the request is left entirely to the wrapped RmsPanStationMostPopularFeed, and so is creating the
 * params, so they always match the cast that feed performs. getModel fetches the raw value through
 * that source and converts it using the context's config and its high-pixel-count flag.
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
import uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme.RawRmsProgramme;
import uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme.RawRmsProgrammeUtil;

public final class PanStationMostPopularFeed extends AbstractModelFeed<Page<Programme>> {

	/**
	 * One source feed per instance, built from the same FeedContext as this wrapper.
	 */
	private RmsPanStationMostPopularFeed sourceFeed;
	private final FeedContext feedContext;

	public PanStationMostPopularFeed(FeedContext feedContext) {
		super(feedContext);
		this.feedContext = feedContext;
		sourceFeed = new RmsPanStationMostPopularFeed(feedContext);
	}

	@Override
	public FeedRequest prepareRequest(ModelFeed.FeedParams params) throws MessageDataException, UnavailableDataException {
		// params must be RmsPanStationMostPopularFeed.Params, such as those from
		// createRequestParams, because the source casts them.
		return sourceFeed.prepareRequest(params);
	}

	@Override
	public Page<Programme> getModel(FeedRequest request) throws BaseDataException {
		RawRmsProgramme raw = sourceFeed.getModel(request);
		
		// Config and the pixel-count flag are read from the context on each call rather than
		// stored at construction.
		return RawRmsProgrammeUtil.createProgrammePageUsingConfig(raw, feedContext.getConfig(), feedContext.hasHighPixelCount());
	}



	public static ModelFeed.FeedParams createRequestParams(final int page) {
		return RmsPanStationMostPopularFeed.createRequestParams(page);
	}

}
