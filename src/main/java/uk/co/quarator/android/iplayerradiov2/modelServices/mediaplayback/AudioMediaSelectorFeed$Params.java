/*
 * Audio media selector parameters; alwaysLowBitRate forces the low media set whatever the
 * bandwidth, and mediaSet stays null until AudioMediaSelectorFeed chooses one.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.mediaplayback;

public class AudioMediaSelectorFeed$Params extends MediaSelectorFeed$Params {
    public boolean alwaysLowBitRate;

    public AudioMediaSelectorFeed$Params(String programmeVersionId) {
        super(programmeVersionId);
        this.programmeVersionId = programmeVersionId;
    }

    public AudioMediaSelectorFeed$Params(String programmeVersionId, boolean alwaysLowBitRate) {
        super(programmeVersionId);
        this.alwaysLowBitRate = alwaysLowBitRate;
    }
}
