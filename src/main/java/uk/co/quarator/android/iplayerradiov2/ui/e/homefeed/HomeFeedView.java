package uk.co.quarator.android.iplayerradiov2.ui.e.homefeed;

import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.module.ModuleView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.herocell.SynopsisView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadViewImpl;

/**
 * Interface to represent the view that displays the content of the Home feed
 */
public interface HomeFeedView {

    /**
     * Loading and error are separate states, each entered by its own call.
     */
    void showLoading();

    void showError();

    void hideLoading();

    /**
     * The listener is called when the user asks to retry after showError.
     */
    void setOnRetryClickerListener(FailedToLoadView.RetryListener listener);

    FailedToLoadViewImpl getFailedToLoadView();

    SynopsisView getHeroCellView();

    ModuleView getPodcastsModuleView();

    /**
     * Updates the progress shown for the item with this id.
     */
    void updateProgress(PlayableId id, Progress progress);
}
