/*
 * Turns raw iD client events into three callbacks for AuthStateListener objects: signed in,
 * sign-in failed and signed out. The constructor registers one AuthListener on a new
 * AuthClientWrapper. A UserEvent triggers a signed-in check, an ErrorEvent queues a failure notice
 * and a LogoutEvent queues a signed-out notice; each notice is posted to the given Handler rather
 * than run inline. The cached signedIn flag is shared by isSignedIn, the UserEvent path and
 * signOut. Only a change from false to true schedules the signed-in broadcast.
 */
package uk.co.quarator.android.iplayerradiov2.id;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.iDAuth.AuthListener;
import uk.co.quarator.iDAuth.events.AuthErrorEvent;
import uk.co.quarator.iDAuth.events.AuthSuccessEvent;
import uk.co.quarator.iDAuth.events.ErrorEvent;
import uk.co.quarator.iDAuth.events.LogoutEvent;
import uk.co.quarator.iDAuth.events.UserEvent;

/**
 * Provides a human-friendly API for signing in and out. Listeners are notified through the given handler when iD
 * reports state changes.
 *
 */
public class AuthStateNotifier {
  private static final String TAG = "d";

  /**
   * A single reusable Runnable, so scheduleCheck can remove a queued copy before posting it again;
   * at most one signed-in broadcast waits in the handler at a time.
   */
  private final Runnable checkTask = new NotifyListenersTask();

  private final AuthClientWrapper authClient;
  private final List<AuthStateListener> listeners = new ArrayList<AuthStateListener>();
  private final Handler handler;
  /**
   * The last failure task posted, kept so a newer ErrorEvent can remove it if it has not run yet.
   * When several failures arrive before the handler runs, only the latest reaches listeners.
   */
  private Runnable pendingFailure;
  /**
   * Plays the same role as pendingFailure, for LogoutEvent notices.
   */
  private Runnable pendingError;

  /**
   * The last sign-in state seen, compared with the client's fresh answer to detect the edge from
   * signed out to signed in.
   */
  private boolean signedIn;

  public AuthStateNotifier(final Handler handler) {
    this.handler = handler;
    pendingFailure = null;
    pendingError = null;

    authClient = new AuthClientWrapper();

    authClient.addListener(new AuthListener() {
      @Override
      public void onEvent(UserEvent event) {
        checkSignedIn();
      }

      @Override
      public void onEvent(ErrorEvent event) {
        if (pendingFailure != null) {
          handler.removeCallbacks(pendingFailure);
        }
        pendingFailure = new FailureNotifyTask(event, listeners);
        handler.post(pendingFailure);
      }

      @Override
      public void onEvent(AuthSuccessEvent event) {
        // do nothing
      }

      @Override
      public void onEvent(AuthErrorEvent event) {
        // do nothing
      }

      @Override
      public void onEvent(LogoutEvent event) {
        if (pendingError != null) {
          handler.removeCallbacks(pendingError);
        }
        pendingError = new ErrorNotifyTask(event, listeners);
        handler.post(pendingError);
      }
    });
  }

  public boolean isSignedIn() {
    return checkSignedIn();
  }

  private boolean checkSignedIn() {
    boolean signedInAfterRequest = authClient.isSignedIn();
    // Only the false-to-true edge posts a broadcast: false then true posts checkTask, while true
    // then true posts nothing. Because isSignedIn also goes through here, a plain query can be
    // what first notices a sign-in and triggers the broadcast.
    if (signedInAfterRequest && !signedIn) {
      scheduleCheck();
    }
    signedIn = signedInAfterRequest;
    return signedIn;
  }

  private void scheduleCheck() {
    handler.removeCallbacks(checkTask);
    handler.post(checkTask);
  }

  public void signOut() {
    authClient.signOut();
    // Clears the cache at once, so the next check that finds the client signed in counts as a new
    // sign-in and notifies listeners.
    signedIn = false;
  }

  public void addListener(final AuthStateListener listener) {
    listeners.add(listener);
  }

  public void removeListener(final AuthStateListener listener) {
    listeners.remove(listener);
  }

  private void notifyListeners() {
    // Iterates a copy so a listener can add or remove listeners from inside onSignedIn without a
    // ConcurrentModificationException.
    final List<AuthStateListener> temp = new ArrayList<AuthStateListener>(listeners);

    for (final AuthStateListener l : temp) {
      l.onSignedIn();
    }
  }

  protected void dispatchRevoked(final LogoutEvent error, final List<AuthStateListener> listeners) {
    // A null event, or any code other than 3, gives the reason "unknown"; code 3 gives
    // "token-revoked".
    boolean revoked = error != null ? error.getCode() == 3 : false;
    String reason = revoked ? "token-revoked" : "unknown";

    final List<AuthStateListener> temp = new ArrayList<AuthStateListener>(listeners);

    for (final AuthStateListener l : temp) {
      l.onSignedOut(reason);
    }
  }

  protected void dispatchFailure(final ErrorEvent failure, final List<AuthStateListener> listeners) {
    // A null event yields an empty reason rather than null, so listeners always receive a non-null
    // string.
    final String reason = failure != null ? failure.getReason() : "";
    final List<AuthStateListener> temp = new ArrayList<AuthStateListener>(listeners);

    for (final AuthStateListener l : temp) {
      l.onSignInFailed(reason);
    }
  }

  public void startSignIn() {
    authClient.signIn();
  }

  public void startRegistration() {
    authClient.register();
  }

  public static interface AuthStateListener {
    public void onSignedIn();

    public void onSignInFailed(String reason);

    public void onSignedOut(String reason);
  }

  private class NotifyListenersTask implements Runnable {
    @Override
    public void run() {
      notifyListeners();
    }
  }

  /**
   * Holds the live listeners list rather than a copy. The copy is taken at dispatch time, so a
   * listener added after the event but before the task runs is notified too.
   */
  private class FailureNotifyTask implements Runnable {
    private final ErrorEvent failure;
    private final List<AuthStateListener> listeners;

    protected FailureNotifyTask(final ErrorEvent failure, final List<AuthStateListener> listeners) {
      this.failure = failure;
      this.listeners = listeners;
    }

    @Override
    public void run() {
      dispatchFailure(failure, listeners);
    }
  }

  private class ErrorNotifyTask implements Runnable {
    private final LogoutEvent error;
    private final List<AuthStateListener> listeners;

    protected ErrorNotifyTask(final LogoutEvent error, final List<AuthStateListener> listeners) {
      this.error = error;
      this.listeners = listeners;
    }

    @Override
    public void run() {
      dispatchRevoked(error, listeners);
    }
  }
}
