/*
 * Shows a header button above a vertically scrolling list of episode clips, and meets the
 * ClipsView contract by passing counts, refreshes, progress updates and saved state to a
 * VerticalClipsPresenter placed in a FrameLayout from the inflated layout. Item views are inflated
 * from an episode item layout without any width adjustment. When the presenter's side reports a
 * selection, the stored ClipItemControllerDelegate is asked to bind that item view with its index.
 * The delegate and the listener are set through setters and may still be null when selections
 * arrive.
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
import uk.co.quarator.android.iplayerradiov2.ui.views.programmelist.VerticalClipsPresenter;

public final class VerticalScrollingMoreEpisodesView extends RelativeLayout implements ClipsView {

    private final TextView showAllButton;
    private VerticalClipsPresenter episodesList;
    /**
     * Package-private, unlike the other fields, so classes in this package can reach it.
     * setOnSelectedListener replaces it, and null is accepted.
     */
    OnSelectedListener selectedListener;
    private ClipItemControllerDelegate delegate;

    public VerticalScrollingMoreEpisodesView(final Context context) {
        this(context, null);
    }

    public VerticalScrollingMoreEpisodesView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain here with null attributes and a zero default style, so every
     * path inflates the layout and builds the presenter.
     */
    public VerticalScrollingMoreEpisodesView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Inflation must come before the findViewById calls below, which search the children it
        // adds to this view.
        LayoutInflater.from(context).inflate(R.layout.m_programme_list_more_episodes_view, this, true);

        showAllButton = (TextView) findViewById(R.id.show_all_button);
        showAllButton.setText(R.string.show_all_button);
        showAllButton.setOnClickListener(new VerticalShowAllClickListener(this));

        final FrameLayout listContainer = (FrameLayout) findViewById(R.id.more_episodes_list_container);
        // No item width resource is passed, unlike the horizontal presenter, and createItemView
        // leaves item sizing to the inflated layout.
        episodesList = new VerticalClipsPresenter(context);
        episodesList.attachTo(listContainer);
        episodesList.initialise();
        // A new VerticalPresenterListener holding this view is registered after attach and
        // initialise. It is not kept in a field.
        episodesList.setListener(new VerticalPresenterListener(this));
    }

    /**
     * The cast to ClipView happens only when a delegate is set. Without one, the selection is
     * dropped and the view's type is never checked.
     */
    void notifyItemSelected(final int index, final View view) {
        if(delegate != null){
            delegate.bindItemView((ClipView)view, index);
        }
    }

    /**
     * Inflating against the parent with attachToRoot set to false gives the view layout params for
     * that parent without adding it, so the caller must attach it.
     */
    protected View createItemView(final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        return inflater.inflate(R.layout.programme_list_more_episode_item_view, parent, false);
    }

    @Override
    public void refresh() {
        episodesList.refresh();
    }

    @Override
    public int getMaxSize(){
        // Read from an integer resource on every call, so the limit can vary with resource
        // qualifiers.
        return getResources().getInteger(R.integer.max_more_episodes_clips_to_show);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // This override does not call super, which replaces the default pass over child views and
        // this view's own onSaveInstanceState. Hierarchy state is saved only by the presenter.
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

    @Override
    public void setOnSelectedListener(final OnSelectedListener listener) {
        selectedListener = listener;
    }

    @Override
    public void setClipsCount(final int count) {
        // Passed straight through; this class does not clamp it to getMaxSize.
        episodesList.setItemCount(count);
    }

    @Override
    public void setItemControllerDelegate(final ClipItemControllerDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void updateProgress(PlayableId clipId, Progress progress) {
        // Forwarded unchanged together with the clip id, so the presenter decides which item, if
        // any, it affects.
        episodesList.updateProgress(clipId, progress);
    }

}
