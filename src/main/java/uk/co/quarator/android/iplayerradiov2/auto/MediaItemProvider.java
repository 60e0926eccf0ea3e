/*
 * Turns an object into a browsable item for the media browser.
 */
package uk.co.quarator.android.iplayerradiov2.auto;

import android.support.v4.media.MediaBrowserCompat;

public interface MediaItemProvider {
    MediaBrowserCompat.MediaItem toMediaItem();
}
