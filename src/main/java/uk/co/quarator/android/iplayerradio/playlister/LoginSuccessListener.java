/*
 * Callbacks for the outcome of web sign-in: succeeded or cancelled.
 */
package uk.co.quarator.android.iplayerradio.playlister;

public interface LoginSuccessListener {

    void onLoginSuccess();

    void onLoginCancelled();

}
