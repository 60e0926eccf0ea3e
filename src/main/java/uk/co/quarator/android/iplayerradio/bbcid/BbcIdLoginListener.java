/*
 * Receives the sign-in or register choice from the BBCiD dialog.
 */
package uk.co.quarator.android.iplayerradio.bbcid;

public interface BbcIdLoginListener {
    public void onNotLoggedIn(BbcIdRequestType requestType);
    public void onRegister(BbcIdRequestType requestType);
}
