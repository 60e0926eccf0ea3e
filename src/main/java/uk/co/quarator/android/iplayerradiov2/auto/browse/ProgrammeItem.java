/*
 * Wraps a Programme as an on-demand playable list entry whose thumbnail can be attached after
 * construction. subtitleAsTitle switches the labels: when true, the programme subtitle is the
 * title and the formatted release date is the subtitle; otherwise the display title and display
 * subtitle are used. toMediaItem combines these labels with extras holding the play version id,
 * the value from getTlec and the ON_DEMAND type, and flags the item as playable.
 */
package uk.co.quarator.android.iplayerradiov2.auto.browse;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import uk.co.quarator.android.iplayerradiov2.auto.PlayableBundle;
import uk.co.quarator.android.iplayerradiov2.auto.PlayableListItem;
import uk.co.quarator.android.iplayerradiov2.auto.AutoBitmaps;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.Programme;

public class ProgrammeItem implements PlayableListItem {

    private final Programme programme;
    private BitmapHolder image;
    private boolean subtitleAsTitle;

    public ProgrammeItem(Programme programme, BitmapHolder image, boolean subtitleAsTitle) {
        this.programme = programme;
        this.image = image;
        this.subtitleAsTitle = subtitleAsTitle;
    }

    @Override
    public boolean isLive() {
        return false;
    }

    @Override
    public MediaBrowserCompat.MediaItem toMediaItem() {
        // The extras carry the play version id, while the item's own media id is built from the
        // programme id.
        final String mediaId = programme.getPlayVersionId().stringValue();
        final String mediaUrl = programme.getTlec().stringValue();
        final Bundle extras = new PlayableBundle(mediaId, mediaUrl, Playable.PlayableType.ON_DEMAND).toBundle();
        final MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                .setMediaId(getMediaId().toString())
                .setSubtitle(getSubtitle())
                .setTitle(getKey())
                .setExtras(extras);
        if (hasArtwork()) {
            // An icon bitmap is added only when a prepared image is held.
            builder.setIconBitmap(image.getBitmap());
        }

        return new MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

    public MediaId getMediaId() {
        // Media ids of programme items combine PLAYABLE_ITEM with the programme id string.
        return new MediaId(MediaType2.PLAYABLE_ITEM, getProgrammeIdString());
    }

    private String getProgrammeIdString() {
        return programme.getId().stringValue();
    }

    @Override
    public String getKey() {
        return subtitleAsTitle ? programme.getDisplaySubtitle() : programme.getDisplayTitle();
    }

    @Override
    public String getSubtitle() {
        return subtitleAsTitle ? formatReleaseDate(programme) : programme.getDisplaySubtitle();
    }

    private static String formatReleaseDate(Programme programme) {
        final Date releaseDate = programme.getReleaseDate();
        // Gives a two-digit day, an English month abbreviation and a two-digit year; a missing
        // release date gives an empty string.
        final SimpleDateFormat format = new SimpleDateFormat("dd MMM yy", Locale.ENGLISH);
        return releaseDate != null ? format.format(releaseDate) : "";
    }

    @Override
    public BitmapHolder getImage() {
        // Returns null rather than an empty holder when no artwork is held.
        return hasArtwork() ? image : null;
    }

    public void setImage(BitmapHolder image) {
        // The prepared result is what gets stored, so hasArtwork and getImage depend on whether
        // prepare returned a holder.
        this.image = AutoBitmaps.prepare(image);
    }

    @Override
    public Uri getArtUri() {
        // Always null; programme artwork is given only as a bitmap through getImage.
        return null;
    }

    @Override
    public boolean hasArtwork() {
        return image != null;
    }

    @Override
    public long getDuration() {
        return programme.getPlayVersionDuration();
    }

    @Override
    public Playable getPlayable() {
        // Built from both the programme id and the play version id.
        return Playable.createOnDemandPlayable(programme.getId(), programme.getPlayVersionId());
    }

    @Override
    public void seekTo(int newPositionMs) {
        programme.setPlayVersionDuration(newPositionMs);
    }
}
