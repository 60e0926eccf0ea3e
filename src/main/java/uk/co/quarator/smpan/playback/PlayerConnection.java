/*
 * Owns the single Player in use: attaching one wires its state callbacks to the shared listener
 * and its metadata to a sink that republishes progress and chunk events on the event bus. connect
 * obtains a player from the host through a callback; disconnect stops and releases it and tells
 * the settings.
 */
package uk.co.quarator.smpan.playback;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.PlayerSettings;
import uk.co.quarator.smpan.playback.control.PlaybackListener2;
import uk.co.quarator.smpan.playback.control.Player;
import uk.co.quarator.smpan.playback.control.PlayerEventSink;
import uk.co.quarator.smpan.playback.control.PlayerHost;
import uk.co.quarator.smpan.playback.model.ChunkEvent;
import uk.co.quarator.smpan.playback.model.ProgressEvent;

class PlayerConnection {
    final PlayerHost playerHost;
    private final EventBus eventBus;
    private final PlaybackListener2 playerListener;
    private final PlayerSettings settings;
    private PlayerEventSink playerEventSink;
    private Player player;

    public PlayerConnection(PlayerHost playerHost, EventBus eventBus, PlayerSettings settings, PlaybackListener2 playerListener) {
        this.playerHost = playerHost;
        this.eventBus = eventBus;
        this.settings = settings;
        this.playerListener = playerListener;
    }

    public void connect() {
        PlayerConnectionCallback cb = new PlayerConnectionCallback(this);
        playerHost.register(cb);
        // Assumes register calls onReady synchronously; otherwise cb.player is still
        // null here and attachPlayer throws.
        attachPlayer(cb.player);
    }

    void attachPlayer(Player player) {
        // Releases the old player only when a different one replaces it; re-attaching the same
        // object keeps it and just rebinds its listeners.
        if(this.player != null && this.player != player){
            this.player.release();
        }
        this.player = player;
        this.player.setStateListener(playerListener);
        // A new sink is created on each attach; it publishes each progress and chunk event on the
        // bus as is.
        this.playerEventSink = new PlayerEventSink() {
            @Override public void onProgressEvent(ProgressEvent progressEvent) {
                eventBus.publish(progressEvent);
            }

            @Override public void onChunkEvent(ChunkEvent chunkEvent) {
                eventBus.publish(chunkEvent);
            }
        };
        this.player.setMetadataListener(this.playerEventSink);
    }

    public void disconnect() {
        // A second call, or one before any attach, does nothing since player is null; afterwards
        // getPlayer returns null.
        if(this.player != null){
            this.player.stop();
            this.player.release();
            settings.onPlayerReleased();
            this.player = null;
        }
    }

    public Player getPlayer() {
        return player;
    }
}
