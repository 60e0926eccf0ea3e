/*
 * Treats the first blocklist entry as the next broadcast, making no time check. Returns null for a
 * missing or empty list.
 */
package uk.co.quarator.android.iplayerradio.model.onnext;

import java.util.List;

import uk.co.quarator.android.iplayerradio.model.Broadcast;

public class OnNextION {
    private List<Broadcast> blocklist;
    
    public Broadcast getNextBroadcast() {
        return (blocklist != null) && (blocklist.size() != 0) ? blocklist.get(0) : null;
    }
}
