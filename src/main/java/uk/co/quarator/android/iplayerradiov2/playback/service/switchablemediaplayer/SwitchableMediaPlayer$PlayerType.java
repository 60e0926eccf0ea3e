package uk.co.quarator.android.iplayerradiov2.playback.service.switchablemediaplayer;

/* Different types of players that can be used. */
public enum SwitchableMediaPlayer$PlayerType {
    /**
     * getPlayerType picks one of these per playable, and ChromeCast takes precedence whenever it
     * is attached.
     */
    ChromeCast,
    BBCiPRMediaPlayer,
    ExoPlayer
}
