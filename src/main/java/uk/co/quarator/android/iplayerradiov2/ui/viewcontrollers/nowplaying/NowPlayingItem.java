/*
 * Pairs a programme with its broadcast. EMPTY, built from default-constructed parts, is what
 * NowPlayingLoader returns when a station has nothing on now.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.Broadcast;

public class NowPlayingItem {

    public static NowPlayingItem EMPTY = new NowPlayingItem(new Programme(), new Broadcast());
    public final Programme programme;
    public final Broadcast broadcast;

    public NowPlayingItem(Programme programme, Broadcast broadcast) {
        this.programme = programme;
        this.broadcast = broadcast;
    }
}
