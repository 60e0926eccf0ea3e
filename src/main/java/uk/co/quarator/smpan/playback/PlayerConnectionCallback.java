/*
 * Captures the Player the host hands to onReady so PlayerConnection.connect can read it after
 * registering; player stays null until onReady runs.
 */
package uk.co.quarator.smpan.playback;

import uk.co.quarator.smpan.playback.control.Player;
import uk.co.quarator.smpan.playback.control.PlayerHost;

class PlayerConnectionCallback implements PlayerHost.PlayerHostCallback {
    Player player;
    final PlayerConnection connection;

    PlayerConnectionCallback(PlayerConnection connection) {
        this.connection = connection;
    }

    @Override public void onReady(Player player) {
        this.player = player;
    }
}
