/*
 * Lists every episode of a podcast in a RecyclerView below a header row, with a loading spinner
 * and a failed-to-load panel as other states. setEpisodesCount builds a fresh HeaderListAdapter
 * with binders for the header and the items. Until it runs, setTitle only stores the title and
 * updateProgress returns at once. The title and the item controller delegate sit in
 * package-private fields, and the binders are constructed with this view. Playback progress is
 * handed to each attached item row whose controller is an EpisodeItemController.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.podcasts;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.ui.helpers.ListPaddingHelper;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.podcasts.EpisodeItemController;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.podcasts.EpisodeItemControllerDelegate;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.podcasts.PodcastAllEpisodesView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.HeaderListAdapter;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.LayoutOrientation;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ListItemType;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ListViewHolder;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class PodcastAllEpisodesViewImpl extends RelativeLayout implements PodcastAllEpisodesView {
    private final RecyclerView episodesListView;
    private final ProgressBar loadingSpinner;
    private final FailedToLoadViewImpl failedToLoadView;
    private HeaderListAdapter adapter;
    String title;
    EpisodeItemControllerDelegate itemControllerDelegate;

    public PodcastAllEpisodesViewImpl(Context context) {
        this(context, null, 0);
    }

    public PodcastAllEpisodesViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PodcastAllEpisodesViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.m_podcast_all_episodes_view, this, true);
        this.episodesListView = (RecyclerView) findViewById(R.id.podcast_episodes_list_view);
        this.loadingSpinner = (ProgressBar) findViewById(R.id.loading_spinner);
        this.failedToLoadView = (FailedToLoadViewImpl) findViewById(R.id.failed_to_load_view);
        // setWillNotDraw(false) clears the flag that lets a ViewGroup skip its own onDraw, so the
        // RecyclerView's own drawing runs.
        episodesListView.setWillNotDraw(false);

        // The orientation comes from the XML attributes via LayoutOrientation. reverseLayout is
        // false, so items run from start to end.
        int orientation = LayoutOrientation.fromAttributes(context, attrs);
        episodesListView.setLayoutManager(new LinearLayoutManager(context, orientation, false));
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
        if (adapter != null) {
            // Only the header is refreshed. Without an adapter, the title is just stored in the
            // field.
            adapter.refreshHeader();
        }
    }

    @Override
    public void setEpisodesCount(int episodesCount) {
        // Each call replaces the adapter with a new one, and the episode count is given both to
        // the item binder and, on the next line, to the adapter's item count.
        adapter = new HeaderListAdapter(true, new AllEpisodesHeaderBinder(this), new AllEpisodesItemBinder(this, episodesCount));
        adapter.setItemCount(episodesCount);
        episodesListView.setAdapter(adapter);
    }

    @Override
    public void showLoading() {
        // The list and the error panel are hidden with INVISIBLE, which keeps their layout space,
        // while the spinner shows.
        failedToLoadView.setVisibility(View.INVISIBLE);
        episodesListView.setVisibility(View.INVISIBLE);
        loadingSpinner.setVisibility(View.VISIBLE);
    }

    @Override
    public void showContent() {
        // The list fades in while the spinner and the error panel are hidden immediately.
        ViewUtils.fadeIn(episodesListView);
        failedToLoadView.setVisibility(View.INVISIBLE);
        loadingSpinner.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showFailedToLoad() {
        failedToLoadView.setVisibility(View.VISIBLE);
        episodesListView.setVisibility(View.INVISIBLE);
        loadingSpinner.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setRetryClickListener(FailedToLoadView.RetryListener listener) {
        failedToLoadView.setRetryClickListener(listener);
    }

    @Override
    public void setItemControllerDelegate(EpisodeItemControllerDelegate delegate) {
        itemControllerDelegate = delegate;
    }

    @Override
    public FailedToLoadView getFailedToLoadView() {
        return failedToLoadView;
    }

    @Override
    public void updateProgress(PlayableId playableId, Progress progress) {
        // Without an adapter there are no rows, so progress that arrives before setEpisodesCount
        // is dropped.
        if (adapter == null) { return; }
        // Loops over every adapter position, the header included. findViewHolderForAdapterPosition
        // returns null for positions with no view holder currently laid out, so only visible or
        // attached rows receive progress.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ListViewHolder viewHolder = (ListViewHolder) episodesListView.findViewHolderForAdapterPosition(i);
            // The ITEM type check skips the header holder.
            if (viewHolder !=null && viewHolder.getType() == ListItemType.ITEM){
                if (viewHolder.getView() != null) {
                    // Item holders are expected to wrap PodcastAllEpisodesItemViewImpl. The cast
                    // throws a ClassCastException if an item binder supplies another view type.
                    PodcastAllEpisodesItemViewImpl item = (PodcastAllEpisodesItemViewImpl) viewHolder.getView();
                    Object controller = item.getController();
                    if (controller instanceof EpisodeItemController) {
                        ((EpisodeItemController) controller).updateProgress(playableId, progress);
                    }
                }
            }
        }
    }

    public void setListViewTopPadding(final int paddingTop) {
        // The padding goes to the RecyclerView through ListPaddingHelper, not to this layout.
        ListPaddingHelper.applyTopPadding(paddingTop, episodesListView);
    }
}
