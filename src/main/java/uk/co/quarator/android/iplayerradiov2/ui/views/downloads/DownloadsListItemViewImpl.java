/*
 * A list row for one download, with title, subtitle, programme image or placeholder, a status
 * line, file-size text, an image overlay with a progress circle, an error area and a listened-to
 * indicator. Child views are looked up only in onFinishInflate, so the setters need the view to be
 * inflated from XML first. A controller calls the show and set methods to move the row between
 * progress, queued, failed, expired and error states. Each of these methods changes only the views
 * it names. Extra drawing is delegated to a TrackListCellHelper, which is fed from dispatchDraw,
 * onSizeChanged and drawableStateChanged.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.downloads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.downloads.DeleteDownloadClickListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.downloads.DownloadsListItemView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.downloads.OnItemSelectedListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.downloads.RetryDownloadListener;
import uk.co.quarator.android.iplayerradiov2.ui.e.progress.PlaybackProgressView;
import uk.co.quarator.android.iplayerradiov2.ui.views.downloads.button.DownloadProgressCircle;
import uk.co.quarator.android.iplayerradiov2.ui.views.tracklist.TrackListCellHelper;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class DownloadsListItemViewImpl extends RelativeLayout implements DownloadsListItemView {

    private TextView titleView;
    private TextView subtitleView;

    private TextView statusTextView;

    private ImageView programmeImageView;
    /**
     * Shown in place of the programme image when no bitmap is available.
     */
    View imagePlaceholder;
    private View imageOverlay;
    private TextView imageOverlayText;
    private DownloadProgressCircle progressCircle;
    private TextView fileSizeProgressView;

    private View errorContainer;

    private TrackListCellHelper trackListDrawer;
    private PlaybackProgressView listenedToIndicator;

    /**
     * An opaque object that this view stores and returns but never uses itself.
     */
    private Object controller;
    /**
     * These listeners are package-visible and may be set at any time after inflation. The click
     * listeners built in onFinishInflate receive this view rather than the listeners themselves.
     */
    DeleteDownloadClickListener deleteDownloadListener;
    RetryDownloadListener retryDownloadListener;

    public DownloadsListItemViewImpl(Context context) {
        this(context, null);
    }

    public DownloadsListItemViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * No children are looked up here, so every view field stays null until onFinishInflate.
     */
    public DownloadsListItemViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        listenedToIndicator = (PlaybackProgressView) findViewById(R.id.listened_to_indicator);

        titleView = ((TextView) findViewById(R.id.programme_title));
        subtitleView = ((TextView) findViewById(R.id.programme_subtitle));
        programmeImageView = ((ImageView) findViewById(R.id.image));
        // The dark background shows behind the image area until a bitmap fills it.
        programmeImageView.setBackgroundResource(R.color.off_black);
        imagePlaceholder = findViewById(R.id.download_image_placeholder);
        imageOverlay = findViewById(R.id.image_overlay);
        imageOverlayText = ((TextView) findViewById(R.id.image_overlay_text));
        statusTextView = ((TextView) findViewById(R.id.download_status_text));
        fileSizeProgressView = ((TextView) findViewById(R.id.download_file_size_progress));
        errorContainer = findViewById(R.id.download_error_container);

        View errorMessageView = findViewById(R.id.download_error_message);
        // This handler receives the row itself, so a retry listener set later through
        // setRetryDownloadListener is still reachable from it.
        errorMessageView.setOnClickListener(new DownloadErrorClickListener(this));

        View deleteDownloadButton = findViewById(R.id.delete_download_button);
        deleteDownloadButton.setOnClickListener(new DeleteButtonClickListener(this));

        progressCircle = (DownloadProgressCircle) findViewById(R.id.download_progress_cirlce);

        // Created last, after the children exist, and used by the drawing, size and state
        // overrides below.
        trackListDrawer = new TrackListCellHelper(this);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The helper draws after the children, so its output appears on top of them.
        trackListDrawer.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        trackListDrawer.onSizeChanged(w, h);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        trackListDrawer.onStateChanged();
    }

    @Override
    public void showError() {
        errorContainer.setVisibility(VISIBLE);
    }

    @Override
    public void setCompletedOfTotal(String completed, String total) {
        // The completed and total strings fill the resource's format arguments.
        String text = getResources().getString(R.string.downloads_page_item_completed_of_total, completed, total);
        fileSizeProgressView.setText(text);
    }

    @Override
    public void showProgress(long percentage) {
        // Only this method makes the progress circle visible; the other states change its alpha
        // and value but not its visibility.
        imageOverlay.setVisibility(VISIBLE);
        imageOverlayText.setText(getResources().getString(R.string.percentage, percentage));
        progressCircle.setVisibility(VISIBLE);
        progressCircle.setAlpha(1.0f);
        // A percentage from 0 to 100 becomes a fraction for the circle, so 45 becomes 0.45f. The
        // alpha is reset to full first, which undoes any dimming left by the expired, failed or
        // queued-dimmed states.
        progressCircle.setProgress(percentage * 0.01f);
    }

    @Override
    public void setTotalFileSize(String totalSizeString) {
        String text = getResources().getString(R.string.downloads_page_item_size, totalSizeString);
        fileSizeProgressView.setText(text);
    }

    @Override
    public void setNumberOfDaysLeftUntilExpiry(int daysLeft) {
        statusTextView.setText(getResources().getString(R.string.download_days_left, daysLeft));
    }

    @Override
    public void hideImageOverlay() {
        imageOverlay.setVisibility(GONE);
    }

    @Override
    public void showExpired() {
        // The overlay text and progress value are left as they were; only the circle is dimmed to
        // half alpha and the size line is replaced.
        imageOverlay.setVisibility(VISIBLE);
        fileSizeProgressView.setText(getResources().getString(R.string.download_expired));
        progressCircle.setAlpha(0.5f);
    }

    @Override
    public void showQueued() {
        imageOverlay.setVisibility(VISIBLE);
        imageOverlayText.setText(getResources().getString(R.string.download_image_text_queued));
        // Queued resets the circle to empty, whereas showQueuedDimmed below keeps the current
        // value.
        progressCircle.setProgress(0.0f);
        progressCircle.setAlpha(1.0f);
    }

    @Override
    public void showFailed() {
        imageOverlay.setVisibility(VISIBLE);
        imageOverlayText.setText(getResources().getString(R.string.download_image_text_failed));
        progressCircle.setProgress(0.0f);
        // Failed also empties the circle, but dims it to half alpha, unlike the full alpha used
        // for queued.
        progressCircle.setAlpha(0.5f);
    }

    @Override
    public void showQueuedDimmed() {
        imageOverlay.setVisibility(VISIBLE);
        imageOverlayText.setText(getResources().getString(R.string.download_image_text_queued));
        progressCircle.setAlpha(0.5f);
    }

    @Override
    public void showImageOverlay() {
        imageOverlay.setVisibility(VISIBLE);
    }

    @Override
    public void hideError() {
        errorContainer.setVisibility(GONE);
    }

    @Override
    public Object getController() {
        return controller;
    }

    @Override
    public void setController(Object controller) {
        this.controller = controller;
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
    }

    @Override
    public void setProgrammeImage(Bitmap bitmap) {
        // A null bitmap falls back to the placeholder. A real bitmap hides the placeholder as
        // INVISIBLE rather than GONE, so its layout space is kept.
        if (bitmap == null) {
            showPlaceholderImage();
        } else {
            programmeImageView.setVisibility(VISIBLE);
            setProgrammeBitmap(bitmap);
            imagePlaceholder.setVisibility(INVISIBLE);
        }
    }

    private void showPlaceholderImage() {
        programmeImageView.setVisibility(INVISIBLE);
        imagePlaceholder.setVisibility(VISIBLE);
    }

    @Override
    public void setProgrammeImageWithFade(Bitmap bitmap) {
        // Unlike setProgrammeImage, this does not change the image or placeholder visibility
        // itself; the fade and ProgrammeImageFadeListener take over from here.
        setProgrammeBitmap(bitmap);
        ViewUtils.fadeIn(programmeImageView, new ProgrammeImageFadeListener(this));
    }

    private void setProgrammeBitmap(Bitmap bitmap) {
        programmeImageView.setImageBitmap(bitmap);
    }

    @Override
    public void setDeleteDownloadClickListener(DeleteDownloadClickListener listener) {
        deleteDownloadListener = listener;
    }

    @Override
    public void setRetryDownloadListener(RetryDownloadListener retryDownloadListener) {
        this.retryDownloadListener = retryDownloadListener;
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        // Replaces any earlier click listener on the whole row with a new wrapper around the given
        // listener.
        setOnClickListener(new ItemClickListener(this, listener));
    }

    @Override
    public void setPlaybackProgress(float playbackProgress) {
        listenedToIndicator.setPlaybackProgress(playbackProgress);
    }

    /**
     * Clears only the error area, the image and the status text for reuse. The title, subtitle,
     * overlay, progress circle and file-size text keep their last values until set again.
     */
    public void resetView() {
        hideError();
        showPlaceholderImage();
        statusTextView.setText("");
    }
}
