/*
 * Turns a page of Nitro programme clips into a Page of Programme models. Request preparation and
 * the raw fetch are passed unchanged to a NitroProgrammeClipsFeed, and getModel converts that
 * feed's result with ProgrammeFeedUtil using the current Config.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.feeds;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnavailableDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed.FeedParams;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;

public final class ProgrammeClipsFeed extends AbstractModelFeed<Page<Programme>> {

	private final NitroProgrammeClipsFeed sourceFeed;

	private final FeedContext feedContext;


	public ProgrammeClipsFeed(final FeedContext feedContext) {
		super(feedContext);
		this.feedContext = feedContext;
		sourceFeed = new NitroProgrammeClipsFeed(feedContext);
	}


	@Override
	public Page<Programme> getModel(final FeedRequest request) throws BaseDataException {
		// The Config is read on each call, so the version factory uses the media-set values in
		// force at fetch time, not at construction.
		return ProgrammeFeedUtil.createProgrammeList(sourceFeed.getModel(request), feedContext.getConfig());
	}

	@Override
	public FeedRequest prepareRequest(final FeedParams params) throws UnavailableDataException {
		return sourceFeed.prepareRequest(params);
	}

	/**
	 * The params come from the Nitro feed so that they match the type its prepareRequest expects.
	 */
	public static FeedParams createRequestParams(final TlecId progId, final int page) {
		return NitroProgrammeClipsFeed.createRequestParams(progId, page);
	}
}
