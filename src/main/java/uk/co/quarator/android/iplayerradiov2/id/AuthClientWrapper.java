/*
 * Forwards sign-in state checks, listener registration, sign-in and registration to the
 * AuthManager that AuthToolkit returns when the wrapper is constructed. signOut calls the client's
 * launchSignIn.
 */
package uk.co.quarator.android.iplayerradiov2.id;

import uk.co.quarator.auth.AuthToolkit;
import uk.co.quarator.iDAuth.AuthListener;
import uk.co.quarator.iDAuth.AuthManager;

/**
 * Thin wrapper around the shared iD auth client.
 *
 */
public class AuthClientWrapper {
  private final AuthManager client;

  public AuthClientWrapper() {
    client = AuthToolkit.getAuthClient();
  }

  public boolean isSignedIn() {
    return client.isSignedIn();
  }

  public void addListener(final AuthListener listener) {
    client.addListener(listener);
  }

  public void signIn() {
    client.signIn();
  }

  public void register() {
    client.register();
  }

  public void signOut() {
    client.launchSignIn();
  }
}
