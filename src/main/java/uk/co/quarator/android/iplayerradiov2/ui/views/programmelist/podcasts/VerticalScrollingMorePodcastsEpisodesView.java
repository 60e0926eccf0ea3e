/*
 * Shows a header button above a vertically scrolling list of podcast episodes, and meets the
 * MorePodcastsEpisodesView contract by passing visible counts, progress updates and saved state to
 * a VerticalClipsPresenter placed in a FrameLayout from the inflated layout. The visible count is
 * capped by an integer resource first. Item views are inflated from a podcast episode layout with
 * no width handling. A selection goes to the stored PodcastControllerDelegate as the item view and
 * its index, and it is dropped while no delegate is set.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.programmelist.podcasts;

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
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.podcasts.MorePodcastsEpisodesView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.podcasts.PodcastAllEpisodesItemView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.podcasts.PodcastControllerDelegate;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.podcasts.PodcastSelectedListener;
import uk.co.quarator.android.iplayerradiov2.ui.views.programmelist.VerticalClipsPresenter;

public final class VerticalScrollingMorePodcastsEpisodesView extends RelativeLayout implements MorePodcastsEpisodesView {

    private final TextView showAllButton;
    private VerticalClipsPresenter episodesList;
    /**
     * Package-private, unlike the other fields, so classes in this package can reach it.
     * setOnSelectedListener replaces it, and null is accepted.
     */
    PodcastSelectedListener selectedListener;
    private PodcastControllerDelegate delegate;

    public VerticalScrollingMorePodcastsEpisodesView(final Context context) {
        this(context, null);
    }

    public VerticalScrollingMorePodcastsEpisodesView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain here with null attributes and a zero default style, so every
     * path inflates the layout and builds the presenter.
     */
    public VerticalScrollingMorePodcastsEpisodesView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Inflation must come before the findViewById calls below, which search the children it
        // adds.
        LayoutInflater.from(context).inflate(R.layout.m_programme_list_more_podcasts_episodes_view, this, true);

        showAllButton = (TextView) findViewById(R.id.show_all_button);
        showAllButton.setText(R.string.show_all_button);
        showAllButton.setOnClickListener(new VerticalShowAllClickListener(this));

        final FrameLayout listContainer = (FrameLayout) findViewById(R.id.more_episodes_list_container);
        // No item width resource is passed here, and createItemView leaves sizing to the inflated
        // layout.
        episodesList = new VerticalClipsPresenter(context);
        episodesList.attachTo(listContainer);
        episodesList.init();
        // A new VerticalPresenterListener holding this view is added after attach and init. It is
        // not kept in a field.
        episodesList.addScrollListener(new VerticalPresenterListener(this));

    }

    /**
     * The cast happens only when a delegate is set. Otherwise the selection is dropped and the
     * view's type is never checked.
     */
    private void notifyItemSelected(final int index, final View view) {
        if(delegate != null){
            delegate.onItemSelected((PodcastAllEpisodesItemView) view, index);
        }
    }


    /**
     * Inflating against the parent with attachToRoot set to false gives the view layout params for
     * that parent without adding it, so the caller must attach it.
     */
    protected View createItemView(final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        return inflater.inflate(R.layout.programme_list_podcast_episode_item_view, parent, false);
    }

    /**
     * Read from an integer resource on every call, so the limit can vary with resource qualifiers.
     */
    public int getMaxSize() {
        return getResources().getInteger(R.integer.max_more_episodes_clips_to_show);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // This override does not call super, which replaces the default pass over children and
        // this view's own onSaveInstanceState. State is saved only through the presenter.
        episodesList.saveState(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        episodesList.restoreState(container);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The object returned here is handed back unchanged to restoreSavedState in
        // onRestoreInstanceState.
        return episodesList.getSavedState();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable savedState) {
        episodesList.restoreSavedState(savedState);
    }

    @Override
    public void setOnSelectedListener(final PodcastSelectedListener listener) {
        selectedListener = listener;
    }

    @Override
    public void setVisibleCount(final int count) {
        // The count is capped at the resource limit. For example, with a limit of 10, a count of
        // 25 becomes 10 while 0 stays 0.
        episodesList.setVisibleCount(Math.min(count, getMaxSize()));
    }

    @Override
    public void setItemControllerDelegate(final PodcastControllerDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void updateProgress(PlayableId clipId, Progress progress) {
        // Forwarded unchanged together with the clip id, so the presenter decides which item, if
        // any, it affects.
        episodesList.updateProgress(clipId, progress);
    }
}
