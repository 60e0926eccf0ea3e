/*
 * Places an episode's content view, a loading spinner and a failed-to-load view in one layout. The
 * ProgrammePageViews getters and the show and hide page calls pass straight through to the inner
 * content view found by id. Callers therefore get the same child views they would get from the
 * content view itself. Error display is handled here: showProgrammeError cross-fades from the
 * spinner to the error view, and retry taps on that view go to the listener set through
 * setOnRetryClickerListener.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.ondemand.episode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.herocell.SynopsisView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.module.ModuleView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.programme.page.ProgrammePageErrorView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.programme.page.ProgrammePageViews;
import uk.co.quarator.android.iplayerradiov2.ui.e.tracklist.TrackListView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class OnDemandEntityViewImpl extends RelativeLayout implements ProgrammePageErrorView {

    private final ProgrammePageViews contentView;
    private final FailedToLoadViewImpl failedToLoadView;
    private final ProgressBar loadingSpinner;

    public OnDemandEntityViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OnDemandEntityViewImpl(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.m_episode_view, this, true);
        // The child with this id must implement ProgrammePageViews, or the cast throws during
        // construction.
        this.contentView = (ProgrammePageViews) findViewById(R.id.episode_content_view_impl);
        this.failedToLoadView = (FailedToLoadViewImpl) findViewById(R.id.failed_to_load_view);
        this.loadingSpinner = (ProgressBar) findViewById(R.id.episode_view_loading_spinner);
    }

    @Override
    public SynopsisView getHeroCellView() {
        return contentView.getHeroCellView();
    }

    @Override
    public TrackListView getTrackListView() {
        return contentView.getTrackListView();
    }

    @Override
    public ModuleView getSeriesView() {
        return contentView.getSeriesView();
    }

    @Override
    public ModuleView getMoreEpisodesView() {
        return contentView.getMoreEpisodesView();
    }

    @Override
    public ModuleView getClipsView() {
        return contentView.getClipsView();
    }

    @Override
    public void showProgrammePage() {
        contentView.showProgrammePage();
    }

    @Override
    public void hideProgrammePage() {
        contentView.hideProgrammePage();
    }

    @Override
    public void showProgrammeError() {
        // Only the spinner and the error view take part in the fade; the content view keeps
        // whatever visibility it had.
        ViewUtils.crossFade(loadingSpinner, failedToLoadView);
    }

    @Override
    public void setOnRetryClickerListener(FailedToLoadView.RetryListener listener) {
        failedToLoadView.setRetryClickListener(listener);
    }

    @Override
    public FailedToLoadViewImpl getFailedToLoadView() {
        return failedToLoadView;
    }

    /**
     * An error shown by showProgrammeError stays on screen, because nothing here reverses the
     * cross-fade.
     */
    @Override
    public void hideProgrammeError() {
        // Intentionally empty.
    }

}
