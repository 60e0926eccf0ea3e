/*
 * Extends the framework RemoteControlClient to publish the playing item's title and album metadata
 * and to follow now/next updates. editMetadata writes title and subtitle for on-demand items, or
 * clears the album and uses the name for live ones. Each now/next update then replaces the album
 * with the current episode title.
 */
package uk.co.quarator.android.iplayerradio.nativeplayerhls;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;

import uk.co.quarator.android.iplayerradio.model.nownext.NowNext;

public class RemoteControlClientWrapper extends RemoteControlClient implements NowNextUpdater.NowNextUpdateListener {

    private static final String TAG = RemoteControlClientWrapper.class.getCanonicalName();

    public RemoteControlClientWrapper(final PendingIntent mediaButtonIntent) {

        super(mediaButtonIntent);

    }

    public void editMetadata(final Playable dataSource) {

        // Passing false keeps existing metadata, so each call overwrites only the keys it puts
        // before apply commits them.
        final MetadataEditor editor = this.editMetadata(false);
        if (dataSource.getMetaData().isOnDemand()) {

            editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, dataSource.getTitle());
            editor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, dataSource.getSubTitle());

        } else {

            editor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, null);
            editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, dataSource.getName());

        }

        editor.apply();

    }

    public void editEpisodeTitle(final String EpisodeTitle) {

        final MetadataEditor editor = this.editMetadata(false);
        editor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, EpisodeTitle);

        editor.apply();

    }


    //Implementation NowNextUpdateListener
    @Override
    public void onNowNextUpdated(final NowNext nowNext) {
        // With no current episode the update is ignored and the previous album stays.
        if ((nowNext != null) && (nowNext.getNowEpisode() != null)) {
            editEpisodeTitle(nowNext.getNowEpisode().getTitle());
        }
    }

    @Override
    public void onNowBitmapUpdated(final Bitmap bitmap) {

    }

    @Override
    public void onNowNextUpdatingStarted() {}

    @Override
    public void onNowNextUpdatingEnded() {}
}
