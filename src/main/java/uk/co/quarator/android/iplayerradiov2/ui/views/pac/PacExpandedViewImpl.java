/*
 * Builds the expanded player content by inflating a layout and finding its children: the now/next
 * view, the track and artist text, the artist and station icons, a circular progress indicator
 * with its time labels, skip buttons, an add-track button and the bottom bar. Most
 * PacExpandedActions calls are forwarded to one of these children. Playback position arrives
 * through ProgressAdapter, which converts milliseconds to seconds and updates both the indicator
 * and the time labels. The flags isTrackInfoShown and isPlayQueueContextShown keep the track info
 * and the play-queue context from showing together and stop repeated fades. Click handlers call
 * changeQueueItemListener directly, so it must be set before the buttons can be tapped.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.pac;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.ui.addbutton.AddTrackButton;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.PlayerView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.follows.FollowsActions;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.PacActions;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.PacExpandedActions;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.PacExpandedView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.PacProgressView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.PacSeekListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.PacSkipListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.PacVolumeController;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.TapListener;
import uk.co.quarator.android.iplayerradiov2.ui.views.PACExpandedNowNextViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;
import uk.co.quarator.android.media.PlaybackState;

public final class PacExpandedViewImpl extends RelativeLayout implements PacExpandedActions {

    private static final String TAG = PacExpandedViewImpl.class.getSimpleName();

    /**
     * Cached max-line values so setMaxLines runs only when the value changes; they start at 0, so
     * the first update always applies.
     */
    private int trackLineCount;
    private int artistLineCount;

    /**
     * Used by setTrackImage to crop artwork to the artist icon's size.
     */
    private BitmapCircleCropper bitmapScaler;

    private PacExpandedListener pacExpandedListener;
    private TextView trackText;
    private View trackInfoContainer;
    private TextView artistText;
    private final PACExpandedNowNextViewImpl nowNextView;
    private final PacExpandedView bottomBarView;
    private final ProgressIndicatorViewImpl progressIndicator;
    /**
     * Read once from resources; when true, updateTrackLineCounts forces single-line track and
     * artist text.
     */
    private final boolean isSmallScreen;
    private boolean isTrackInfoShown;
    private final ImageView artistIcon;
    private PacActions changeQueueItemListener;
    private AddTrackButton addTrackButton;
    private View nextButton;
    private View prevButton;
    private final TextView playQueueContextLabel;
    private final View playQueueContextContainer;
    private boolean isPlayQueueContextShown;

    private ProgressAdapter progressAdapter;

    private ImageView stationIcon;
    private final View paddleButtonContainer;
    private final ProgressView progressTimeLabels;

    public PacExpandedViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PacExpandedViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.bitmapScaler = new BitmapCircleCropper();
        this.progressAdapter = new ProgressAdapter();

        inflate(context);

        nowNextView = (PACExpandedNowNextViewImpl) findViewById(R.id.pac_expanded_now_next_view);

        artistIcon = (ImageView) findViewById(R.id.artist_icon);
        trackText = (TextView) findViewById(R.id.track);
        trackInfoContainer = findViewById(R.id.track_info_container);
        artistText = (TextView) findViewById(R.id.artist);
        bottomBarView = (PacExpandedView) findViewById(R.id.bottom_bar);
        progressIndicator = (ProgressIndicatorViewImpl)findViewById(R.id.progress_indicator);
        isSmallScreen = getContext().getResources().getBoolean(R.bool.small_screen);
        // The indicator is told which mode applies before the compatibility layout params are
        // applied.
        progressIndicator.setShouldUseCompatibilityCentring(shouldUseCompatibilityCentring());
        if (shouldUseCompatibilityCentring()) {
            applyCompatibilityLayout();
        }
        // Fits the paddle buttons inside the circle's touch stroke and, in landscape,
        // matches the side containers' height to the indicator size.
        progressIndicator.setSizeChangedListener(new ProgressValueListener() {
            @Override
            public void setProgress(int progress) {
                // The stroke width is doubled for both sides of the circle; for example, an
                // indicator size of 300 px with a 12 px stroke gives the paddle container a width
                // of 276 px.
                int touchLayerStrokeWidth = 2*getResources().getDimensionPixelOffset(R.dimen.progress_circle_touch_stroke_width);
                setWidth(paddleButtonContainer, progress - touchLayerStrokeWidth);
                if (isLandscape()) {
                    setHeight(playQueueContextContainer, progress);
                    setHeight(trackInfoContainer, progress);
                }
            }

            // The params are set again rather than only changed, because setLayoutParams requests
            // a new layout.
            private void setHeight(View view, int height) {
                ViewGroup.LayoutParams p = view.getLayoutParams();
                p.height = height;
                view.setLayoutParams(p);
            }

            private void setWidth(View view, int width) {
                ViewGroup.LayoutParams p = view.getLayoutParams();
                p.width = width;
                view.setLayoutParams(p);
            }
        });

        ViewGroup addTrackButtonLayout = (ViewGroup) findViewById(R.id.add_track_button);
        // Wraps the inflated button group; getAddTrackButton returns it as FollowsActions.
        addTrackButton = new AddTrackButton(addTrackButtonLayout);

        nextButton = findViewById(R.id.next_btn);
        // Both skip handlers call changeQueueItemListener directly, so
        // setChangeQueueItemButtonListener must run before the first tap.
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeQueueItemListener.onPacPrevious();
            }
        });

        prevButton = findViewById(R.id.prev_btn);
        prevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeQueueItemListener.onPacNext();
            }
        });

        playQueueContextLabel = (TextView) findViewById(R.id.play_queue_context_label);
        playQueueContextContainer = findViewById(R.id.play_queue_context_container);

        stationIcon = (ImageView) findViewById(R.id.station_icon);
        paddleButtonContainer = findViewById(R.id.paddle_button_container);
        progressTimeLabels = (ProgressView) findViewById(R.id.progress_indicator_time_labels);
        // Scrub callbacks carry a value in seconds, which goes straight into the elapsed-time
        // label so it follows the finger.
        progressIndicator.setOnScrubListener(new PacVolumeController.PacVolumeListener() {
            @Override
            public void onVolumeChanged(int seconds) {
                progressTimeLabels.setElapsedTimeText(seconds);
            }
        });
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The line counts depend on how the text wraps at the new size, so they are recomputed on
        // every resize.
        updateTrackLineCounts();
    }

    /**
     * On screens that are not small, a track title that fits on one line gives the artist 3 lines,
     * and anything else gives it 1. Non-empty artist text limits the track to 2 lines; otherwise
     * the track gets 3. For example, a track that wraps to 2 lines with artist "X" gives artist 1
     * and track 2. Before layout, getLineCount returns 0, which also gives the artist 1 line.
     */
    private void updateTrackLineCounts() {
        if (isSmallScreen) {
            setSingleLineText();
        } else {
            if (trackText.getLineCount() == 1) {
                setArtistLineCount(3);
            } else {
                setArtistLineCount(1);
            }

            if (artistText.getText().length() > 0) {
                setTrackLineCount(2);
            } else {
                setTrackLineCount(3);
            }
        }
    }

    private void setTrackLineCount(int count) {
        if (trackLineCount != count) {
            trackText.setMaxLines(count);
            trackLineCount = count;
        }
    }

    private void setArtistLineCount(int count) {
        if (artistLineCount != count) {
            artistText.setMaxLines(count);
            artistLineCount = count;
        }
    }

    private void setSingleLineText() {
        // The checks use the cached counts, which setSingleLine does not update.
        if (artistLineCount != 1) {
            artistText.setSingleLine();
        }
        if (trackLineCount != 1) {
            trackText.setSingleLine();
        }
    }

    @Override
    public PacProgressView getProgressView() {
        return progressAdapter;
    }

    @Override
    public void setSeekListener(PacSeekListener seekListener) {
        progressIndicator.setOnSeekListener(seekListener);
    }

    @Override
    public void setSkipButtonListener(PacSkipListener skipListener) {
        progressIndicator.setSkipButtonListener(skipListener);
    }

    @Override
    public void setChangeQueueItemButtonListener(PacActions changeQueueItemListener) {
        this.changeQueueItemListener = changeQueueItemListener;
    }

    @Override
    public PacExpandedView getPacExpandedBottomBarView() {
        return bottomBarView;
    }

    @Override
    public void setProgrammeName(String deviceName) {
        nowNextView.showCasting(deviceName);
    }

    @Override
    public void showSharing() {
        nowNextView.restoreSubtitle();
    }

    @Override
    public void setOnProgrammeSelectedListener(final PacProgrammeListener listener) {
        nowNextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onProgrammeSelected();
            }
        });
    }

    @Override
    public void setActive(boolean activate) {
        progressIndicator.setActive(activate);
    }

    @Override
    public void setDefaultStationImage() {
        stationIcon.setImageResource(R.drawable.bbc_iplayer_radio);
    }

    @Override
    public void setPacExpandedListener(PacExpandedListener pacExpandedListener) {
        this.pacExpandedListener = pacExpandedListener;
    }

    @Override
    public void setSummary(String title, String subtitle) {
        nowNextView.setDetails(title, subtitle);
    }

    @Override
    public void setProgrammeType(Programme.Type type) {
        // Any type other than EPISODE or CLIP leaves the text empty, which clears the indicator's
        // expired label.
        String expiredText = "";
        switch (type) {
            case EPISODE: {
                expiredText = getResources().getString(R.string.expired_episode);
                break;
            }
            case CLIP: {
                expiredText = getResources().getString(R.string.expired_clip);
                break;
            }
        }
        progressIndicator.setExpiredText(expiredText);
    }

    @Override
    public void setBroadcastTimes(Date start, Date end) {
        nowNextView.setTimeRange(start, end);
        progressTimeLabels.setTimeRange(start, end);
    }

    @Override
    public void clear() {
        // Empties both lines and fades the track info out if it is showing.
        artistText.setText("");
        trackText.setText("");
        hideTrackInfo();
    }

    @Override
    public void setPlayQueueText(String artistText, String trackText) {
        // The container is made VISIBLE directly, and showTrackInfo then fades it in only if the
        // flag says it is hidden.
        trackInfoContainer.setVisibility(VISIBLE);
        this.artistText.setText(artistText);
        this.trackText.setText(trackText);
        showTrackInfo();
    }

    @Override
    public void showPlayQueueContext() {
        // The context is faded in once and the track info is hidden, so the two never show
        // together.
        if (!isPlayQueueContextShown) {
            ViewUtils.fadeIn(playQueueContextContainer);
            isPlayQueueContextShown = true;
            hideTrackInfo();
        }
    }

    @Override
    public void showProgrammeInfo() {
        // Reverses showPlayQueueContext, but hides the context at once with GONE rather than
        // fading it.
        if (isPlayQueueContextShown) {
            playQueueContextContainer.setVisibility(GONE);
            isPlayQueueContextShown = false;
            showTrackInfo();
        }
    }

    /**
     * The flag stops a second fade-in from restarting while the container is already shown.
     */
    private void showTrackInfo() {
        if (!isTrackInfoShown) {
            ViewUtils.fadeIn(trackInfoContainer);
            isTrackInfoShown = true;
        }
    }

    private void hideTrackInfo() {
        if (isTrackInfoShown) {
            ViewUtils.fadeOut(trackInfoContainer);
            isTrackInfoShown = false;
        }
    }

    @Override
    public void setTrackImage(BitmapHolder bitmapHolder) {
        Bitmap bitmap = bitmapHolder.getBitmap();

        // Before layout, width and height are 0 and the image is dropped; otherwise the bitmap is
        // cropped to the icon's current size.
        int width = artistIcon.getWidth();
        int height = artistIcon.getHeight();

        if (width > 0 && height > 0) {
            bitmap = bitmapScaler.cropToCircle(bitmap, width, height);
            artistIcon.setImageBitmap(bitmap);
        }
    }

    @Override
    public void setStationTitle(String stationTitle) {
        stationIcon.setContentDescription(stationTitle);
    }

    @Override
    public void setStationImage(BitmapHolder bitmapHolder) {
        stationIcon.setImageBitmap(bitmapHolder.getBitmap());
    }

    @Override
    public void clearStationImage() {
        stationIcon.setImageDrawable(null);
    }

    @Override
    public void showLoading() {
        stationIcon.setContentDescription(getResources().getString(R.string.station_default));
    }

    /**
     * Resets the whole view: blank summary, default station description, cleared track info, and a
     * reset indicator and labels.
     */
    @Override
    public void hideProgress() {
        setSummary("", "");
        showLoading();
        clear();
        progressIndicator.resetProgress();
        progressTimeLabels.reset();
    }

    @Override
    public void showPlayButton() {
        // showPlayButton and hideControls turn live mode on and off for both the indicator and the
        // labels.
        progressIndicator.setLive(true);
        progressTimeLabels.setLive(true);
    }

    @Override
    public void hideControls() {
        progressIndicator.setLive(false);
        progressTimeLabels.setLive(false);
    }

    @Override
    public void setPlayableState(PlaybackState playbackState) {
        progressIndicator.setPlayableState(playbackState);
    }

    @Override
    public void showExpired() {
        progressIndicator.showExpired();
    }

    @Override
    public void hideExpired() {
        progressIndicator.hideExpired();
    }

    @Override
    public FollowsActions getAddTrackButton() {
        return addTrackButton;
    }

    /**
     * The object returned by getProgressView; each setter keeps the indicator and the time labels
     * in step.
     */
    private class ProgressAdapter implements PacProgressView {
        @Override
        public void setProgress(long progressInMillis) {
            // For example, 90500 ms becomes 90 s for both the indicator and the elapsed label.
            int progressInSeconds = millisToSeconds(progressInMillis);
            progressIndicator.setProgressInSeconds(progressInSeconds);
            progressTimeLabels.setElapsedTimeText(progressInSeconds);
        }

        @Override
        public void setDuration(long durationInMillis) {
            int durationInSeconds = millisToSeconds(durationInMillis);
            progressIndicator.setDurationInSeconds(durationInSeconds);
            progressTimeLabels.setDurationText(durationInSeconds);
        }

        @Override
        public void setLive(boolean live) {
            progressIndicator.setLive(live);
            progressTimeLabels.setLive(live);
        }

        @Override
        public void showProgress() {
            progressIndicator.unlockProgress();
        }

        /**
         * Left empty; the outer setActive is the one that reaches the indicator.
         */
        @Override
        public void setActive(boolean active) {
        }
    }

    private int millisToSeconds(long millis) {
        // Integer division truncates, so 1999 ms gives 1 s.
        return (int) (millis / 1000);
    }

    @Override
    public void setPlayerIconState(PlayerView.PlayerIcon playerIcon) {
        progressIndicator.setPlayerIconState(playerIcon);
    }

    @Override
    public void setOnCommandListener(PlayerView.CommandListener listener) {
        progressIndicator.setOnCommandListener(listener);
    }

    @Override
    public void setScrubListener(PositionListener listener) {
        progressIndicator.setScrubListener(listener);
    }

    /**
     * pauseProgress and resumeProgress lock and unlock the indicator's progress;
     * ProgressAdapter.showProgress also unlocks it.
     */
    public void pauseProgress() {
        progressIndicator.lockProgress();
    }

    public void resumeProgress() {
        progressIndicator.unlockProgress();
    }

    public void notifyPreviousPressed() {
        // The listener is optional, so both notify methods do nothing until one is set.
        if (pacExpandedListener != null) {
            pacExpandedListener.onPacExpanded();
        }
    }

    public void notifyNextPressed() {
        if (pacExpandedListener != null) {
            pacExpandedListener.onPacCollapsed();
        }
    }

    @Override
    public void showSkipBack() {
        prevButton.setVisibility(VISIBLE);
    }

    @Override
    public void showSkipForward() {
        nextButton.setVisibility(VISIBLE);
        nextButton.setAlpha(1.0f);
        nextButton.setEnabled(true);
    }

    @Override
    public void hideSkipForward() {
        // The forward button stays VISIBLE but is dimmed and disabled, so the layout does not
        // shift; hideSkipButtons removes both buttons with GONE.
        nextButton.setVisibility(VISIBLE);
        nextButton.setAlpha(0.5f);
        nextButton.setEnabled(false);
    }

    @Override
    public void hideSkipButtons() {
        prevButton.setVisibility(GONE);
        nextButton.setVisibility(GONE);
    }

    /**
     * The transport callbacks below only change which skip buttons are visible or enabled.
     */
    @Override
    public void onRewind() {
        hideSkipButtons();
    }

    @Override
    public void onStop() {
        showSkipBack();
    }

    @Override
    public void onFastForward() {
        showSkipForward();
    }

    @Override
    public void onPlayPause() {
        hideSkipForward();
    }

    private void inflate(Context context) {
        LayoutInflater.from(context).inflate(R.layout.m_expanded_pac_content, this, true);
    }

    // Landscape below API 18 uses a fixed-size, centred progress indicator.
    private boolean shouldUseCompatibilityCentring() {
        boolean isLandscape = isLandscape();
        boolean below18 = Build.VERSION.SDK_INT < 18;
        return isLandscape && below18;
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private void applyCompatibilityLayout() {
        int size = getResources().getDimensionPixelSize(R.dimen.progress_circle_width_compat);
        // A fixed square size from resources, centred in the parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        progressIndicator.setLayoutParams(layoutParams);
    }

    @Override
    public void setPlayQueueContextLabel(String label) {
        playQueueContextLabel.setText(label);
    }

    @Override
    public void setPlayQueueContextLabelClickListener(final TapListener listener) {
        playQueueContextContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTap();
            }
        });
    }

    @Override
    public void setDuration(long durationInMillis) {
        // Uses the same truncation as millisToSeconds but updates only the time labels, not the
        // indicator.
        int durationInSeconds = (int) (durationInMillis / 1000);
        progressTimeLabels.setDurationText(durationInSeconds);
    }
}
