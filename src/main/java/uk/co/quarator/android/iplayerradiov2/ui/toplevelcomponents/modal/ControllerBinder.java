/*
 * Connects a stateful view controller to a BaseFragment's lifecycle by registering listeners on
 * the fragment's ActivityCallbacks in the constructor. Create restores controller state, view
 * creation hands the controller its view, view destruction tells the controller, and save-state
 * persists the state. The state itself stays in a ConfigChangeStore; the saved Bundle holds only
 * the store's cache key under the configured tag. Without configure, nothing is saved and restore
 * passes null.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal;

import android.os.Bundle;
import android.view.View;

import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ConfigChangeStore;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateCacheImpl;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.StatefulViewController;

public final class ControllerBinder<VIEW_INTERFACE> {

    private ConfigChangeStore store;
    private String tag;

    /**
     * Must be constructed before the fragment's onCreate runs. Otherwise the create listener
     * misses that call and no state is restored.
     */
    public ControllerBinder(final BaseFragment fragment,
        final StatefulViewController<VIEW_INTERFACE> controller,
        final ViewProvider<VIEW_INTERFACE> viewProvider) {

        final ActivityCallbacks callbacks = fragment.getActivityCallbacks();
        callbacks.addCreateListener(new ActivityCallbacks.ActivityCreateListener() {
            @Override
            public void onCreate(final Bundle savedInstanceState) {
                restoreState(savedInstanceState, controller);
            }
        });
        callbacks.addViewCreatedListener(new ActivityCallbacks.ViewCreatedListener() {
            @Override
            public void onViewCreated(final View view, final Bundle savedInstanceState) {
                // The view argument is ignored. The controller receives whatever the provider
                // returns at this moment.
                controller.onViewInflated(viewProvider.getView());
            }
        });
        callbacks.addViewDestroyedListener(new ActivityCallbacks.ViewDestroyedListener() {
            @Override
            public void onViewDestroyed() {
                controller.onViewDestroyed();
            }
        });
        callbacks.addSaveStateListener(new ActivityCallbacks.ActivitySaveStateListener() {
            @Override
            public void onSaveInstanceState(final Bundle outState) {
                ControllerBinder.this.saveState(outState, controller);
            }
        });
    }

    private void restoreState(final Bundle savedInstanceState, final StatefulViewController<VIEW_INTERFACE> controller) {
        Object state = readState(savedInstanceState);
        controller.restoreState(state);
    }

    private void saveState(final Bundle outState, final StatefulViewController<VIEW_INTERFACE> controller) {
        if (store != null) {
            Object state = controller.getState();
            ControllerStateCacheImpl.CacheKey cacheKey = store.cacheKeyOf(state);
            outState.putParcelable(tag, cacheKey);
        }
    }

    public void configure(final ConfigChangeStore store, final String tag) {
        this.store = store;
        this.tag = tag;
    }

    private Object readState(final Bundle savedInstanceState) {
        Object state = null;

        // With no store, or with no saved Bundle such as on a first creation, the controller is
        // restored with null.
        if (store != null && savedInstanceState != null) {
            ControllerStateCacheImpl.CacheKey key = (ControllerStateCacheImpl.CacheKey) savedInstanceState.get(tag);
            state = store.lookupValue(key);
        }

        return state;
    }

    public interface ViewProvider<VIEW_INTERFACE> {
        VIEW_INTERFACE getView();
    }
}
