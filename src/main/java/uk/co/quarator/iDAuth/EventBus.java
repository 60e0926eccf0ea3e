/*
 * Fans auth events out to registered AuthListeners on whatever thread the injected Dispatcher
 * chooses. Each post overload wraps its event in a Notifier that calls the matching onEvent
 * overload, and dispatch sends one task that walks the listener list. Listeners are read when that
 * task runs, not when post is called, so a listener added in between still receives the event.
 */
package uk.co.quarator.iDAuth;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import uk.co.quarator.iDAuth.events.AuthErrorEvent;
import uk.co.quarator.iDAuth.events.AuthSuccessEvent;
import uk.co.quarator.iDAuth.events.ErrorEvent;
import uk.co.quarator.iDAuth.events.LogoutEvent;
import uk.co.quarator.iDAuth.events.UserEvent;

public class EventBus {
    /**
     * Copy-on-write, so a listener added during delivery does not disturb the loop in progress,
     * which iterates a snapshot.
     */
    private List<AuthListener> listeners = new CopyOnWriteArrayList<>();
    private List<AuthEventListener> eventListeners = new CopyOnWriteArrayList<>();
    private Dispatcher dispatcher;

    EventBus(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void addListener(AuthListener listener) {
        // Duplicates are judged by equals, so adding the same listener twice still gives one
        // delivery per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void post(final AuthErrorEvent event) {
        dispatch(new Notifier() {
            @Override
            public void notifyListener(AuthListener listener) {
                listener.onEvent(event);
            }
        });
    }

    public void post(final AuthSuccessEvent event) {
        dispatch(new Notifier() {
            @Override
            public void notifyListener(AuthListener listener) {
                listener.onEvent(event);
            }
        });
    }

    public void post(final UserEvent event) {
        dispatch(new Notifier() {
            @Override
            public void notifyListener(AuthListener listener) {
                listener.onEvent(event);
            }
        });
    }

    public void post(final ErrorEvent event) {
        dispatch(new Notifier() {
            @Override
            public void notifyListener(AuthListener listener) {
                listener.onEvent(event);
            }
        });
    }

    public void post(final LogoutEvent event) {
        dispatch(new Notifier() {
            @Override
            public void notifyListener(AuthListener listener) {
                listener.onEvent(event);
            }
        });
    }

    private void dispatch(final Notifier notifier) {
        dispatcher.execute(new Runnable() {
            @Override
            public void run() {
                // An exception thrown by one listener ends this loop, so later listeners miss that
                // event.
                for (AuthListener listener : listeners) {
                    notifier.notifyListener(listener);
                }
            }
        });
    }

    private interface Notifier {
        void notifyListener(AuthListener listener);
    }

    /**
     * Has the same shape as the executor Dispatcher in the http package but is a separate type, so
     * an implementation of one does not fit the other.
     */
    public interface Dispatcher {
        void execute(Runnable runnable);
    }
}
