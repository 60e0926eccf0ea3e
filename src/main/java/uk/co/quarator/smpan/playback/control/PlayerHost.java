package uk.co.quarator.smpan.playback.control;

/**
 * Hands players out through a callback rather than returning one.
 */
public interface PlayerHost {

    /**
     * Requests a player instance.
     * @param callback The callback to be invoked when the player is instantiated.
     */
    void register(PlayerHostCallback callback);

    public interface PlayerHostCallback {

        /**
         * This method will be called when the player has been instantiated and is ready for use.
         * @param player The player instance that is now ready for use.
         */
        void onReady(Player player);
    }
}
