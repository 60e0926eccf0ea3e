/*
 * Shows a station's clips as a paged list. There are four exclusive states: initial loading
 * spinner, list, no-content text and failed-to-load view. switchToView cross-fades between them
 * and remembers the current one. The adapter only receives a count. Rows are bound through a
 * ClipItemBinder given this view, which can read the package-private listener fields. The paging
 * spinner is toggled through the adapter. updatePlayableProgress pushes playback progress into the
 * controllers of rows that are currently laid out.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.station.clips;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.playable.PlayableController;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.ItemEventListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.allprogrammes.AllProgrammesListItemView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.PagedListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.station.clips.StationClipsView;
import uk.co.quarator.android.iplayerradiov2.ui.views.allprogrammes.ProgrammeViewHolder;
import uk.co.quarator.android.iplayerradiov2.ui.views.paging.ClipsAdapter;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.OrientationHelper;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class StationClipsViewImpl extends RelativeLayout implements StationClipsView {

    private final static String TAG = StationClipsViewImpl.class.getSimpleName();

    /**
     * These listeners are package-private and null until their setters are called.
     */
    ItemEventListener<AllProgrammesListItemView> viewWillAppearListener;
    PagedListView.ViewScrollListener onViewScrollListener;

    private FailedToLoadViewImpl failedToLoadView;
    private ProgressBar loadingSpinner;
    private ClipsAdapter<ProgrammeViewHolder> clipsAdapter;
    private TextView noContentView;
    private RecyclerView clipsList;

    /**
     * Null until the first switchToView. That first switch makes its target visible with no fade.
     */
    private View currentView = null;

    public StationClipsViewImpl(Context context) {
        this(context, null);
    }

    public StationClipsViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StationClipsViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.m_station_clips_view, this, true);

        clipsList = (RecyclerView) this.findViewById(R.id.station_clips_recycler_view);
        clipsList.setWillNotDraw(false);

        failedToLoadView = (FailedToLoadViewImpl) this.findViewById(R.id.failed_to_load_view);
        noContentView = (TextView) this.findViewById(R.id.no_content_view);
        loadingSpinner = (ProgressBar) this.findViewById(R.id.initial_load_spinner);

        // The orientation is set after the manager is attached; it overrides LinearLayoutManager's
        // default vertical layout.
        LinearLayoutManager llm = new LinearLayoutManager(context);
        clipsList.setLayoutManager(llm);
        llm.setOrientation(OrientationHelper.getOrientation(context, attrs));

        // The holder type here is ProgrammeViewHolder, which is why updatePlayableProgress can
        // cast found holders to that class.
        clipsAdapter = new ClipsAdapter<>();
        clipsAdapter.setViewHolderBinder(new ClipItemBinder(this));

        clipsList.setAdapter(clipsAdapter);
    }

    @Override public void showPagingError() {
        //TODO do we want to do anything here?
    }

    @Override public void showPagingSpinner() {
        // The paging spinner is handled by the adapter, unlike the initial loading spinner, which
        // is one of the four switched views.
        clipsAdapter.setPagingSpinnerVisible(true);
    }

    @Override public void hidePagingSpinner() {
        clipsAdapter.setPagingSpinnerVisible(false);
    }

    @Override public void setOnViewScrollListener(PagedListView.ViewScrollListener onViewScrollLister) {
        this.onViewScrollListener = onViewScrollLister;
    }

    @Override public void setTotalCount(int count) {
        //TODO do we want to do anything here?
    }

    @Override public void setCurrentCount(int count) {
        // This sets the number of rows in the list. Content for each row comes through the binder.
        clipsAdapter.setItemCount(count);
    }

    @Override public void setOnViewWillAppearListener(ItemEventListener<AllProgrammesListItemView> viewWillAppearListener) {
        this.viewWillAppearListener = viewWillAppearListener;
    }

    @Override public void showLoading() {
        switchToView(loadingSpinner);
    }

    @Override public void showContent() {
        switchToView(clipsList);
    }

    @Override public void showNoContent() {
        switchToView(noContentView);
    }

    @Override public void showFailedToLoad() {
        switchToView(failedToLoadView);
    }

    private void switchToView(View view) {
        // Asking for the view that is already current does nothing, so a second showContent call
        // will not fade the list into itself. On the first call, the other views keep whatever
        // visibility the layout gave them.
        if (currentView != view) {
            if (currentView != null) {
                // For example, going from showLoading to showContent cross-fades the spinner out
                // and the list in.
                ViewUtils.crossFade(currentView, view);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }
        currentView = view;
    }

    @Override public void setRetryClickListener(FailedToLoadView.RetryListener retryClickListener) {
        failedToLoadView.setRetryClickListener(retryClickListener);
    }

    @Override public FailedToLoadView getFailedToLoadView() {
        return failedToLoadView;
    }

    @Override public void updatePlayableProgress(PlayableId playableId, Progress progress) {
        // For every adapter position with a visible holder, forward the progress
        // to the holder's controller if it is a playable one
        for (int i = 0; i < clipsAdapter.getItemCount(); i++) {
            // This returns null for positions that are not laid out, so the loop runs over every
            // item but only reaches rows currently on screen.
            ProgrammeViewHolder holder = (ProgrammeViewHolder) clipsList.findViewHolderForAdapterPosition(i);
            // Holders whose programmeView is null are skipped, as are controllers that are not
            // PlayableController.
            if (holder != null && holder.programmeView != null) {
                Object c = holder.programmeView.getController();
                if (c instanceof PlayableController) {
                    ((PlayableController) c).updateProgress(playableId, progress);
                }
            }
        }
    }

}
