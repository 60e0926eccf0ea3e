/*
 * Resolves the media playlist URL for an id from the EndPoints configuration during the background
 * step. On completion it hands the URL to onPlaylistUrlLoaded.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask;

import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderTask;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.model.config.EndPoints;

public abstract class GetPlaylistTaskBase extends ModelProviderTask {

    protected String mId;

    private String mPlaylistUrl;

    public GetPlaylistTaskBase(String id) {
        mId = id;
    }

    @Override
    protected void getModelProviderResource() throws ModelProviderException {
        if (isValid()) {
            EndPoints endPoints = this.getModelProvider().getFeedContext().getEndPoints(getStorageHint());
            if (endPoints != null){
                mPlaylistUrl = endPoints.getMediaPlaylist(mId).getUrl();
            }
        }
    }

    @Override
    protected void onModelResourceLoaded() {
        // Only validity is checked here. An invalid task stays silent, but a valid one calls back
        // with null when the endpoints were missing and the URL was never set.
        if (isValid()) {
            onPlaylistUrlLoaded(mPlaylistUrl);
        }
    }

    // Can be subclassed
    protected abstract void onPlaylistUrlLoaded(String playlistUrl);
}
