package uk.co.quarator.android.iplayerradio.bbcid;

/**
 * Used to differentiate what feature has requested bbcid login/register.
 */
public enum BbcIdRequestType {
    /**
     * Each value maps to its own request code and prompt message in BbcIdDialog.
     */
    PLAYLISTER,
    FAVOURITES
}
