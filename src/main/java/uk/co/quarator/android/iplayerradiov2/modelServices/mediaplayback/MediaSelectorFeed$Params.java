/*
 * Parameters for MediaSelectorFeed: the programme version id and the media set, both of which are
 * inserted into the media selector URL.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.mediaplayback;

import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedParams;

public class MediaSelectorFeed$Params extends FeedParams {
    public String programmeVersionId;
    public String mediaSet;

    /**
     * Leaves mediaSet null, so these params need a feed that supplies the set, such as
     * AudioDownloadMediaSelectorFeed.
     */
    public MediaSelectorFeed$Params(String programmeVersionId) {
        this.programmeVersionId = programmeVersionId;
    }

    public MediaSelectorFeed$Params(String programmeVersionId, String mediaSet) {
        this.programmeVersionId = programmeVersionId;
        this.mediaSet = mediaSet;
    }
}
