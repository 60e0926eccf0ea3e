/*
 * Wraps a loaded Programme for the bus and hands out four strings read from it: the station id,
 * the episode id, the display title and the display subtitle. Only the reference is stored, so
 * each getter reads from the held programme when it is called.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.episode;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Bus message sent when an episode page has loaded its programme, for the page view.
 */
public final class EpisodeMessage extends BaseMessage {

    private final Programme programme;

    /**
     * A null programme is accepted here, but every getter then throws on first use.
     */
    public EpisodeMessage(Programme programme) {
        this.programme = programme;
    }

    /**
     * The master brand is the station id's string value.
     */
    public String getMasterBrand() {
        return programme.getStationId().stringValue();
    }

    public String getEpisodeId() {
        return programme.getId().stringValue();
    }

    public String getTitle() {
        return programme.getDisplayTitle();
    }

    public String getSubtitle() {
        return programme.getDisplaySubtitle();
    }
}
