/*
 * Loads the now-playing track for one station outlet. prepareRequest turns the outlet id into a
 * request through the configured now-playing URL builder. getModel fetches the response text
 * through a cachable string provider, parses it with Gson into NowPlayingGson and converts that
 * into a Track with NowPlayingUtil. Malformed JSON is reported back to the provider before a
 * ClientDataException is thrown.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.nowplaying;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ClientDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnavailableDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factory.ProviderFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationOutletId;
import uk.co.quarator.android.iplayerradiov2.model.tracklist.Track;

public final class NowPlayingFeed extends AbstractModelFeed<Track> {

	/**
	 * Parameters for prepareRequest; outletId must be set before the request is prepared.
	 */
	public static class Params extends ModelFeed.FeedParams {
		public StationOutletId outletId;
	}

	private final FeedContext context;
	private final CachableProvider<String> stringProvider;
	private final Gson gson;

	public NowPlayingFeed(final FeedContext context) {
		super(context);
		this.context = context;
		stringProvider = ProviderFactory.stringProvider(this.context);
		gson = new Gson();
	}

	@Override
	public Track getModel(final FeedRequest request) throws BaseDataException {
		Track track = null;
		final String json = stringProvider.getCachable(request).value;
		try {
			final NowPlayingGson nowPlayingGson = gson.fromJson(json, NowPlayingGson.class);
			track = NowPlayingUtil.createNowPlaying(nowPlayingGson);
		} catch (final JsonSyntaxException exception) {
			// Tells the provider that this response failed to parse, then wraps the Gson error as
			// a client-side data failure.
			stringProvider.responseInvalid(request);
			throw new ClientDataException(exception);
		}
		return track;
	}

	@Override
	public FeedRequest prepareRequest(final ModelFeed.FeedParams feedParams) throws UnavailableDataException {
		// Callers must pass a Params instance; a plain FeedParams makes this cast throw
		// ClassCastException.
		final Params params = (Params) feedParams;
		return createRequest(context.getConfig().getNowPlayingUrlBuilder().forStation(params.outletId.stringValue()), feedParams.storageHint);
	}

}
