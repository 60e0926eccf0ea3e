/*
 * Holds one ordered listener list per fragment lifecycle step and fans each step out to the
 * listeners registered for that step. A fragment owns one instance and calls the matching dispatch
 * method from each of its lifecycle overrides. Collaborators such as a controller binder or a
 * dialog sizer subscribe through the add methods instead of subclassing the fragment. Listeners
 * run in registration order on whatever thread calls dispatch, and only resume listeners can be
 * removed.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class ActivityCallbacks {

    /**
     * Each list accepts duplicates and null. A listener added twice is called twice per dispatch,
     * and a null entry throws NullPointerException when its step is dispatched.
     */
    private List<ActivityCreateListener> createListeners = new ArrayList<ActivityCreateListener>();
    private List<ViewCreatedListener> viewCreatedListeners = new ArrayList<ViewCreatedListener>();
    private List<ViewDestroyedListener> viewDestroyedListeners = new ArrayList<ViewDestroyedListener>();
    /**
     * This list backs addActivityStopListener and is read only by dispatchDestroy, so those
     * listeners fire on destroy. Listeners for the stop step go through addStoppedListener
     * instead.
     */
    private List<ActivityStopListener> destroyListeners = new ArrayList<ActivityStopListener>();
    private List<ActivityStartListener> startListeners = new ArrayList<ActivityStartListener>();
    private List<ActivityStoppedListener> stoppedListeners = new ArrayList<ActivityStoppedListener>();
    private List<ActivityPauseListener> pauseListeners = new ArrayList<ActivityPauseListener>();
    private List<ActivityResumeListener> resumeListeners = new ArrayList<ActivityResumeListener>();
    private List<ActivitySaveStateListener> saveStateListeners = new ArrayList<ActivitySaveStateListener>();
    private List<ActivityAttachListener> attachListeners = new ArrayList<ActivityAttachListener>();

    public ActivityCallbacks() {

    }

    public void addAttachListener(final ActivityAttachListener l) {
        attachListeners.add(l);
    }

    public void addCreateListener(final ActivityCreateListener l) {
        createListeners.add(l);
    }

    public void addViewCreatedListener(final ViewCreatedListener l) {
        viewCreatedListeners.add(l);
    }

    public void addViewDestroyedListener(final ViewDestroyedListener l) {
        viewDestroyedListeners.add(l);
    }

    public void addActivityStopListener(final ActivityStopListener l) {
        destroyListeners.add(l);
    }

    public void addStartListener(final ActivityStartListener l) {
        startListeners.add(l);
    }

    public void addStoppedListener(final ActivityStoppedListener l) {
        stoppedListeners.add(l);
    }

    public void addPauseListener(final ActivityPauseListener l) {
        pauseListeners.add(l);
    }

    public void addResumeListener(final ActivityResumeListener l) {
        resumeListeners.add(l);
    }

    public void addSaveStateListener(final ActivitySaveStateListener l) {
        saveStateListeners.add(l);
    }

    /**
     * Every dispatch walks its list with an ArrayList iterator. A listener that adds to or removes
     * from the same list during the walk makes the iterator fail fast with
     * ConcurrentModificationException. An empty list makes the call do nothing.
     */
    public void dispatchAttach(final Activity activity) {
        for (ActivityAttachListener l : attachListeners) {
            l.onAttach(activity);
        }
    }

    public void dispatchCreate(final Bundle bundle) {
        for (ActivityCreateListener l : createListeners) {
            l.onCreate(bundle);
        }
    }

    public void dispatchViewCreated(final View view, final Bundle bundle) {
        for (ViewCreatedListener l : viewCreatedListeners) {
            l.onViewCreated(view, bundle);
        }
    }

    public void dispatchViewDestroyed() {
        for (ViewDestroyedListener l : viewDestroyedListeners) {
            l.onViewDestroyed();
        }
    }

    public void dispatchDestroy() {
        for (ActivityStopListener l : destroyListeners) {
            l.onDestroy();
        }
    }

    public void dispatchStart() {
        for (ActivityStartListener l : startListeners) {
            l.onStart();
        }
    }

    public void dispatchStop() {
        for (ActivityStoppedListener l : stoppedListeners) {
            l.onStop();
        }
    }

    public void dispatchPause() {
        for (ActivityPauseListener l : pauseListeners) {
            l.onPause();
        }
    }

    public void dispatchResume() {
        for (ActivityResumeListener l : resumeListeners) {
            l.onResume();
        }
    }

    public void dispatchSaveState(final Bundle outState) {
        for (ActivitySaveStateListener l : saveStateListeners) {
            l.onSaveInstanceState(outState);
        }
    }

    /**
     * Removes the first entry equal to the listener. If it was added twice, one copy stays; an
     * absent listener is ignored.
     */
    public void removeResumeListener(final ActivityResumeListener listener) {
        resumeListeners.remove(listener);
    }

    public interface ActivityAttachListener {
        void onAttach(Activity activity);
    }

    public interface ActivityCreateListener {
        void onCreate(Bundle savedInstanceState);
    }

    public interface ViewCreatedListener {
        void onViewCreated(View view, Bundle savedInstanceState);
    }

    public interface ViewDestroyedListener {
        void onViewDestroyed();
    }

    /**
     * Registered through addActivityStopListener and invoked only from dispatchDestroy.
     */
    public interface ActivityStopListener {
        void onDestroy();
    }

    public interface ActivityStartListener {
        void onStart();
    }

    public interface ActivityStoppedListener {
        void onStop();
    }

    public interface ActivityPauseListener {
        void onPause();
    }

    public interface ActivityResumeListener {
        void onResume();
    }

    public interface ActivitySaveStateListener {
        void onSaveInstanceState(Bundle outState);
    }

}
