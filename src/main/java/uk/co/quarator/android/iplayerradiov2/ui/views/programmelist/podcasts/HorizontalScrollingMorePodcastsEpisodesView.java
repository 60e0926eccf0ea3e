/*
 * Shows a header button above a horizontally scrolling list of podcast episodes, and meets the
 * MorePodcastsEpisodesView contract by passing visible counts, progress updates and saved state to
 * a HorizontalClipsPresenter placed in a FrameLayout from the inflated layout. The visible count
 * is capped by an integer resource before it reaches the presenter. Item views are inflated from a
 * podcast episode layout and registered with the presenter along with their parent. A selection
 * goes to the stored PodcastControllerDelegate as the item view and its index, and it is dropped
 * while no delegate is set.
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
import uk.co.quarator.android.iplayerradiov2.ui.views.programmelist.HorizontalClipsPresenter;
import uk.co.quarator.android.iplayerradiov2.ui.views.programmelist.ScrollListener;

public final class HorizontalScrollingMorePodcastsEpisodesView extends RelativeLayout implements MorePodcastsEpisodesView {

    private final TextView showAllButton;
    /**
     * Package-private, unlike the other fields, so classes in this package can reach it.
     * setOnSelectedListener replaces it, and null is accepted.
     */
    PodcastSelectedListener selectedListener;
    private final HorizontalClipsPresenter episodesList;
    private PodcastControllerDelegate delegate;
    /**
     * Field initialisers run after super() but before the rest of the constructor body, so this
     * listener, holding the not yet finished view, exists when the constructor registers it.
     */
    private ScrollListener scrollListener = new HorizontalPresenterListener(this);

    public HorizontalScrollingMorePodcastsEpisodesView(final Context context) {
        this(context, null);
    }

    public HorizontalScrollingMorePodcastsEpisodesView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain here with null attributes and a zero default style, so every
     * path inflates the layout and builds the presenter.
     */
    public HorizontalScrollingMorePodcastsEpisodesView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Inflation must come before the findViewById calls below, which search the children it
        // adds.
        LayoutInflater.from(context).inflate(R.layout.m_programme_list_more_podcasts_episodes_view, this, true);

        showAllButton = (TextView) findViewById(R.id.show_all_button);
        showAllButton.setText(R.string.show_all_button);
        showAllButton.setOnClickListener(new HorizontalShowAllClickListener(this));

        final FrameLayout listContainer = (FrameLayout) findViewById(R.id.more_episodes_list_container);
        // The podcast item width resource id goes to the presenter rather than a resolved pixel
        // value.
        episodesList = new HorizontalClipsPresenter(context, R.dimen.hscrolling_podcast_item_width);
        episodesList.attachTo(listContainer);

        // The presenter is initialised only after it is attached to the container, and the scroll
        // listener is added last.
        episodesList.init();
        episodesList.addScrollListener(scrollListener);
    }

    /**
     * Casts to PodcastAllEpisodesItemView, so a view of any other type throws a ClassCastException
     * before the delegate is reached.
     */
    private void notifyItemSelectedView(final int index, final View view) {
        final PodcastAllEpisodesItemView podcastView = (PodcastAllEpisodesItemView) view;
        notifyItemSelected(index, podcastView);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void setOnSelectedListener(final PodcastSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    @Override
    public void setVisibleCount(final int count) {
        // The count is capped at the resource limit. For example, with a limit of 10, a count of
        // 25 becomes 10 while a count of 3 stays 3.
        episodesList.setVisibleCount(Math.min(count, getMaxSize()));
    }

    @Override
    public void setItemControllerDelegate(PodcastControllerDelegate delegate) {
        this.delegate = delegate;
    }

    public int getMaxSize(){
        // Read from an integer resource on every call, so the limit can vary with resource
        // qualifiers.
        return getResources().getInteger(R.integer.max_more_episodes_clips_to_show);
    }

    @Override
    public void updateProgress(PlayableId clipId, Progress progress) {
        episodesList.updateProgress(clipId, progress);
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

    /**
     * With no delegate set, the selection is silently ignored.
     */
    private void notifyItemSelected(final int index, final PodcastAllEpisodesItemView clipView) {
        if(delegate != null){
            delegate.onItemSelected(clipView, index);
        }
    }

    /**
     * Inflating with attachToRoot set to false gives the view layout params for the parent without
     * adding it. The presenter then receives both the parent and the view before the view is
     * returned.
     */
    private View createItemView(final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final View view = inflater.inflate(R.layout.programme_list_podcast_episode_item_view, parent, false);
        episodesList.addItemView(parent, view);
        return view;
    }


}
