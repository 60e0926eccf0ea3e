/*
 * An in-car list entry for something playable: display text, artwork as bitmap or URI, duration,
 * liveness, the underlying Playable, and a seek hook.
 */
package uk.co.quarator.android.iplayerradiov2.auto;

import android.net.Uri;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.model.Playable;

public interface PlayableListItem extends MediaItemProvider {
    void seekTo(int seekPosition);

    String getKey();

    String getSubtitle();

    BitmapHolder getImage();

    Uri getArtUri();

    boolean hasArtwork();

    long getDuration();

    Playable getPlayable();

    boolean isLive();
}
