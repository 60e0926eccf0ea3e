/*
 * Hosts the search screen. onCreate builds a SearchViewController2 from Dependencies that use the
 * ComponentController's task queue, and restores the controller's earlier state from a cache key
 * saved in onSaveInstanceState. It also registers two playback listeners that pass the current
 * playable id to the controller, and creates the analytics tracker. onCreateView inflates the
 * layout and binds it to the controller, and onDestroyView unbinds it, so the controller outlives
 * each view. The soft keyboard is hidden on pause, on stop, on view destruction and on any history
 * or results interaction.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.ui.e.search.SearchView2;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.PlayableProgressListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.TopLevelBaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ComponentProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.AlarmSoundController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ComponentController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ConfigChangeStore;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.search.SearchViewController2;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateCacheImpl;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.views.search2.SearchHistoryViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.search2.SearchResultsViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.Callback;
import uk.co.quarator.android.media.PlaybackState;

public final class SearchFragment extends BaseFragment {

    /**
     * Passed this fragment twice. Its task queue feeds the Dependencies built in createController.
     */
    private final ComponentController resultsDelegate = new ComponentController(this, this);
    /**
     * Turns controller state into a parcelable cache key when saving, and turns the key back into
     * state when restoring.
     */
    private final ConfigChangeStore stateSaver = new ConfigChangeStore(this);
    /**
     * Holds the two playback listeners added in onCreate.
     */
    private final AlarmSoundController listenerRegistry = new AlarmSoundController(this);

    private SearchAnalyticsTracker searchTracker;
    private SearchViewController2 searchController;

    public static SearchFragment newInstance() {
        SearchFragment searchFragment = new SearchFragment();
        // The arguments are an empty Bundle. Nothing in this class reads them.
        searchFragment.setArguments(new Bundle());
        return searchFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String podcastChannelTitle = getResources().getString(R.string.podcast);
        // The controller is created here, before onCreateView binds a view to it and before
        // onSaveInstanceState reads its state.
        searchController = new SearchViewController2(createController(), this, podcastChannelTitle, StatsReporter.getInstance(getActivity()));
        // On a first launch savedInstanceState is null, so the controller receives null as its
        // state.
        searchController.restoreState(restoreState(savedInstanceState));

        // Only the playable id is passed to updatePlayedItem. The Progress value is ignored, so it
        // runs on every progress update.
        listenerRegistry.addListener(new PlayableProgressListener() {
            @Override public void onProgressUpdated(PlayableId id, Progress progress) { searchController.updatePlayedItem(id); }
        });

        // State changes go through the same updatePlayedItem call; the new state and playable type are
        // ignored.
        listenerRegistry.addListener(new TopLevelBaseFragment() {
            @Override
            public void onPlayableChanged(PlayableId playableId, PlaybackState state, Playable.PlayableType playableType) {
                searchController.updatePlayedItem(playableId);
            }
        });

        // The tracker is created last and registers its handlers on this fragment. It has to exist
        // before onResume calls trackPageView.
        searchTracker = new SearchAnalyticsTracker(this);
    }

    private Dependencies createController() {
        // Despite the method name, this returns the controller's Dependencies, built from the
        // activity and the ComponentController's task queue.
        return ComponentProvider.createDependencies(getActivity(), resultsDelegate.getTaskQueue());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View contentView = inflater.inflate(R.layout.search_fragment, container, false);
        SearchView2 searchView = (SearchView2) contentView.findViewById(R.id.search_fragment_view);

        SearchResultsViewImpl searchResultsView = (SearchResultsViewImpl) contentView.findViewById(R.id.search_list_view);
        // The list's top padding comes from a dimension resource, converted to pixels.
        searchResultsView.setListViewTopPadding(getResources().getDimensionPixelSize(R.dimen.search_scroll_top_padding));
        wireInteractionListeners(contentView);

        // The view is bound after the list padding and listeners are set. The same root view is
        // returned to the framework.
        searchController.bindSearchView(searchView);
        return contentView;
    }

    private void wireInteractionListeners(View contentView) {
        // One callback is shared by the history view and the results view, so touching either one
        // hides the keyboard.
        Callback hideKeyboardCallback = new Callback() {
            @Override public void call() {
                hideKeyboard();
            }
        };
        ((SearchHistoryViewImpl) contentView.findViewById(R.id.search_history)).setInteractionListener(hideKeyboardCallback);
        ((SearchResultsViewImpl) contentView.findViewById(R.id.search_list_view)).setInteractionListener(hideKeyboardCallback);
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    @Override
    public void onStop() {
        super.onStop();
        hideKeyboard();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideKeyboard();
        // The keyboard is hidden before the controller drops its view, while getView() can still
        // give a window token.
        searchController.onViewDestroyed();
    }

    private void hideKeyboard() {
        // getActivity() or getView() can return null at these lifecycle points. The resulting
        // NullPointerException is swallowed, so hideKeyboard never throws.
        try {
            final InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getView().getApplicationWindowToken(), 0);
        } catch (NullPointerException e) {
            // not much can be done, view already destroyed or activity destroyed
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a cache key goes into the Bundle, not the state object. restoreState uses the same
        // stateSaver to turn the key back into state.
        Object state = searchController.getState();
        ControllerStateCacheImpl.CacheKey key = stateSaver.cacheKeyOf(state);
        outState.putParcelable("search_view_controller_saved_state", key);
    }

    private Object restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState. If the two differ, the
            // lookup gets null.
            ControllerStateCacheImpl.CacheKey stateToRestore = (ControllerStateCacheImpl.CacheKey) savedInstanceState.get("search_view_controller_saved_state");
            return stateSaver.lookupValue(stateToRestore);

        } else {
            return null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A page view is recorded on every resume, not just the first.
        searchTracker.trackPageView();
    }
}
