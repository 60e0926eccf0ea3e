package uk.co.quarator.android.iplayerradio.categories;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.FragmentBase;

/**
 * Base for category fragments; holds the listener, task queue and views that subclasses fill in.
 */
public abstract class CategoriesFragmentBase extends FragmentBase { //NOSONAR

    private static final String TAG = CategoriesFragmentBase.class.getCanonicalName();

    /**
     * Bundle keys shared with the activities that pass station and category data into these
     * screens.
     */
    public class BundleKeys {
        public static final String STATION_ID = "stationId";
        public static final String CATEGORIES = "categories";
        public static final String CATEGORY_NAME = "categoryName";
        public static final String CATEGORY = "category";
    }

    /** The interface for listening for the user selecting a category */
    protected OnCategorySelectedListener mOnCategorySelectedListener;

    /** Handles threaded background async tasks */
    protected ModelProviderBgTaskQueueHandler mTaskHandler;

    /** The listview in which the list of categories is displayed */
    protected ListView mCategoryListView;
 
    /** The ID of the station for which categories should be shown */
    protected String mStationId;

    protected View mCategoriesSpinner;

    /**
     * Created on the thread that constructs the fragment, so posted work runs there.
     */
    protected Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.categories, container, false);
    }

    /**
     * Sets the listener that will be called when the user selects a category
     */
    public void setOnCategorySelectedListener(OnCategorySelectedListener onCategorySelectedListener) {
        mOnCategorySelectedListener = onCategorySelectedListener;
    }

    /**
     * Sets the task handling queue for creating background tasks to retrieve data
     */
    public void setTaskHandler(ModelProviderBgTaskQueueHandler taskHandler) {
        mTaskHandler = taskHandler;
    }
}
