/*
 * Hosts a RecyclerView of programme rows backed by a paging ClipsAdapter. The adapter's listener
 * is built from this view. The type, title, total count and will-appear listener are kept in
 * package-visible fields next to it. The row count comes only from setCurrentCount, while progress
 * updates are pushed straight to the controllers of rows that are currently laid out. Scroll
 * callbacks reach the registered ViewScrollListener through onViewScrolled.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.allprogrammes;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.ui.helpers.ListPaddingHelper;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.playable.PlayableController;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.allprogrammes.AllProgrammesContentView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.allprogrammes.AllProgrammesListItemView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.ItemEventListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.PagedListView;
import uk.co.quarator.android.iplayerradiov2.ui.views.adapters.ClipsAdapter;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ListOrientationUtils;

public final class AllProgrammesContentViewImpl extends RelativeLayout implements AllProgrammesContentView {
    @SuppressWarnings("UnusedDeclaration")
    private static final String TAG = AllProgrammesContentViewImpl.class.getSimpleName();

    private PagedListView.ViewScrollListener viewScrollListener;
    private ClipsAdapter<ProgrammeViewHolder> adapter;
    private RecyclerView listView;
    ItemEventListener<AllProgrammesListItemView> viewWillAppearListener;
    ProgrammeType programmeType;
    int totalCount;
    String programmeTitle;

    public AllProgrammesContentViewImpl(Context context) {
        this(context, null);
    }

    public AllProgrammesContentViewImpl(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllProgrammesContentViewImpl(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.m_all_programmes_content_view, this, true);

        listView = (RecyclerView) findViewById(R.id.all_programmes_list_view);
        // ViewGroups skip their own onDraw by default. Clearing this flag makes the RecyclerView's
        // onDraw run.
        listView.setWillNotDraw(false);

        adapter = new ClipsAdapter<>();
        adapter.setPagingEnabled(true);

        // Orientation comes from the XML attributes, so the same view can lay its list out
        // horizontally or vertically.
        int orientation = ListOrientationUtils.getOrientation(context, attrs);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, orientation, false);

        listView.setLayoutManager(layoutManager);
        // The adapter listener is attached before the adapter is handed to the RecyclerView, so it
        // is in place when the first rows are bound.
        adapter.setListener(new ProgrammeAdapterListener(this));

        listView.setAdapter(adapter);
    }

    /**
     * Only records the type. Nothing is re-bound here, so rows already on screen keep what they
     * show. showClips behaves the same way.
     */
    public void showEpisodes() {
        programmeType = ProgrammeType.EPISODE;
    }

    public void showClips() {
        programmeType = ProgrammeType.CLIP;
    }

    @Override
    public void setOnViewScrollListener(PagedListView.ViewScrollListener viewScrollListener) {
        this.viewScrollListener = viewScrollListener;
    }

    @Override
    public void setOnViewWillAppearListener(ItemEventListener<AllProgrammesListItemView> viewWillAppearListener) {
        this.viewWillAppearListener = viewWillAppearListener;
    }

    /**
     * Intentionally empty.
     */
    @Override
    public void onLoaded() {
    }

    @Override
    public void showPlaceholders() {
        adapter.setShowPlaceholders(true);
    }

    @Override
    public void hidePlaceholders() {
        adapter.setShowPlaceholders(false);
    }

    @Override
    public void setProgrammeTitle(String programmeTitle) {
        this.programmeTitle = programmeTitle;
    }

    /**
     * Walks every adapter position. findViewHolderForAdapterPosition returns null for positions
     * that are not laid out, so only rows currently bound receive the update. Rows whose
     * controller is not a PlayableController are skipped, and each matching controller gets the id
     * and progress unchanged.
     */
    @Override
    public void updateProgress(PlayableId playableId, Progress progress) {
        for(int position = 0; position < adapter.getItemCount(); position++) {
            ProgrammeViewHolder viewHolder = (ProgrammeViewHolder) listView.findViewHolderForAdapterPosition(position);
            if (viewHolder != null && viewHolder.listItemView != null) {
                Object controller = viewHolder.listItemView.getController();
                if (controller instanceof PlayableController) {
                    PlayableController playableController = (PlayableController) controller;
                    playableController.updateProgress(playableId, progress);
                }
            }
        }
    }

    /**
     * Only stored. The adapter's size is driven by setCurrentCount instead.
     */
    @Override
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Sets how many items the adapter reports. For example, after a second page of 20 arrives,
     * passing 40 lets rows 20 to 39 be bound.
     */
    @Override
    public void setCurrentCount(int currentCount) {
        adapter.setItemCount(currentCount);
    }

    /**
     * Requires setOnViewScrollListener to have been called first. Otherwise the null listener
     * throws NullPointerException.
     */
    final void onViewScrolled() {
        viewScrollListener.onScrolled();
    }

    public void setListViewTopPadding(int top) {
        ListPaddingHelper.applyTopPadding(top, listView);
    }
}
