package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

/**
 * Bus message carrying the now-playing item that was picked.
 */
public final class NowPlayingItemMessage extends BaseMessage {

    private final NowPlayingItem item;

    public NowPlayingItemMessage(NowPlayingItem item) {
        this.item = item;
    }

    public NowPlayingItem getItem() {
        return item;
    }
}
