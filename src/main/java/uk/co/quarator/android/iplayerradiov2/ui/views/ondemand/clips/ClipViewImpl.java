/*
 * Wraps the clips content with a failed-to-load panel and switches between them. showContent shows
 * the content and its spinner and hides the error. showFailedToLoad stops the spinner and fades
 * the error in, and hideFailedToLoad hides both. Retry taps go through a RetryClickHandler that
 * receives this view and the caller's listener.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.ondemand.clips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.ondemand.clips.ClipView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.ondemand.clips.ClipsContentView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class ClipViewImpl extends RelativeLayout implements ClipView {

    private ClipsContentView clipsContentView;
    FailedToLoadViewImpl failedToLoadView;

    public ClipViewImpl(Context context) {
        this(context, null);
    }

    public ClipViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.clip_view, this, true);
        clipsContentView = (ClipsContentView) findViewById(R.id.clips_content_view);
        failedToLoadView = (FailedToLoadViewImpl) findViewById(R.id.failed_to_load_view);
    }

    @Override
    public ClipsContentView getClipsContentView() {
        return clipsContentView;
    }

    @Override
    public void setOnRetryClickerListener(FailedToLoadView.RetryListener retryClickListener) {
        // The caller's listener is not registered directly; each call wraps it in a new
        // RetryClickHandler built with this view.
        failedToLoadView.setRetryClickListener(new RetryClickHandler(this, retryClickListener));
    }

    @Override
    public void showFailedToLoad() {
        // The spinner fades out before the error panel appears, so the two are not shown together.
        clipsContentView.hideSpinner();
        failedToLoadView.setVisibility(View.VISIBLE);
        ViewUtils.fadeIn(failedToLoadView);
    }

    @Override
    public void showContent() {
        ((View) clipsContentView).setVisibility(View.VISIBLE);
        failedToLoadView.setVisibility(View.GONE);
        clipsContentView.showSpinner();
    }

    @Override
    public FailedToLoadView getFailedToLoadView() {
        return failedToLoadView;
    }

    @Override
    public void hideFailedToLoad() {
        // Content visibility is left unchanged here; only showContent makes the content visible.
        failedToLoadView.setVisibility(View.GONE);
        clipsContentView.hideSpinner();
    }
}
