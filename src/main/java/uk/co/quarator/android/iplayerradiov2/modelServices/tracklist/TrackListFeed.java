/*
 * Builds requests for a pid's track list page and turns the responses into TrackList models. The
 * constructor wires a string source loader into NitroTrackListTransformer and then
 * TrackListTransformer. prepareRequest builds the request source from the config's Nitro API key,
 * the pid and the page. getModel runs that transformer chain over the prepared request.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.tracklist;

import uk.co.quarator.android.iplayerradiov2.dataaccess.b.c;
import uk.co.quarator.android.iplayerradiov2.dataaccess.e.o;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.b;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.e;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.g;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.k;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.g.u;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;

public class TrackListFeed extends e<TrackList> {

  private final TrackListTransformer mTrackListTransformer;

  private final b mFeedContext;

  public TrackListFeed(final b feedContext) {
    super(feedContext);
    mFeedContext = feedContext;

    final c<String> sourceLoader = uk.co.quarator.android.iplayerradiov2.dataaccess.d.b.b(mFeedContext, true,
        NitroUtils.getNitroRequestProperties());
    mTrackListTransformer = new TrackListTransformer(new NitroTrackListTransformer(sourceLoader));
  }

  @Override
  @u
  public k prepareRequest(g feedParams) throws uk.co.quarator.android.iplayerradiov2.dataaccess.e.k {
    // Only TrackListFeedParams are accepted; any other parameter type fails this cast with a
    // ClassCastException.
    TrackListFeedParams trackListFeedParams = (TrackListFeedParams) feedParams;
    return prepareRequest(trackListFeedParams.pid, trackListFeedParams.page, trackListFeedParams.storageHint);
  }

  @u
  public k prepareRequest(String pid, int page, int storageHint) throws uk.co.quarator.android.iplayerradiov2.dataaccess.e.k {
    final Config config = mFeedContext.a();
    final String nitroApiKey = config.getNitroApiKey();
    // The config's track list builder combines the key, pid and page into the source, which is
    // passed to createRequest with the storage hint.
    final String source = config.getNitroTrackListBuilder().a(nitroApiKey, pid, page);
    return createRequest(source, storageHint);
  }

  @Override
  @u
  public TrackList getModel(k request) throws o {
    // Returns the converted TrackList held by the transformer's result.
    return mTrackListTransformer.getCachable(request).f();
  }

}
