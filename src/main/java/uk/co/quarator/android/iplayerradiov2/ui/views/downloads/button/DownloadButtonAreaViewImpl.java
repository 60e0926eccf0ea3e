/*
 * Download button plus status text, driven through DownloadView. Each show method records a
 * ButtonState and, unless a delete confirmation is pending, calls updateState. updateState picks
 * the click action for that state and maps it to an image state and a text state. Tapping a
 * downloaded item first switches to a delete confirmation that lasts five seconds: a second tap in
 * that time calls the delete callback, and otherwise the timeout restores the recorded state. The
 * deleting flag, the handler and the clicked flag link these steps with the attach and detach
 * callbacks.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.downloads.button;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.accessibility.AccessibilityHelper;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.download.DownloadView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.TapListener;

public final class DownloadButtonAreaViewImpl extends RelativeLayout implements DownloadView {

    /**
     * Download and delete callbacks are null-checked before use, but the go-to-downloads callback
     * is not. It must therefore be set before a tap in any state other than DOWNLOAD or
     * DOWNLOADED.
     */
    private TapListener downloadCallback;
    private TapListener deleteCallback;
    private TapListener goToDownloadsCallback;
    /**
     * False until a state has been applied since construction or the last attach; applyState
     * animates only when it is true.
     */
    private boolean clicked = false;

    private final DownloadStatusPresenter textStatusPresenter;
    private final DownloadImageView imageButton;
    private final Handler handler;
    /**
     * True while the delete confirmation is shown. While it is set, show methods only record the
     * new state and do not redraw, so the confirmation stays on screen.
     */
    private boolean deleting = false;

    /**
     * Starts as UNSET, which maps to the UNSET image and text and to a tap that opens the
     * downloads page.
     */
    private ButtonState state = ButtonState.UNSET;

    private enum ButtonState {
        UNSET, DOWNLOAD, DOWNLOADING, ERROR, STORAGE_FULL, DOWNLOADED, PAUSED, ENQUEUED
    }

    private static final String TAG = "DownloadButtonAreaViewImpl";

    /**
     * Posted five seconds after startDelete; ending delete mode brings back the look and click
     * action of the recorded state.
     */
    private final Runnable deleteTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            cancelDelete();
        }
    };

    private final OnClickListener deleteStartListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            startDelete();
        }
    };

    private final OnClickListener downloadClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (downloadCallback != null) {
                downloadCallback.onTap();
            }
            // Redraws right after the callback using the current state; the state itself changes
            // only when a show method is called.
            updateState();
        }
    };

    private OnClickListener goToDownloadsListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            goToDownloadsCallback.onTap();
        }
    };

    public DownloadButtonAreaViewImpl(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public DownloadButtonAreaViewImpl(Context context, AttributeSet attributeSet, int defStyleAttributes) {
        super(context, attributeSet, defStyleAttributes);
        LayoutInflater.from(context).inflate(R.layout.m_download_button_area, this, true);
        AppCompatImageView imageView = (AppCompatImageView) findViewById(R.id.download_image_view);
        TextView progressTextView = (TextView) findViewById(R.id.download_progress_text);
        imageButton = new DownloadImageView(context, imageView, progressTextView);
        DownloadTextStatusViewImpl textStatusView = (DownloadTextStatusViewImpl) findViewById(R.id.download_text_status);
        textStatusPresenter = new DownloadStatusPresenter(context, textStatusView);
        // The no-argument Handler is tied to the creating thread's looper, so the delete timeout
        // runs on that thread.
        handler = new Handler();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending timeout so it cannot fire while detached; deleting stays true, so
        // attaching again starts the countdown over.
        handler.removeCallbacks(deleteTimeoutRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reset so that the first state applied after reattaching appears without animation.
        clicked = false;
        if (deleting) {
            // A full new five seconds, not whatever was left before detaching.
            handler.postDelayed(deleteTimeoutRunnable, 5000);
        }
    }

    @Override
    public void showButtonArea() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hideButtonArea() {
        setVisibility(GONE);
    }

    @Override
    public void setDownloadSize(long byteSize) {
        textStatusPresenter.setFileSize(byteSize);
        // Calls updateState directly, unlike the show methods, so it redraws even while a delete
        // confirmation is pending.
        updateState();
    }

    @Override
    public void showDownloading() {
        state = ButtonState.DOWNLOADING;
        imageButton.setProgress(0);
        refreshIfIdle();
        announce(getResources().getString(R.string.download_button_text_downloading));
    }

    private void refreshIfIdle() {
        if (!deleting) {
            updateState();
        }
    }

    @Override
    public void setDownloadProgress(float progress) {
        imageButton.setProgress(progress);
        state = ButtonState.DOWNLOADING;
        refreshIfIdle();
    }

    @Override
    public void showFailed() {
        state = ButtonState.ERROR;
        refreshIfIdle();
        announce(getResources().getString(R.string.download_button_text_error));
    }

    @Override
    public void showStorageFull() {
        state = ButtonState.STORAGE_FULL;
        refreshIfIdle();
        announce(getResources().getString(R.string.download_button_text_full_storage));
    }

    @Override
    public void showDownloaded() {
        imageButton.setProgress(1.0f);
        // Sets a delete-start click at once; refreshIfIdle then replaces it with
        // deleteStartListener unless a delete is pending.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startDelete();
            }
        });
        state = ButtonState.DOWNLOADED;
        refreshIfIdle();
        announce(getResources().getString(R.string.download_button_text_downloaded));
    }

    @Override
    public void showDownloadable() {
        state = ButtonState.DOWNLOAD;
        refreshIfIdle();
    }

    @Override
    public void setDeleteDownloadClickedListener(TapListener deleteCallback) {
        this.deleteCallback = deleteCallback;
    }

    @Override
    public void setDownloadClickedListener(TapListener downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    @Override
    public void setGoToDownloadsPageClickedListener(TapListener callback) {
        this.goToDownloadsCallback = callback;
    }

    @Override
    public void showPaused(float progress) {
        state = ButtonState.PAUSED;
        refreshIfIdle();
        // Paused progress arrives as a percentage while setProgress takes a fraction, so 40
        // becomes 0.4.
        imageButton.setProgress(progress / 100);
        announce(getResources().getString(R.string.download_button_text_queued));
    }

    @Override
    public void showQueued() {
        state = ButtonState.ENQUEUED;
        refreshIfIdle();
        imageButton.setProgress(0.0f);
    }

    private void applyState(DownloadImageView.ButtonState imageButtonState, DownloadStatusPresenter.TextState textState) {
        // The first state applied after attaching is shown without animation.
        boolean animate = clicked;
        clicked = true;
        textStatusPresenter.setState(textState, animate);
        imageButton.setState(imageButtonState, animate);
    }

    private void startDelete() {
        deleting = true;
        // Applies the delete look directly, not through updateState, so the recorded state is left
        // as it was for the restore.
        applyState(DownloadImageView.ButtonState.DELETE_DOWNLOAD, DownloadStatusPresenter.TextState.DELETE);
        // This listener is for the confirming tap only; cancelDelete below puts back the listener
        // that matches the state.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteCallback != null) {
                    deleteCallback.onTap();
                }
                cancelDelete();
                announce(getResources().getString(R.string.download_button_text_download_deleted));
                // The delete is already handled and cancelDelete has restored the look, so the
                // pending timeout is no longer needed.
                handler.removeCallbacks(deleteTimeoutRunnable);
            }
        });
        // Removing before posting keeps a single pending timeout, so repeated taps restart the
        // five seconds instead of stacking timeouts.
        handler.removeCallbacks(deleteTimeoutRunnable);
        handler.postDelayed(deleteTimeoutRunnable, 5000);
        announce(getResources().getString(R.string.download_button_text_delete_download) + " button");
    }

    private void announce(String text) {
        AccessibilityHelper.announce(this, text);
    }

    private void cancelDelete() {
        deleting = false;
        // Redraws the recorded state, which may have changed during the confirmation because the
        // show methods kept updating it.
        updateState();
    }

    private void updateState() {
        // Only DOWNLOAD starts a download and only DOWNLOADED starts a delete; every other state,
        // UNSET included, sends a tap to the downloads page.
        if (state == ButtonState.DOWNLOAD) {
            setOnClickListener(downloadClickListener);
        } else if (state == ButtonState.DOWNLOADED) {
            setOnClickListener(deleteStartListener);
        } else {
            setOnClickListener(goToDownloadsListener);
        }
        applyState(getImageState(), getTextState());
    }

    private DownloadImageView.ButtonState getImageState() {
        // STORAGE_FULL shares the ERROR image, and PAUSED and ENQUEUED share the IN_PROGRESS
        // image; the text mapping below keeps them apart.
        switch (state) {
            case UNSET:
                return DownloadImageView.ButtonState.UNSET;
            case DOWNLOAD:
                return DownloadImageView.ButtonState.DOWNLOAD;
            case DOWNLOADING:
                return DownloadImageView.ButtonState.IN_PROGRESS;
            case ERROR:
                return DownloadImageView.ButtonState.ERROR;
            case STORAGE_FULL:
                return DownloadImageView.ButtonState.ERROR;
            case DOWNLOADED:
                return DownloadImageView.ButtonState.DOWNLOADED;
            case PAUSED:
                return DownloadImageView.ButtonState.IN_PROGRESS;
            case ENQUEUED:
                return DownloadImageView.ButtonState.IN_PROGRESS;
            default:
                return DownloadImageView.ButtonState.UNSET;
        }
    }

    private DownloadStatusPresenter.TextState getTextState() {
        switch (state) {
            case UNSET:
                return DownloadStatusPresenter.TextState.UNSET;
            case DOWNLOAD:
                return DownloadStatusPresenter.TextState.DOWNLOAD;
            case DOWNLOADING:
                return DownloadStatusPresenter.TextState.DOWNLOADING;
            case ERROR:
                return DownloadStatusPresenter.TextState.ERROR;
            case STORAGE_FULL:
                return DownloadStatusPresenter.TextState.FULL_STORAGE;
            case DOWNLOADED:
                return DownloadStatusPresenter.TextState.DOWNLOADED;
            case PAUSED:
                return DownloadStatusPresenter.TextState.PAUSED;
            case ENQUEUED:
                return DownloadStatusPresenter.TextState.QUEUED;
            default:
                return DownloadStatusPresenter.TextState.UNSET;
        }
    }
}
