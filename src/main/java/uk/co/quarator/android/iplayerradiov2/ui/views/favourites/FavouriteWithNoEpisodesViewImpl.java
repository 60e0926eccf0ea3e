/*
 * Screen container for a favourite with no episodes, switching between a loading spinner, the
 * detail card and a failed-to-load view. showLoading shows only the spinner. showDetailView and
 * showFailedToLoad cross-fade from the spinner, so they are meant to follow showLoading. In
 * landscape the detail card and its player are sized from LayoutSizeProvider when the view is
 * built, and the share button is always hidden.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.favourites;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.favourites.FavouriteWithNoEpisodesDetailView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.favourites.FavouriteWithNoEpisodesView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.LayoutSizeProvider;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.LayoutSizes;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class FavouriteWithNoEpisodesViewImpl extends RelativeLayout implements FavouriteWithNoEpisodesView {

    private final TextView noEpisodesView;
    /**
     * Held as the concrete type so setPlayerSize, which is not on the interface, can be called.
     */
    private final FavouriteWithNoEpisodesDetailViewImpl detailView;
    private final ProgressBar loadingSpinner;
    private final FailedToLoadViewImpl failedToLoadView;

    public FavouriteWithNoEpisodesViewImpl(Context context) {
        this(context, null);
    }

    public FavouriteWithNoEpisodesViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavouriteWithNoEpisodesViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.m_favourite_with_no_episode_view, this, true);
        detailView = (FavouriteWithNoEpisodesDetailViewImpl)findViewById(R.id.detail_view);

        // Orientation is checked once at construction, so the sizing applies only if the view is
        // built in landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LayoutSizes sizes = LayoutSizeProvider.getLayoutSizes(context);
            detailView.setLayoutParams(new FrameLayout.LayoutParams(sizes.width, sizes.height));
            // The player gets its own width but the same height as the detail card.
            detailView.setPlayerSize(sizes.playerWidth, sizes.height);
        }

        failedToLoadView = (FailedToLoadViewImpl) findViewById(R.id.failed_to_load_view);
        loadingSpinner = (ProgressBar)findViewById(R.id.episode_view_loading_spinner);
        noEpisodesView = (TextView)findViewById(R.id.no_episodes_available_view);

        hideShareButton();
    }

    private void hideShareButton() {
        // INVISIBLE rather than GONE, so the button's space stays in the layout.
        findViewById(R.id.share_button).setVisibility(View.INVISIBLE);
    }

    @Override
    public void showLoading() {
        loadingSpinner.setVisibility(View.VISIBLE);
        detailView.setVisibility(View.GONE);
        failedToLoadView.setVisibility(View.GONE);
        // The no-episodes view is only ever hidden in this class.
        noEpisodesView.setVisibility(View.GONE);
    }

    @Override
    public void showDetailView() {
        ViewUtils.crossFade(loadingSpinner, detailView);
    }

    @Override
    public void showFailedToLoad() {
        ViewUtils.crossFade(loadingSpinner, failedToLoadView);
    }

    @Override
    public FavouriteWithNoEpisodesDetailView getDetailView() {
        return detailView;
    }

    /**
     * Forwarded to the failed-to-load view; a retry there reaches the listener.
     */
    @Override
    public void setOnRetryClickerListener(FailedToLoadView.RetryListener listener) {
        failedToLoadView.setRetryClickListener(listener);
    }
}
