/*
 * Wraps a Follow as a browsable, not playable, media browser entry, titled with the follow's title
 * and subtitled with its station short title. The media id is BRAND_OR_SERIES with the follow's
 * TlecId. For a TlecId value "x", toMediaItem sets "BRAND_OR_SERIES:x", which MediaId.parse splits
 * back into type and value.
 */
package uk.co.quarator.android.iplayerradiov2.auto.browse;

import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;

import uk.co.quarator.android.iplayerradiov2.auto.AutoBitmaps;
import uk.co.quarator.android.iplayerradiov2.auto.MediaItemProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.model.favourites.Follow;

/**
 * A followed programme displayed as a browsable item in a media browser view.
 * <p>
 * {@link MediaItemProvider#toMediaItem()} should be called by containers to create a
 * {@link android.support.v4.media.MediaBrowserCompat.MediaItem} for passing to a browser service result.
 */
public class FollowMediaItem implements MediaItemProvider
{
    private final Follow follow;
    private BitmapHolder image;


    public FollowMediaItem(Follow follow, BitmapHolder image)
    {
        this.follow = follow;
        this.image = image;
    }

    @Override
    public MediaBrowserCompat.MediaItem toMediaItem()
    {
        String series = follow.getStationShortTitle();

        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
            .setMediaId(getMediaId().toString())
            .setSubtitle(series)
            .setTitle(getTitle());

        // The icon is set only once an image is present. The constructor stores its image as
        // given, while setImage passes it through AutoBitmaps.prepare first.
        if (hasImage())
        {
            builder.setIconBitmap(image.getBitmap());
        }

        return new MediaBrowserCompat.MediaItem(builder.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }


    private String getTlecIdString()
    {
        return follow.getTlecId().stringValue();
    }


    public MediaId getMediaId()
    {
        return new MediaId(MediaType2.BRAND_OR_SERIES, getTlecIdString());
    }


    public String getTitle()
    {
        return follow.getTitle();
    }


    public boolean hasImage()
    {
        return image != null;
    }


    public void setImage(BitmapHolder image)
    {
        this.image = AutoBitmaps.prepare(image);
    }
}
