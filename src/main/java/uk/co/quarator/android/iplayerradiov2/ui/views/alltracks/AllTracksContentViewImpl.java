/*
 * Wraps the all-tracks list, a loading spinner and a failed-to-load view, and switches which of
 * them is visible. showLoading sets all three visibilities directly, while showContent and
 * showFailedToLoad each cross-fade from the spinner to one target. Because those two calls pass
 * only the spinner and one panel, showLoading is the only method here that hides both panels, so
 * moving between content and failure goes through it.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.alltracks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class AllTracksContentViewImpl extends RelativeLayout implements AllTracksContentView {

    private final AllTracksListView tracksListView;
    private final FailedToLoadViewImpl failedToLoadView;
    private final View loadingSpinner;

    public AllTracksContentViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllTracksContentViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with attachToRoot true puts the container layout's views under this view, so
        // the lookups below must follow this call.
        LayoutInflater.from(context).inflate(R.layout.all_tracks_on_demand_container, this, true);

        tracksListView = (AllTracksListView) findViewById(R.id.all_tracks_on_demand_view);
        // Stored as the concrete class because getFailedToLoadView returns that type.
        failedToLoadView = (FailedToLoadViewImpl) findViewById(R.id.failed_to_load_view);
        loadingSpinner = findViewById(R.id.loading_spinner);
    }

    @Override
    public AllTracksListView getAllTracksListView() {
        return tracksListView;
    }

    @Override
    public void setOnRetryClickerListener(FailedToLoadView.RetryListener retryListener) {
        failedToLoadView.setRetryClickListener(retryListener);
    }

    @Override
    public void showContent() {
        ViewUtils.crossFade(loadingSpinner, tracksListView);
    }

    @Override
    public void showLoading() {
        // Shows the spinner at once without any fade, while both other panels are removed from
        // layout.
        loadingSpinner.setVisibility(VISIBLE);
        tracksListView.setVisibility(GONE);
        failedToLoadView.setVisibility(GONE);
    }

    @Override
    public void showFailedToLoad() {
        ViewUtils.crossFade(loadingSpinner, failedToLoadView);
    }

    @Override
    public FailedToLoadViewImpl getFailedToLoadView() {
        return failedToLoadView;
    }

}
