/*
 * Live station entry for the browser: it holds a station id, a title, an optional subtitle and an
 * art URI, and builds a playable media item whose extras mark it LIVE with no media id or URL. The
 * art URI is the only field that can change after construction, through setArtUri. It never
 * provides a bitmap, reports a duration of -1 and does nothing on seek.
 */
package uk.co.quarator.android.iplayerradiov2.auto.browse;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;

import uk.co.quarator.android.iplayerradiov2.auto.PlayableBundle;
import uk.co.quarator.android.iplayerradiov2.auto.PlayableListItem;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;

public class StationItem implements PlayableListItem {

    /**
     * Used to build the live playable, while the separate id string forms the media id.
     */
    private final StationId station;
    private final String title;
    private final String subtitle;
    private Uri artUri;
    private final String id;

    public StationItem(String id, StationId station, String title, String subtitle, Uri artUri) {
        this.id = id;
        this.station = station;
        this.title = title;
        this.subtitle = subtitle;
        this.artUri = artUri;
    }

    @Override
    public boolean isLive() {
        return true;
    }

    @Override
    public MediaBrowserCompat.MediaItem toMediaItem() {
        // The extras carry only the LIVE type, with no media id or URL.
        final Bundle extras = new PlayableBundle(null, null, Playable.PlayableType.LIVE).toBundle();
        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                .setMediaId(getMediaId().toString())
                .setTitle(title)
                .setSubtitle(subtitle)
                .setExtras(extras);
        if (hasArtwork()) {
            // The icon is given by URI, never as a bitmap.
            builder.setIconUri(artUri);
        }

        return new MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

    public MediaId getMediaId() {
        // Uses the same PLAYABLE_ITEM type as programme items, with the id string passed to the
        // constructor.
        return new MediaId(MediaType2.PLAYABLE_ITEM, id);
    }

    @Override
    public String getKey() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public BitmapHolder getImage() {
        // Always null; station artwork is given only through getArtUri.
        return null;
    }

    @Override
    public Uri getArtUri() {
        return artUri;
    }

    @Override
    public boolean hasArtwork() {
        return artUri != null;
    }

    /**
     * A non-null URI makes hasArtwork true and adds the icon on the next toMediaItem.
     */
    public void setArtUri(Uri artUri) {
        this.artUri = artUri;
    }

    @Override
    public long getDuration() {
        // Live streams have no fixed length, so -1 is returned.
        return -1;
    }

    @Override
    public Playable getPlayable() {
        // Built from the station id alone.
        return Playable.createLivePlayable(station);
    }

    @Override
    public void seekTo(int newPositionMs) {
        // Unsupported
    }
}
