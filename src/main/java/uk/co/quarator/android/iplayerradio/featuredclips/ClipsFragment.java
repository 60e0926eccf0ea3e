/*
 * Base fragment that loads one station's clips and shows them in a grid, with a no-clips message
 * and an offline warning that offers retry. Subclasses supply the loading task, the adapter, the
 * click listener and the message. The station id comes from saved state or arguments in
 * onCreateView, and onViewCreated binds the views and calls retrieveClips. Loading only starts
 * once a task handler has been set, and setTaskHandler also starts it when a view exists, so
 * whichever of the two happens last starts the load. Results reach onClipsReceived or
 * onRetrieveClipsFailed only while the validity checker passes.
 */
package uk.co.quarator.android.iplayerradio.featuredclips;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.FeedSupportCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.FragmentBase;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.ServiceAccessorCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.TaskQueueFragmentHelper;
import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradio.view.OfflineWarningView;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.ValidityChecker;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;

public abstract class ClipsFragment extends FragmentBase {

    private static final String TAG = ClipsFragment.class.getName();
    /**
     * Retry forwards to the overridable onRetryClicked, which reloads by default.
     */
    private OfflineWarningView.OnRetryClickListener mOnRetryClickListener = new OfflineWarningView.OnRetryClickListener() {
        @Override
        public void onRetryClicked() {
            ClipsFragment.this.onRetryClicked();
        }
    };

	/**
	 * Holds view references for the current view only; null between onDestroyView and the next
	 * onViewCreated, which is what hasView tests.
	 */
	private class ViewRefs {
        private TextView mNoClipsMessageView;
        private OfflineWarningView mOfflineWarningView;
    }
    private ViewRefs mViewRefs;

    /**
     * Set only in onClipsReceived; subclasses read it through getClips when building adapters and
     * handling clicks.
     */
    private List<Episode> mClips;

    protected FeedSupportCompat mFeedSupportCompat;

    /**
     * Created at construction with this fragment; its queue is used both for the clip load and by
     * the adapters subclasses build.
     */
    protected TaskQueueFragmentHelper mV2TaskHelper = new TaskQueueFragmentHelper(this);

    private ModelProviderBgTaskQueueHandler mTaskHandler;

    private String mStationId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFeedSupportCompat = ServiceAccessorCompat.fromContext(getActivity());
    }

    protected abstract ModelLoaderTask<List<Episode>> createV2SpecificGetClipsTask(String stationId);

    /**
     * Wraps the subclass task with listeners. A null model list counts as a failure, the same as
     * an error callback. A null task from the subclass is returned unchanged, and retrieveClips
     * then skips it.
     */
    private ModelLoaderTask createGetClipsTask(final String stationId) {

        ModelLoaderTask<List<Episode>> task = createV2SpecificGetClipsTask(stationId);

        if (task == null) {
            task = null;
        } else {
            task.setOnModelLoadedListener(new OnModelLoadedListener<List<Episode>>() {

                @Override
                public void onModelLoaded(List<Episode> featuredClips) {
                    if (featuredClips != null) {
                        onClipsReceived(featuredClips);
                    } else {
                        onRetrieveClipsFailed();
                    }
                }
            });
            task.setOnErrorListener(new OnErrorListener() {

                @Override
                public void onError(ModelProviderException exception) {
                    onRetrieveClipsFailed();
                }
            });
            task.setValidityChecker(new ValidityChecker() {

                // Captures the station the task was created for, so a later change to mStationId
                // can be detected.
                private String mTaskStationId = stationId;

                @Override
                public boolean isValid() {
                    // Results are dropped once the view is destroyed or the station differs. For
                    // example, a task made for station "a" is invalid after mStationId becomes
                    // "b".
                    return hasView() && mTaskStationId != null && mTaskStationId.equals(mStationId);
                }
            });
        }

        return task;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // Needs either saved state or arguments to be present. Both use the key "stationId",
            // which onSaveInstanceState writes back.
            savedInstanceState = getArguments();
        }
        mStationId = savedInstanceState.getString("stationId");
        View view = inflater.inflate(R.layout.most_popular, container, false);
        return view;
    }

    protected void onRetryClicked() {
        retrieveClips();
    }

    /**
     * Shows the offline warning, whose retry button leads back to retrieveClips.
     */
    public void onRetrieveClipsFailed() {
        if (mViewRefs.mOfflineWarningView != null) {
            mViewRefs.mOfflineWarningView.show();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before retrieveClips, because both the warning hide and the result handlers use
        // these references.
        mViewRefs = new ViewRefs();
        mViewRefs.mNoClipsMessageView = (TextView)view.findViewById(R.id.most_popular_none_found);
        mViewRefs.mNoClipsMessageView.setText(getNoneFoundMessage());
        mViewRefs.mOfflineWarningView = OfflineWarningView.fromView(view);
        // Multi mode is turned off, and the retry listener is attached before loading starts so
        // the warning is usable if the load fails.
        mViewRefs.mOfflineWarningView.setMultiMode(false);
        mViewRefs.mOfflineWarningView.setOnRetryClickListener(mOnRetryClickListener);

        retrieveClips();
    }

    protected abstract int getNoneFoundMessage();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewRefs = null;
    }

    private void retrieveClips() {
        if (hasView()) {
            // Hides any earlier warning so that only a new failure shows it again.
            mViewRefs.mOfflineWarningView.hide();
        }
        // Without a task handler nothing is queued; setTaskHandler triggers the load later.
        if (mTaskHandler != null) {
            ModelLoaderTask getClipsTask = createGetClipsTask(mStationId);
            if (getClipsTask != null) {
                getClipsTask.enqueue(mV2TaskHelper.getTaskQueue());
            }
        }
    }

    public boolean hasView() {
        return mViewRefs != null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("stationId", mStationId);
    }

    public void onClipsReceived(List<Episode> clips) {
        Log.d(TAG, "got " + clips.size() + " clips");
        // Stored before the adapter is created below, because subclass adapters read the list
        // through getClips.
        mClips = clips;

        View progressSpinner = getView().findViewById(R.id.most_popular_spinner);
        progressSpinner.setVisibility(View.GONE);

        // An empty list shows the subclass message and leaves the grid without a new adapter.
        if (mClips == null || mClips.size() == 0) {
            mViewRefs.mNoClipsMessageView.setVisibility(View.VISIBLE);
        } else {
            mViewRefs.mNoClipsMessageView.setVisibility(View.GONE);
            GridView clipList = (GridView)getView().findViewById(R.id.most_popular_list);
            clipList.setAdapter(createClipsAdapter());
            clipList.setOnItemClickListener(createOnItemClickListener());
        }
    }

    protected ModelProviderBgTaskQueueHandler getTaskHandler() {
        return mTaskHandler;
    }

    protected List<Episode> getClips() {
        return mClips;
    }

    /**
     * If the view already exists, setting the handler starts a load at once; otherwise
     * onViewCreated will start it.
     */
    public void setTaskHandler(ModelProviderBgTaskQueueHandler taskHandler) {
        mTaskHandler = taskHandler;
        if (hasView()) {
            retrieveClips();
        }
    }

    protected abstract AdapterView.OnItemClickListener createOnItemClickListener();

    protected abstract ListAdapter createClipsAdapter();

}
