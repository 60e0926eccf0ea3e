package uk.co.quarator.android.iplayerradio.playlister;

/**
 * Enumeration of responses expected when calling the Playlister add feed url.
 */
public enum AddTrackResponse {
    /**
     * Successfully added the track.
     */
    SUCCESS,
    /**
     * The track had already been added.
     */
    ALREADY_ADDED,
    
    /**
     * The user was not authenticated during the add, they need to be authorised.
     */
    AUTHENTICATION_FAILURE
}
