/*
 * Shows highlighted podcasts in a grid RecyclerView and switches between four states: loading, no
 * content, failed to load, and the podcast grid. showLoading hides the grid and the error panel
 * with GONE and shows the spinner. Each of the other three states cross-fades from the spinner to
 * its own view. The will-appear listener is stored on its own and handed to each new adapter in
 * showPodcasts, so it must be set before showPodcasts to reach that adapter.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.podcasts;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.Podcast;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.highlights.PodcastHighlightsView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.ItemEventListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.podcasts.PodcastHighlightItemView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.LayoutOrientation;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class PodcastHighlightsViewImpl extends RelativeLayout implements PodcastHighlightsView {
    private final RecyclerView podcastsListView;
    private final View loadingSpinner;
    private final FailedToLoadViewImpl failedToLoadView;
    private final View noContentView;
    private PodcastHighlightsAdapter adapter;
    private ItemEventListener<PodcastHighlightItemView> listItemWillAppearListener;

    public PodcastHighlightsViewImpl(Context context) {
        this(context, null, 0);
    }

    public PodcastHighlightsViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PodcastHighlightsViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.m_podcast_highlights_view, this, true);
        this.failedToLoadView = (FailedToLoadViewImpl) findViewById(R.id.failed_to_load_view);
        this.podcastsListView = (RecyclerView) findViewById(R.id.podcasts_list_view);
        this.loadingSpinner = findViewById(R.id.loading_spinner);
        this.noContentView = findViewById(R.id.no_content_view);

        int orientation = LayoutOrientation.fromAttributes(context, attrs);
        // The span, the number of cells across the grid's cross axis, comes from an integer
        // resource, so it can differ between resource configurations.
        int span = getResources().getInteger(R.integer.all_tracks_grid_span);

        podcastsListView.setLayoutManager(new GridLayoutManager(context, span, orientation, false));
        // setHasFixedSize(true) tells RecyclerView that adapter content changes do not change its
        // own size, so it can skip re-measuring itself.
        podcastsListView.setHasFixedSize(true);
        podcastsListView.setWillNotDraw(false);
    }

    @Override
    public void showLoading() {
        podcastsListView.setVisibility(View.GONE);
        failedToLoadView.setVisibility(View.GONE);
        loadingSpinner.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNoContent() {
        ViewUtils.crossFade(loadingSpinner, noContentView);
    }

    @Override
    public void showFailedToLoad(FailedToLoadView.RetryListener retryClickListener) {
        ViewUtils.crossFade(loadingSpinner, failedToLoadView);
        // The retry listener is set after the cross-fade starts and is replaced on every call.
        failedToLoadView.setRetryClickListener(retryClickListener);
    }

    @Override
    public void showPodcasts(List<Podcast> podcastsList) {
        ViewUtils.crossFade(loadingSpinner, podcastsListView);
        // Only the size of the list reaches the adapter; the Podcast objects themselves are not
        // passed on here. An empty list gives zero items, and a null list throws
        // NullPointerException at size().
        adapter = new PodcastHighlightsAdapter(podcastsList.size());
        // Passes whatever listener is stored now. A later setListItemViewWillAppearListener call
        // does not reach this adapter.
        adapter.setItemViewWillAppearListener(listItemWillAppearListener);
        podcastsListView.setAdapter(adapter);
    }

    @Override
    public void setListItemViewWillAppearListener(ItemEventListener<PodcastHighlightItemView> listItemWillAppearListener) {
        this.listItemWillAppearListener = listItemWillAppearListener;
    }

    @Override
    public FailedToLoadView getFailedToLoadView() {
        return failedToLoadView;
    }
}
