/*
 * Broadcasts each request map to its java.util.Observable observers.
 */
package de.ixravan.mobile;

import java.util.Map;
import java.util.Observable;

/**
 * Tells its observers about each request sent while debugging.
 */
class KMAObservable extends Observable {

    void triggernotify(Map<String, String> request) {
        // setChanged must come first, because notifyObservers does nothing unless the changed flag
        // is set.
        setChanged();
        notifyObservers(request);
    }
}
