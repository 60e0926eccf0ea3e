package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.episode;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Bus message naming the episode a page shows, for its page view.
 */
public final class EpisodeMessage extends BaseMessage {

    private final String masterBrand;
    private final String episodeId;
    private final String title;
    private final String subtitle;

    public EpisodeMessage(String masterBrand, String episodeId, String title, String subtitle) {
        this.masterBrand = masterBrand;
        this.episodeId = episodeId;
        this.title = title;
        this.subtitle = subtitle;
    }

    public String getMasterBrand() {
        return masterBrand;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
