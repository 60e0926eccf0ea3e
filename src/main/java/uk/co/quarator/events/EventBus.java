package uk.co.quarator.events;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Links event listeners with event publishers, providing
 * domain topics (by just listening on a class).
 */
public final class EventBus {
    /**
     * Listeners are weakly held, so a listener not referenced elsewhere may be collected and
     * silently dropped.
     */
    private Map<Class, List<WeakReference<Listener>>> listenersByClass = new HashMap<>();
    private Map<Class, StickyListener> stickyListeners = new HashMap<>();
    private ErrorHandler errorHandler = new PrintingErrorHandler();
    private final Queue<Runnable> eventQueue = new ArrayDeque<>();
    private ReentrantLock lock = new ReentrantLock();
    /**
     * Set while the queue drains, so publish calls made from inside a listener are queued instead
     * of nested.
     */
    private boolean dispatching = false;

    /**
     * Subscribe sets up the Listener to be notified when an event occurs.
     *
     * @param <EVENT_TYPE> This type is set automatically by the argument
     *                     passed to subscribe.
     * @param klass        The result of calling .getClass on some listenable object.
     * @param listener     The code you want to run when given listenable objects are found.
     */
    public final <EVENT_TYPE> void subscribe(Class<? extends EVENT_TYPE> klass, Listener<EVENT_TYPE> listener) {
        // listenersFor may return a fresh list, so it is put back into the map afterwards.
        List<WeakReference<Listener>> listeners = listenersFor(klass);

        listeners.add(new WeakReference<Listener>(listener));
        listenersByClass.put(klass, listeners);

        // A sticky listener registered for the class is told about each new subscriber at once.
        if (stickyListeners.get(klass) != null) {
            stickyListeners.get(klass).onSubscribe(listener);
        }

    }

    public final void unsubscribe(Class klass, Listener listener) {
        final List<WeakReference<Listener>> listeners = listenersFor(klass);
        removeListener(listeners, listener);
        listenersByClass.put(klass, listeners);
    }

    public final <EVENT_TYPE> void registerSticky(Class<EVENT_TYPE> klass, StickyListener<EVENT_TYPE> listener) {
        stickyListeners.put(klass, listener);
    }

    public final void unregisterSticky(Class klass) {
        stickyListeners.remove(klass);
    }

    /**
     * publish passes the given event object to all listeners interested in given events.
     * @param event the event to be published.  Listeners registered to be notified when
     *              an object of this type is published will be notified in the order their
     *              listener was registered.
     */
    public final void publish(final Object event) {
        lock.lock();
        try {
        eventQueue.add(new Runnable() {
            @Override
            public void run() {
                // Lookup uses the exact runtime class; listeners on superclasses or interfaces are
                // not notified.
                for (WeakReference<Listener> reference : listenersFor(event.getClass())) {
                    notifyListener(reference, event);
                }
            }
        });

        drainQueue();
        } finally {
            lock.unlock();
        }
    }

    private void drainQueue() {
        // Checked under the lock held by publish, so a re-entrant publish returns and its event runs later
        // in the same drain loop.
        if (dispatching) return;

        lock.lock();
        try {
            dispatching = true;

            Runnable event;
            while ((event = eventQueue.poll()) != null) {
                event.run();
            }
        } finally {
            dispatching = false;
            lock.unlock();
        }
    }

    public final void clear() {
        listenersByClass.clear();
        stickyListeners.clear();
    }

    private void notifyListener(WeakReference<Listener> reference, Object event) {
        final Listener listener = reference.get();
        if (listener != null) {
            try {
                listener.invoke(event);
            } catch (RuntimeException exception) {
                errorHandler.handleError(exception);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    private List<WeakReference<Listener>> listenersFor(Class klass) {
        final List<WeakReference<Listener>> list = listenersByClass.get(klass);
        // A copy-on-write list allows removal while iterating in removeListener and during
        // dispatch.
        return list == null ? new CopyOnWriteArrayList<WeakReference<Listener>>() : list;
    }

    private void removeListener(List<WeakReference<Listener>> listeners, Listener listener) {
        for (WeakReference<Listener> reference : listeners) {
            if (listener == reference.get()) listeners.remove(reference);
        }
    }

    public interface Listener<EVENT_TYPE> {
        void invoke(EVENT_TYPE event);
    }

    public interface StickyListener<EVENT_TYPE> {
        void onSubscribe(Listener<EVENT_TYPE> listener);
    }
}
