/*
 * Loading screen that inflates its own layout holding a failure view and a spinner, and implements
 * ErrorView by switching between them. showError shows the failure view and removes the spinner,
 * and hideError does the reverse. Both calls also make this whole view visible, so either one
 * brings the screen back after a caller has hidden it.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.ErrorView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadViewImpl;

public final class GetConfigLoadingScreenViewImpl extends RelativeLayout implements ErrorView {

    private FailedToLoadViewImpl failedToLoadView;
    private View loadingSpinner;

    public GetConfigLoadingScreenViewImpl(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public GetConfigLoadingScreenViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // attachToRoot true makes the inflated views children of this layout, so the lookups below
        // search them. The cast fails if failed_to_load_view is not a FailedToLoadViewImpl.
        LayoutInflater.from(context).inflate(R.layout.get_config_loading_screen, this, true);
        failedToLoadView = (FailedToLoadViewImpl)findViewById(R.id.failed_to_load_view);
        loadingSpinner = findViewById(R.id.loading_spinner);
    }

    @Override
    public void setRetryClickListener(FailedToLoadView.RetryListener listener) {
        // Passes the listener straight to the failure view.
        failedToLoadView.setRetryClickListener(listener);
    }

    @Override
    public void showError() {
        setVisibility(VISIBLE);
        failedToLoadView.setVisibility(VISIBLE);
        // GONE rather than INVISIBLE, so the spinner takes no space in the layout.
        loadingSpinner.setVisibility(View.GONE);
    }

    @Override
    public void hideError() {
        setVisibility(VISIBLE);
        failedToLoadView.setVisibility(View.GONE);
        // hideError means the loading state, so the spinner becomes visible again.
        loadingSpinner.setVisibility(VISIBLE);
    }

}
