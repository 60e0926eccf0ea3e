/*
 * Builds a message on demand; EpisodeListViewController calls it on each see-all tap.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.podcastepisode;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public interface MessageFactory {

    BaseMessage createMessage();
}
