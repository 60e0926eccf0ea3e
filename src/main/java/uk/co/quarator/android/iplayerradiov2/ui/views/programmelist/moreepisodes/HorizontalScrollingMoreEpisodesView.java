/*
 * Shows a header button above a horizontally scrolling list of episode clips, and meets the
 * ClipsView contract by passing counts, refreshes, progress updates and saved state to a
 * HorizontalClipsPresenter placed in a FrameLayout from the inflated layout. Item views are
 * inflated from an episode item layout and given a fixed width by the presenter. When an item is
 * reported as selected, the stored ClipItemControllerDelegate is asked to bind it along with its
 * index. The delegate and the selection listener are set through setters and may still be null
 * when the first selection arrives.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.programmelist.moreepisodes;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.clips.ClipItemControllerDelegate;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.clips.ClipView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.clips.ClipsView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.clips.OnSelectedListener;
import uk.co.quarator.android.iplayerradiov2.ui.views.programmelist.HorizontalClipsPresenter;
import uk.co.quarator.android.iplayerradiov2.ui.views.programmelist.VerticalClipsPresenter;

public final class HorizontalScrollingMoreEpisodesView extends RelativeLayout implements ClipsView {

    private final TextView showAllButton;
    /**
     * Package-private, unlike the other fields, so classes in this package can reach it.
     * setOnSelectedListener replaces it, and null is accepted.
     */
    OnSelectedListener selectedListener;
    private final HorizontalClipsPresenter episodesList;
    private ClipItemControllerDelegate delegate;
    /**
     * Field initialisers run after super() but before the rest of the constructor body. So this
     * listener already exists, holding the not yet finished view, when the constructor registers
     * it.
     */
    private VerticalClipsPresenter.Listener scrollListener = new HorizontalPresenterListener(this);

    public HorizontalScrollingMoreEpisodesView(final Context context) {
        this(context, null);
    }

    public HorizontalScrollingMoreEpisodesView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors chain here with null attributes and a zero default
     * style, so every construction path inflates the layout and builds the presenter.
     */
    public HorizontalScrollingMoreEpisodesView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Inflating with attachToRoot set to true adds the layout's children to this view. It must
        // happen before the findViewById calls below, or they would return null.
        LayoutInflater.from(context).inflate(R.layout.m_programme_list_more_episodes_view, this, true);

        showAllButton = (TextView) findViewById(R.id.show_all_button);
        showAllButton.setText(R.string.show_all_button);
        showAllButton.setOnClickListener(new HorizontalShowAllClickListener(this));

        final FrameLayout listContainer = (FrameLayout) findViewById(R.id.more_episodes_list_container);
        // The dimension resource id goes to the presenter, which uses it to size each item
        // inflated in createItemView.
        episodesList = new HorizontalClipsPresenter(context, R.dimen.hscrolling_more_episodes_item_width);
        episodesList.attachTo(listContainer);

        // The presenter is initialised only after it is attached to the container, and it gets the
        // scroll listener last.
        episodesList.initialise();
        episodesList.setListener(scrollListener);
    }

    /**
     * Casts to ClipView, so any view passed here must implement it, or a ClassCastException is
     * thrown before the delegate is reached.
     */
    void notifyItemSelectedView(final int index, final View view) {
        final ClipView clipView = (ClipView) view;
        notifyItemSelected(index, clipView);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Passing the parent with attachToRoot set to false lets the inflater build layout params for
     * it without adding the view. The presenter then applies the configured item width, so the
     * caller must add the returned view itself.
     */
    View createItemView(final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final View view = inflater.inflate(R.layout.programme_list_more_episode_item_view, parent, false);
        episodesList.applyItemWidth(parent, view);
        return view;
    }

    @Override
    public void setOnSelectedListener(final OnSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    @Override
    public void setClipsCount(final int count) {
        // Hands the count straight to the presenter; this class does not clamp it to getMaxSize.
        episodesList.setItemCount(count);
    }

    @Override
    public void setItemControllerDelegate(final ClipItemControllerDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void refresh() {
        episodesList.refresh();
    }

    @Override
    public int getMaxSize(){
        // Read from an integer resource on every call, so the limit can vary with resource
        // qualifiers such as screen size.
        return getResources().getInteger(R.integer.max_more_episodes_clips_to_show);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // This override does not call super, which replaces the default pass over child views and
        // this view's own onSaveInstanceState. All hierarchy state goes through the presenter
        // instead.
        episodesList.saveHierarchyState(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        episodesList.restoreHierarchyState(container);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Whatever the presenter returns here is handed back to it unchanged by
        // onRestoreInstanceState.
        return episodesList.saveInstanceState();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable savedState) {
        episodesList.restoreInstanceState(savedState);
    }

    void notifyItemSelected(final int index, final ClipView clipView) {
        // A selection that arrives before setItemControllerDelegate is called is dropped rather
        // than queued.
        if(delegate != null){
            delegate.bindItemView(clipView, index);
        }
    }

    @Override
    public void updateProgress(PlayableId clipId, Progress progress) {
        // Forwarded unchanged together with the clip id, so the presenter decides which item, if
        // any, it affects.
        episodesList.updateProgress(clipId, progress);
    }
}
