/*
 * Extends the promo views with an error state. It exposes the failed-to-load view, shows the promo
 * error, and takes a retry listener. It is also an EventTarget.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.promo;

import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.listeners.EventTarget;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadViewImpl;

public interface PromoErrorView extends PromoViews, EventTarget {

    FailedToLoadViewImpl getFailedToLoadView();

    void showPromoError();

    void setOnRetryClickerListener(FailedToLoadView.RetryListener retryListener);

}
