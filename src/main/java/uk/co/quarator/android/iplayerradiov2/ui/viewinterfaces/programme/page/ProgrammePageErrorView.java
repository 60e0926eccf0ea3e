/*
 * Extends the programme page views with an error state. It exposes the failed-to-load view, shows
 * or hides the programme error, and takes a retry listener. It is also an EventTarget.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.programme.page;

import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.listeners.EventTarget;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadViewImpl;

public interface ProgrammePageErrorView extends ProgrammePageViews, EventTarget {

    FailedToLoadViewImpl getFailedToLoadView();

    void showProgrammeError();

    void hideProgrammeError();

    void setOnRetryClickerListener(FailedToLoadView.RetryListener retryListener);

}
