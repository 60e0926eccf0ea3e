/*
 * Shows the categories that belong to one station as a tappable list. Loading starts from
 * onViewCreated, or again from the retry link or onResume: a categories request and a stations
 * request go onto the shared task handler. The two results can arrive in either order; each is
 * stored, and the list is drawn only once both are present and the view exists. Drawing keeps only
 * the categories, top-level or one level down, whose ids the station lists. A failure of either
 * request shows the offline warning, and its retry link restarts both requests.
 */
package uk.co.quarator.android.iplayerradio.categories;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderTask;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetCategoriesTask;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetFeedModelTaskBase;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetStationsTaskBase;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.model.Category;
import uk.co.quarator.android.iplayerradio.model.Station;
import uk.co.quarator.android.iplayerradio.util.FragmentAliveHelper;
import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradio.view.OfflineWarningView;

public class CategoriesFragment extends CategoriesFragmentBase {

    public final static String TAG = CategoriesFragment.class.getName();

    private GetCategoriesTask mCategoriesTask;

    /**
     * Full category tree from the feed. It is null until the categories request delivers, which is
     * what areCategoriesLoaded tests.
     */
    private List<Category> mCategories;

    /**
     * The station from the stations feed whose id matches mStationId. If no station matches, it
     * stays null, the list is never drawn and the spinner stays visible.
     */
    private Station mCurrentStation;

    /**
     * Set in onPause when the categories request was cancelled before delivering, so that onResume
     * knows to start the requests again.
     */
    private boolean mCategoriesCancelledOnPause;

    private OfflineWarningView mOfflineWarningView;

    /** Click listener for when the retry link in the offline warning view is clicked */
    private OfflineWarningView.OnRetryClickListener mOnRetryClickListener = new OfflineWarningView.OnRetryClickListener() {

        @Override
        public void onRetryClicked() {
            CategoriesFragment.this.onRetryClicked();
        }

    };

    /**
     * Backs the stations task's validity check, so its result is dropped once the fragment is no
     * longer alive.
     */
    private FragmentAliveHelper mAliveHelper = new FragmentAliveHelper(this);

    private void onRetrieveStationsFailed() {
        mOfflineWarningView.show();
    }

    /**
     * Called when the retry button of the Offline Warning View is clicked
     */
    protected void onRetryClicked() {
        startLoadRequests();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over arguments, so a recreated fragment keeps its station. With neither
        // present the bundle is null and this throws, so the fragment must be created with
        // arguments holding the station id.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getArguments();
        mStationId = bundle.getString(BundleKeys.STATION_ID);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BundleKeys.STATION_ID, mStationId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.category_selected_header).setVisibility(View.GONE);
        mCategoryListView = (ListView)view.findViewById(R.id.categories_list);
        mCategoriesSpinner = view.findViewById(R.id.categories_spinner);

        // init Offline warning view
        mOfflineWarningView = OfflineWarningView.fromView(getView());
        // The warning found from the fragment's view replaces the one found from the activity in
        // onAttach. Single mode and the retry listener are set on that replacement.
        mOfflineWarningView.setMultiMode(false);
        mOfflineWarningView.setOnRetryClickListener(mOnRetryClickListener);

