package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseDialogFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateCacheImpl;

/**
 * Store objects across any configuration changes such as screen rotations. When an object is 'cached' a key is generated that can later be used to retrieve the object from the store.
 */
public final class ConfigChangeStore {

    /**
     * Holds the cache in a retained fragment so cached objects outlive the activity being
     * recreated.
     */
    public static class StoreFragment extends Fragment {

        private ControllerStateCacheImpl cache = new ControllerStateCacheImpl();

        public void clearCache() {
            cache.clear();
        }

        public ControllerStateCacheImpl.CacheKey keyFor(Object o) {
            return cache.store(o);
        }

        public Object valueFor(ControllerStateCacheImpl.CacheKey key) {
            return cache.take(key);
        }

        /**
         * Clearing on every start means a key is only good between being stored and the store's
         * next start, so values must be taken back before then.
         */
        @Override
        public void onStart() {
            super.onStart();
            clearCache();
        }

    }

    /**
     * All stores share this tag, so each activity's fragment manager has at most one store.
     */
    private static String storeTag = "config_change_store_fragment_tag";
    private StoreFragment storeFragment;

    public ConfigChangeStore(BaseFragment fragment) {
        ActivityCallbacks callbacks = fragment.getActivityCallbacks();
        attach(callbacks, fragment);
    }

    public ConfigChangeStore(BaseDialogFragment fragment) {
        ActivityCallbacks callbacks = fragment.getActivityCallbacks();
        attach(callbacks, fragment);
    }

    /**
     * The store is only looked up here, never created, so obtainStore must already have run for
     * this activity; otherwise storeFragment stays null and cacheKeyOf and lookupValue throw.
     */
    private void attach(ActivityCallbacks callbacks, final Fragment fragment2) {
        callbacks.addCreateListener(new ActivityCallbacks.ActivityCreateListener() {

            @Override
            public void onCreate(Bundle savedInstanceState) {
                storeFragment = findStore(fragment2.getActivity().getSupportFragmentManager());
            }
        });
    }

    /**
     * Gives access to the store retained by the activity, creating it if there is none yet.
     */
    public static StoreFragment obtainStore(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        StoreFragment store = findStore(fm);
        if (store == null) {
            store = createStore(fm);
        }
        return store;
    }

    private static StoreFragment createStore(FragmentManager fm) {
        StoreFragment store = new StoreFragment();
        // Retaining the instance is what keeps the cache across a configuration change.
        store.setRetainInstance(true);
        // commitNow makes the fragment findable by tag right away, so a second obtainStore call
        // finds it instead of adding a duplicate.
        fm.beginTransaction().add(store, storeTag).commitNow();
        return store;
    }

    private static StoreFragment findStore(FragmentManager sfm) {
        return (StoreFragment) sfm.findFragmentByTag(storeTag);
    }

    /**
     * Caches the specified object so it can be retrieved again later using the returned key.
     * @return the key that can be used to retrieve o
     */
    public ControllerStateCacheImpl.CacheKey cacheKeyOf(Object o) {
        // Keys come from the shared store, so any component in the same activity can hand a key to
        // another.
        return storeFragment.keyFor(o);
    }

    /**
     * Returns the object stored under the specified key.
     * @return the value whose cacheKeyOf(...) returned the specified key
     */
    public Object lookupValue(ControllerStateCacheImpl.CacheKey key) {
        return storeFragment.valueFor(key);
    }

}
