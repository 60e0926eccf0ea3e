/*
 * Supplies FeatureSwitches values for the downloads area. Three switches are read from boolean app
 * resources once, at construction, and the other three are fixed at true.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.downloads;

import android.content.Context;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.FeatureSwitches;

public final class DownloadsFeatureFlags implements FeatureSwitches {

    private final boolean episodeDownloadsEnabled;
    private final boolean myTracksEnabled;
    private final boolean myRadioEnabled;

    /**
     * Each resource is read once here. A later change to the resource values is not seen by this
     * instance, because the getters return only these stored fields.
     */
    public DownloadsFeatureFlags(Context context) {
        this.episodeDownloadsEnabled = context.getResources().getBoolean(R.bool.episode_downloads_enabled);
        this.myTracksEnabled = context.getResources().getBoolean(R.bool.my_tracks_enabled);
        this.myRadioEnabled = context.getResources().getBoolean(R.bool.my_radio_enabled);
    }

    @Override
    public boolean isEpisodeDownloadsEnabled(){
        // The getters return the stored values without going back to the Context, which is not
        // kept.
        return episodeDownloadsEnabled;
    }

    @Override
    public boolean isMyTracksEnabled(){
        return myTracksEnabled;
    }

    @Override
    public boolean isMyRadioEnabled(){
        return myRadioEnabled;
    }

    /**
     * Downloads, play-all and autoplay are always reported as enabled, without any resource
     * value; only the other three switches can be configured.
     */
    @Override
    public boolean isDownloadsEnabled() {
        return true;
    }

    @Override
    public boolean isPlayAllEnabled() {
        return true;
    }

    @Override
    public boolean isAutoplayEnabled() {
        return true;
    }
}
