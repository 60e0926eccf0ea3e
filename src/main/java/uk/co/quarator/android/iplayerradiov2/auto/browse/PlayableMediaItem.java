/*
 * Holds the display and playback details of one on-demand or podcast item for the media browser.
 * createOnDemand stores programme, version and series ids, while createPodcast stores only the
 * playable id. The kind field records which factory was used, so getPlayable can build the
 * matching Playable. toMediaItem packs version and series ids into the extras through
 * PlayableBundle and marks the item playable under a PLAYABLE_ITEM media id. The image starts as
 * whatever the factory got and is replaced through setImage.
 */
package uk.co.quarator.android.iplayerradiov2.auto.browse;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;

import java.util.Date;

import uk.co.quarator.android.iplayerradiov2.auto.AutoBitmaps;
import uk.co.quarator.android.iplayerradiov2.auto.PlayableBundle;
import uk.co.quarator.android.iplayerradiov2.auto.PlayableListItem;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadDetails;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadQueueItem;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeVersionId;

/**
 * A playable item to be displayed in a media browser view.
 * <p>
 * {@link #toMediaItem()} creates the {@link android.support.v4.media.MediaBrowserCompat.MediaItem} passed to a
 * browser service result.
 * <p>
 * Static factory methods create on-demand and podcast items.
 */
public class PlayableMediaItem implements PlayableListItem, DownloadDetails
{
    private String title;
    private String subtitle;
    private BitmapHolder image;
    private String programmeId;
    private String versionId;
    private String seriesId;
    private DownloadQueueItem.DownloadStatus downloadStatus;
    private Date date;
    private long size;
    /**
     * Set by both factories and never changed afterwards, so getPlayable's switch sees ONDEMAND or
     * PODCAST.
     */
    private SourceKind kind;
    private String playableId;


    private PlayableMediaItem()
    {}


    public static PlayableMediaItem createOnDemand(String playableId, String title, String subtitle, BitmapHolder image,
                                                   String programmeId, String versionId, String seriesId, Date date,
                                                   DownloadQueueItem.DownloadStatus status, long size)
    {
        PlayableMediaItem item = new PlayableMediaItem();
        item.playableId = playableId;
        item.title = title;
        item.subtitle = subtitle;
        item.image = image;
        item.programmeId = programmeId;
        item.versionId = versionId;
        item.seriesId = seriesId;
        item.date = date;
        item.downloadStatus = status;
        item.size = size;
        item.kind = SourceKind.ONDEMAND;

        return item;
    }


    /**
     * programmeId, versionId, seriesId and date stay null for podcast items, so getCreatedDate
     * returns null for them.
     */
    public static PlayableMediaItem createPodcast(String episodeFileId, String title, String subtitle, BitmapHolder image,
                                                  DownloadQueueItem.DownloadStatus status, long size, MediaId id)
    {
        PlayableMediaItem item = new PlayableMediaItem();
        item.playableId = episodeFileId;
        item.title = title;
        item.subtitle = subtitle;
        item.image = image;
        item.downloadStatus = status;
        item.size = size;
        item.kind = SourceKind.PODCAST;

        return item;
    }


    @Override
    public MediaBrowserCompat.MediaItem toMediaItem()
    {
        PlayableBundle playableBundle = new PlayableBundle(versionId, seriesId, Playable.PlayableType.ON_DEMAND);

        Bundle extras = playableBundle.toBundle();

        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
            .setMediaId(getMediaId().toString())
            .setSubtitle(subtitle)
            .setTitle(title)
            .setExtras(extras);

        // An icon is added only once an image has been attached; getImage returns null before
        // that.
        if (hasArtwork())
        {
            builder.setIconBitmap(getImage().getBitmap());
        }

        MediaBrowserCompat.MediaItem mediaItem = new MediaBrowserCompat.MediaItem(
            builder.build(),
            MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
        return mediaItem;
    }


    public MediaId getMediaId()
    {
        // In the format MediaId.toString uses, a playable id "p1" becomes "PLAYABLE_ITEM:p1"; a
        // null playable id gives just "PLAYABLE_ITEM".
        return new MediaId(MediaType2.PLAYABLE_ITEM, playableId);
    }


    @Override
    public String getKey()
    {
        // The title serves as the key, so two items with equal titles have equal keys.
        return title;
    }


    @Override
    public boolean isLive()
    {
        return false;
    }


    @Override
    public String getSubtitle()
    {
        return subtitle;
    }


    @Override
    public BitmapHolder getImage()
    {
        // getImage returns null until an image is set, because hasArtwork is true only once one has
        // been attached.
        if (hasArtwork())
        {
            return image;
        }
        else
        {
            return null;
        }
    }


    /**
     * Images passed to the factories are stored as given; only images set here go through
     * AutoBitmaps.prepare.
     */
    public void setImage(BitmapHolder image)
    {
        this.image = AutoBitmaps.prepare(image);
    }


    @Override
    public boolean hasArtwork()
    {
        return image != null;
    }


    @Override
    public Uri getArtUri()
    {
        return null;
    }


    @Override
    public long getDuration()
    {
        // The size field holds a duration: DownloadsLoader fills it with the play duration for DRM
        // streams and the episode duration for podcasts.
        return size;
    }


    @Override
    public DownloadQueueItem.DownloadStatus getStatus()
    {
        return downloadStatus;
    }


    @Override
    public Date getCreatedDate()
    {
        // For on-demand items built by DownloadsLoader this is the download's expiry date.
        return date;
    }


    @Override
    public Playable getPlayable()
    {
        switch (kind)
        {
            case ONDEMAND:
                // Typed ids are rebuilt from the stored strings for on-demand items, while a
                // podcast item is identified by its playable id alone.
                return Playable.createOnDemandPlayable(new ProgrammeId(programmeId), new ProgrammeVersionId(versionId));

            case PODCAST:
                return Playable.createPodcastPlayable(playableId);

            default:
                return null;
        }
    }


    @Override
    public void seekTo(int i)
    {
        size = i;
    }


    private enum SourceKind
    {
        ONDEMAND, PODCAST;
    }
}
