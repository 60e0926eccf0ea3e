/*
 * Inflates the podcast episode screen into this RelativeLayout and hands its hero synopsis view,
 * module list and failed-to-load panel to the caller through the HomeFeedView getters. The
 * constructor adds a scroll listener on the content scroll view that shifts the hero image
 * container as the content scrolls, giving a parallax effect. Loading and error states both use
 * the one progress spinner. showLoading fades it in, hideLoading removes it at once, and showError
 * passes it with the error panel to ViewUtils.crossFade.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.podcasts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.ui.e.homefeed.HomeFeedView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.module.ModuleView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.herocell.SynopsisView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView.RetryListener;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ObservableScrollView;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class PodcastEpisodeViewImpl extends RelativeLayout implements HomeFeedView {

    private final ModuleView podcastsModuleView;
    private final SynopsisView heroCellView;
    private final ProgressBar progressSpinner;
    private final FailedToLoadViewImpl failedToLoadView;

    public PodcastEpisodeViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PodcastEpisodeViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Passing true attaches the inflated content to this view, so every findViewById call
        // below searches those children; the lookups must come after this line or they would
        // return null.
        LayoutInflater.from(context).inflate(R.layout.m_podcast_episode_view, this, true);

        final View parallaxImageContainer = findViewById(R.id.hero_cell_parallax_image_container);

        // Parallax effect: the hero image follows the scroll at three quarters of its offset
        ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.podcast_episode_content_scroll_view);
        scrollView.addScrollListener(new ObservableScrollView.OnScrollListener() {
            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                // A negative offset is clamped to zero, so the image is never pulled above its
                // resting place. For t = 200 the container moves down 150 pixels, which makes the
                // image scroll more slowly than the content.
                int y = Math.max(t, 0);
                parallaxImageContainer.setTranslationY(y * 0.75f);
            }
        });

        heroCellView = (SynopsisView) findViewById(R.id.podcast_hero_cell_view);

        failedToLoadView = (FailedToLoadViewImpl) findViewById(R.id.failed_to_load_view);

        progressSpinner = (ProgressBar) findViewById(R.id.progress_spinner);
        podcastsModuleView = (ModuleView) findViewById(R.id.podcast_module_list_view);
        setupViews();
    }

    @Override
    public void setOnRetryClickerListener(RetryListener retryListener) {
        failedToLoadView.setRetryClickListener(retryListener);
    }

    @Override
    public void showError() {
        // The spinner is passed first and the failed-to-load panel second.
        ViewUtils.crossFade(progressSpinner, failedToLoadView);
    }

    @Override
    public FailedToLoadViewImpl getFailedToLoadView() {
        return failedToLoadView;
    }

    @Override
    public ModuleView getPodcastsModuleView() {
        return podcastsModuleView;
    }

    @Override
    public SynopsisView getHeroCellView() {
        return heroCellView;
    }

    @Override
    public void showLoading() {
        // Visibility is only changed when needed. Alpha is reset to 0 on every call, so each
        // showLoading starts a new fade up to fully opaque, even if an earlier fade had not
        // finished.
        if (progressSpinner.getVisibility() != VISIBLE) {
            progressSpinner.setVisibility(VISIBLE);
        }
        progressSpinner.setAlpha(0);
        progressSpinner.animate().alpha(1);
    }

    @Override
    public void updateProgress(PlayableId Id, Progress progress) {
        //ignore
    }

    @Override
    public void hideLoading() {
        // The spinner is hidden at once with no fade, and GONE also gives up its layout space.
        progressSpinner.setVisibility(GONE);
    }

    private void setupViews() {
    }
}
