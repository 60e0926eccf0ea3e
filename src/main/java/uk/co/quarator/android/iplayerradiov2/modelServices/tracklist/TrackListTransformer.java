/*
 * Adapts NitroTrackListTransformer so it yields TrackList models, converting each loaded
 * NitroTrackList with NitroTrackLists.convertNitroTrackList and forwarding invalid-response
 * notices to the source transformer.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.tracklist;

import uk.co.quarator.android.iplayerradiov2.dataaccess.b.a_2;
import uk.co.quarator.android.iplayerradiov2.dataaccess.b.c;
import uk.co.quarator.android.iplayerradiov2.dataaccess.e.o;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.k;

public class TrackListTransformer implements c<TrackList> {

  private final NitroTrackListTransformer mSourceTransformer;

  public TrackListTransformer(NitroTrackListTransformer sourceTransformer) {
    mSourceTransformer = sourceTransformer;
  }

  @Override
  public a_2<TrackList> getCachable(k requestConfig) throws o {
    a_2<NitroTrackList> cachable = mSourceTransformer.getCachable(requestConfig);
    // The converted list is passed to a_2.a together with the source result it was converted from.
    return a_2.a(cachable, transformNitroList(cachable.f()));
  }

  private TrackList transformNitroList(NitroTrackList nitroTrackList) {
    return uk.co.quarator.android.iplayerradiov2.modelServices.tracklist.NitroTrackLists.convertNitroTrackList(nitroTrackList);
  }

  @Override
  public void responseInvalid(k requestConfig) {
    // Forwarded so that the source transformer learns the response for this request was invalid.
    mSourceTransformer.responseInvalid(requestConfig);
  }

}
