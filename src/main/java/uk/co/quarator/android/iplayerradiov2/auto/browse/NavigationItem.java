/*
 * Immutable menu entry that turns a media id, title, description and icon URI into a browsable
 * media item; the root menu builds its sections from these.
 */
package uk.co.quarator.android.iplayerradiov2.auto.browse;

import android.net.Uri;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;

import uk.co.quarator.android.iplayerradiov2.auto.MediaItemProvider;

public class NavigationItem implements MediaItemProvider {

    private final MediaId mediaId;
    private final String title;
    private final String description;
    private final Uri iconUri;

    public NavigationItem(MediaId mediaId, String title, String description, Uri iconUri) {
        this.mediaId = mediaId;
        this.description = description;
        this.title = title;
        this.iconUri = iconUri;
    }

    @Override
    public MediaBrowserCompat.MediaItem toMediaItem() {

        // The local named description hides the field, which is why the field is read through
        // this.description.
        final MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                .setMediaId(mediaId.toString())
                .setDescription(this.description)
                .setTitle(title)
                .setIconUri(iconUri)
                .build();

        // FLAG_BROWSABLE makes the item a folder the client opens for children, not something it
        // plays.
        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }
}