        // Data already held by this fragment instance from an earlier view is redrawn directly,
        // with no new request.
        if (areCategoriesLoaded() && isStationLoaded()) {
            renderCategoriesList();
        } else {
            startLoadRequests();
        }
    }

    public void onCategoriesReceived(List<Category> categories) {
        // Stored even when the view or station is not ready, so whichever of the two callbacks
        // arrives last triggers the draw.
        mCategories = categories;

        if (isViewReady() && isStationLoaded()) {
            renderCategoriesList();
        }
    }

    public void onStationsReceived(List<Station> receivedStations) {        
        // Linear search by id. The first match wins and later stations with the same id are
        // ignored.
        for (Station station : receivedStations) {
            if (station.getId().equals(mStationId)) {
                mCurrentStation = station;
                break;
            }
        }

        if (areCategoriesLoaded() && isViewReady()) {
            renderCategoriesList();
        }
    }

    private boolean isViewReady() {
        return mCategoryListView != null && getView() != null;
    }

    private boolean areCategoriesLoaded() {
        return mCategories != null;
    }

    private boolean isStationLoaded() {
        return mCurrentStation != null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mOfflineWarningView = OfflineWarningView.fromActivity(activity);
        Log.d(TAG, "onAttach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void renderCategoriesList() {
        // The spinner is hidden in both outcomes, because either the empty message or the list
        // takes its place.
        mCategoriesSpinner.setVisibility(View.GONE);
        final ArrayList<Category> networkCategories = getNetworkCategories();
        // When the station has no matching categories, no adapter is set and only the message is
        // shown.
        if (networkCategories.size() == 0) {
            getView().findViewById(R.id.categories_no_categories_found).setVisibility(View.VISIBLE);
        }
        else {
            CategoriesListAdapter categoriesListAdapter = new CategoriesListAdapter(getActivity(), networkCategories);
            mCategoryListView.setAdapter(categoriesListAdapter);
            mCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The click reads from the filtered list captured here, so positions line up
                    // with the adapter built from that same list.
                    mOnCategorySelectedListener.onCategorySelected(networkCategories.get(position), false);
                }
            });
        }
    }

    /**
     * Walks the station's category ids in order and, for each, scans every top-level category and
     * its direct narrower ones; deeper levels are not searched. The result order follows the
     * station's id order: station ids [b, a], with top-level a having child b, gives [b, a].
     */
    private ArrayList<Category> getNetworkCategories() {
        Set<Category> networkCategories = new LinkedHashSet<Category>(); // ensures only one instance of each category is returned
        for (String categoryId : mCurrentStation.getCategories()) {
            for (Category category : mCategories) {
                if (category.getId().equals(categoryId)) {
                    networkCategories.add(category);
                }
                for (Category subcategory : category.getNarrower()) {
                    if (subcategory.getId().equals(categoryId)) {
                        networkCategories.add(subcategory);
                    }
                }
            }
        }
        return new ArrayList<Category>(networkCategories);
    }

    /**
     * setTaskHandler must have been called first. The warning is hidden up front so a retry clears
     * it, and each call puts a fresh task into mCategoriesTask.
     */
    public void startLoadRequests() {
        mOfflineWarningView.hide();
        mCategoriesTask = new GetCategoriesTask();
        mCategoriesTask.setOnModelLoadedListener(new GetFeedModelTaskBase.OnModelLoadedListener<List<Category>>() {
            @Override
            public void onModelLoaded(List<Category> model) {
                CategoriesFragment.this.onCategoriesReceived(model);
            }
        });
        mCategoriesTask.setOnErrorListener(new ModelProviderTask.OnErrorListener() {
            @Override
            public void onError(ModelProviderException e) {
                mOfflineWarningView.show();
            }
        });
        // The categories result is delivered only while both the list view and the fragment view
        // exist.
        mCategoriesTask.setValidityChecker(new ModelProviderTask.ValidityChecker() {
            @Override
            public boolean isValid() {
                return isViewReady();
            }
        });
        mTaskHandler.addTask(mCategoriesTask);

        // No listeners are attached to the stations request here; its outcome goes through the
        // overrides in GetStationsTaskImpl.
        mTaskHandler.addTask(new GetStationsTaskImpl(0));
    }

    @Override
    public void onPause() {
        // Only the categories task is cancelled here. If categories had not arrived yet, the flag
        // makes onResume restart both requests.
        mCategoriesTask.cancel();
        mCategoriesCancelledOnPause = !areCategoriesLoaded();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCategoriesCancelledOnPause) {
            mCategoriesCancelledOnPause = false;
            startLoadRequests();
        }
    }

    /**
     * Stations request tied to this fragment. A null result is handled as a failure, just like an
     * error, and both show the offline warning.
     */
    private class GetStationsTaskImpl extends GetStationsTaskBase {

        public GetStationsTaskImpl(int feedItemHint) {
            super(feedItemHint);
        }

        @Override
        public void onFail(ModelProviderException e) {
            CategoriesFragment.this.onRetrieveStationsFailed();
        }

        @Override
        public boolean isValid() {
            return mAliveHelper.isAlive();
        }

        @Override
        protected void onStationsReceived(List<Station> result) {
            if (result == null) {
                onRetrieveStationsFailed();
            }
            else {
                CategoriesFragment.this.onStationsReceived(result);
            }
        }

    }
}
