/*
 * Receives the type and id of a tlec picked from a list.
 */
package uk.co.quarator.android.iplayerradio.favourites;

public interface OnTlecSelectedListener {

    void onTlecSelected(TlecType tlecType, String tlecId);

    void onTlecEpisodeSelected(TlecType tlecType, String tlecId);
}
