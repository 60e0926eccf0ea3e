/*
 * Inflates the load-failure layout into this RelativeLayout and connects its retry and
 * go-to-downloads buttons to listeners set later. The retry handler is attached once, in the
 * constructor, and reads the listener field on every click, so that listener can be set or
 * replaced at any time. Go-to-downloads gets a new click handler on each setter call. show only
 * makes the go-to-downloads button visible.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.error;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;

public final class FailedToLoadViewImpl extends RelativeLayout implements FailedToLoadView {

    private RetryListener retryListener;
    private View goToDownloadsButton;

    public FailedToLoadViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FailedToLoadViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.failed_to_load_view, this, true);

        View retryButton = findViewById(R.id.retry);
        goToDownloadsButton = findViewById(R.id.go_to_downloads);
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry clicks made before a listener is set are ignored.
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            }
        });
    }

    @Override
    public void setRetryClickListener(RetryListener listener) {
        retryListener = listener;
    }

    @Override
    public void setGoToDownloadsClickListener(final GoToDownloadsListener listener) {
        // The given listener is captured in a new handler, and a later call replaces that handler.
        goToDownloadsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onGoToDownloads();
            }
        });
    }

    @Override
    public void show() {
        goToDownloadsButton.setVisibility(VISIBLE);
    }

    public interface FailedToLoadListener {
        void onRetry();
        void onGoToDownloads();
    }
}
