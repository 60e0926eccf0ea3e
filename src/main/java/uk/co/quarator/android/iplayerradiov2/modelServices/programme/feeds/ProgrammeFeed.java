/*
 * Provides a single Programme model for a programme id by wrapping a NitroProgrammeFeed.
 * prepareRequest and the raw fetch go to that feed, and getModel converts the Nitro result through
 * ProgrammeFeedUtil with the current Config.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnavailableDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed.FeedParams;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;

public final class ProgrammeFeed extends AbstractModelFeed<Programme> {

	private final FeedContext feedContext;
	private NitroProgrammeFeed sourceFeed;

	public ProgrammeFeed(final FeedContext feedContext) {
		super(feedContext);
		this.feedContext = feedContext;
		sourceFeed = new NitroProgrammeFeed(feedContext);
	}

	@Override
	public FeedRequest prepareRequest(final FeedParams params) throws UnavailableDataException {
		// The request built here is the one to pass to getModel, since the same source feed
		// handles both steps.
		return sourceFeed.prepareRequest(params);
	}

	@Override
	public Programme getModel(final FeedRequest request) throws BaseDataException {
		return ProgrammeFeedUtil.createProgramme(sourceFeed.getModel(request), feedContext.getConfig());
	}

	/**
	 * Delegates so that the params are in the form the source feed's prepareRequest casts to.
	 */
	public static FeedParams createRequestParams(final ProgrammeId programmeId) {
		return NitroProgrammeFeed.createRequestParams(programmeId);
	}
}
