/*
 * Builds the expanded player's bottom bar from an inflated layout holding a volume icon, a volume
 * slider, a clock button, a play-queue button and an autoplay toggle. Setters turn TapListeners
 * into click handlers, and the show/hide methods change visibility; on screens that are not large
 * they also rewrite padding and the clock's constraints to make room for the autoplay toggle.
 * showPacControls reveals the slider and posts hideVolumeTask on the handler, and
 * onStopTrackingTouch reposts it, so the slider goes away 5000 ms after the last touch.
 * pacInteractionListener and volumeChangedListener must be set before setPacProgressAndDuration's
 * seek-bar listener fires, because it calls them directly.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.pac;

import android.content.Context;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.accessibility.AccessibilityHelper;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.PacExpandedView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.PacInteractionListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.PacVolumeChangedListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.PacVolumeHiddenCallback;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.TapListener;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.FadeOnPressedImageView;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.FadeOnPressedTextView;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public class PacExpandedBottomBarViewImpl extends RelativeLayout implements PacExpandedView {

    /**
     * Milliseconds between scheduleVolumeHide and hideVolumeTask running.
     */
    private static final int VOLUME_SLIDER_HIDE_DELAY = 5000;

    private PacInteractionListener pacInteractionListener;
    private PacVolumeChangedListener volumeChangedListener;

    private final SeekBar volumeSlider;
    private final AppCompatImageView clockButton;


    private final FadeOnPressedImageView volumeIcon;
    private final FadeOnPressedImageView playQueueButton;
    private final View autoplayTogglePlaceholder;
    private ConstraintLayout bottomBarLayout;
    private boolean isLargeScreen;
    private final FadeOnPressedTextView autoplayToggleButton;
    private final AccessibilityHelper accessibilityHelper;
    /**
     * True from onStartTrackingTouch until onStopTrackingTouch, so a drag lasting longer than the
     * delay keeps the slider on screen when hideVolumeTask fires.
     */
    private boolean isTrackingVolume;
    /**
     * new Handler() binds to the Looper of the thread that constructs the view, and hideVolumeTask
     * runs on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Defaults to EMPTY so the hide task can call it even when no callback has been set.
     */
    private PacVolumeHiddenCallback volumeHiddenCallback = PacVolumeHiddenCallback.EMPTY;


    public PacExpandedBottomBarViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PacExpandedBottomBarViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attaching to this RelativeLayout makes the inflated children its own, which lets the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.m_expanded_pac_bottom_bar, this, true);

        volumeIcon = (FadeOnPressedImageView) findViewById(R.id.volume_icon);
        volumeSlider = (SeekBar) findViewById(R.id.volume_slider);

        clockButton = (AppCompatImageView) findViewById(R.id.clock_button);

        playQueueButton = (FadeOnPressedImageView) findViewById(R.id.view_queue);
        autoplayToggleButton = (FadeOnPressedTextView)findViewById(R.id.autoplay_toggle_button);
        autoplayTogglePlaceholder = findViewById(R.id.autoplay_toggle_right_placeholder);
        bottomBarLayout = (ConstraintLayout)findViewById(R.id.bottom_bar_constraint_layout);
        // Read once here; it decides whether showPacExpanded and showPacPaused rework padding and
        // the clock's constraints.
        isLargeScreen = getResources().getBoolean(R.bool.large_screen);
        accessibilityHelper = AccessibilityHelper.getInstance(context);
    }

    @Override
    public void setVolumeIconButtonListener(TapListener tapListener) {
        volumeIcon.setOnClickListener(createClickListener(tapListener));
    }

    @Override
    public void setPlayQueueButtonListener(TapListener tapListener) {
        playQueueButton.setOnClickListener(createClickListener(tapListener));
    }

    @Override
    public void setClockButtonListener(TapListener tapListener) {
        clockButton.setOnClickListener(createClickListener(tapListener));
    }

    @Override
    public void setAutoplayToggleButtonListener(final TapListener tapListener) {
        // After the tap is handled, TYPE_VIEW_SELECTED is sent so accessibility services pick up
        // the toggle's current state.
        autoplayToggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tapListener.onTap();
                autoplayToggleButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
            }
        });
    }

    @Override
    public void setPacInteractionListener(PacInteractionListener pacInteractionListener) {
        this.pacInteractionListener = pacInteractionListener;
    }

    @Override
    public void setVolumeChangedListener(PacVolumeChangedListener volumeChangedListener) {
        this.volumeChangedListener = volumeChangedListener;
    }

    @Override
    public void showPacExpanded() {
        // isShown is false if this view or any ancestor is hidden, so the fade runs only when the
        // button is not currently visible.
        if (!playQueueButton.isShown()) {
            ViewUtils.fadeIn((View) playQueueButton);
        }
        if (!autoplayToggleButton.isShown()) {
            // On screens that are not large, this widens the side padding, pins the clock's left
            // edge to the parent, and makes the placeholder INVISIBLE so it still takes up space;
            // showPacPaused reverses all three.
            if(!isLargeScreen){
                int padding = getResources().getDimensionPixelSize(R.dimen.fsp_bottom_bar_side_padding_with_autoplay);
                bottomBarLayout.setPadding(padding, 0, padding, 0);
                // clone copies the layout's current constraints, so applyTo changes only the
                // clock's left connection.
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(bottomBarLayout);
                constraintSet.connect(R.id.clock_button, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
                constraintSet.applyTo(bottomBarLayout);
                autoplayTogglePlaceholder.setVisibility(INVISIBLE);
            }
            ViewUtils.fadeIn(autoplayToggleButton);
        }
    }

    @Override
    public void showPacPlaying() {
        playQueueButton.setVisibility(GONE);
    }

    @Override
    public void showPacPaused() {
        // The paused state hides the queue button as well as the autoplay toggle.
        showPacPlaying();
        autoplayToggleButton.setVisibility(GONE);
        if(!isLargeScreen){
            int padding = getResources().getDimensionPixelSize(R.dimen.fsp_bottom_bar_side_padding_without_autoplay);
            bottomBarLayout.setPadding(padding, 0, padding, 0);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(bottomBarLayout);
            // Removes the left-to-parent connection that showPacExpanded adds.
            constraintSet.clear(R.id.clock_button, ConstraintSet.LEFT);
            constraintSet.applyTo(bottomBarLayout);
            autoplayTogglePlaceholder.setVisibility(GONE);
        }
    }

    @Override
    public void setVolumeButtonEnabled(boolean enabled) {
        // A disabled button is also drawn at half opacity so it looks disabled.
        volumeIcon.setEnabled(enabled);
        if (enabled) {
            volumeIcon.setAlpha(1f);
        } else {
            volumeIcon.setAlpha(0.5f);
        }
    }

    @Override
    public void showPacBuffering() {
        clockButton.setImageResource(R.drawable.ic_fsp_clock_active);
    }

    @Override
    public void hidePacControls() {
        clockButton.setImageResource(R.drawable.ic_fsp_clock);
    }

    @Override
    public void setAutoplayToggleButtonState(boolean on) {
        if(on){
            autoplayToggleButton.setTextColor(getResources().getColor(R.color.iplayer_raspberry));
            autoplayToggleButton.setText(R.string.autoplay_on);
            autoplayToggleButton.setContentDescription(getResources().getString(R.string.autoplay_toggle_on_content_desc));
        }else{
            autoplayToggleButton.setTextColor(getResources().getColor(R.color.white));
            autoplayToggleButton.setText(R.string.autoplay_off);
            autoplayToggleButton.setContentDescription(getResources().getString(R.string.autoplay_toggle_off_content_desc));
        }
    }

    @Override
    public void setPacProgressAndDuration(int volumeMax, int volume) {
        // Max is set before progress so the new volume is not clamped to the old max; for example,
        // with an old max of 10, a new max of 15 and a volume of 12, setting progress first would
        // leave it at 10.
        volumeSlider.setMax(volumeMax);
        volumeSlider.setProgress(volume);

        // Each call installs a new listener, replacing the one from the previous call.
        volumeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                pacInteractionListener.onVolumeInteractionEnded();
                isTrackingVolume = false;
                // Restarts the hide countdown once the finger lifts, so the slider stays for a
                // further 5000 ms.
                scheduleVolumeHide();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTrackingVolume = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so programmatic setProgress calls made after a listener is
                // attached, such as setPacProgress, also reach volumeChangedListener.
                volumeChangedListener.onVolumeChangedValue(progress);
            }
        });
    }

    @Override
    public void setPacProgress(int progress) {
        if (volumeSlider != null) {
            volumeSlider.setProgress(progress);
        }
    }

    @Override
    public void setOnVolumeHiddenCallback(PacVolumeHiddenCallback pacVolumeHiddenCallback) {
        this.volumeHiddenCallback = pacVolumeHiddenCallback;
    }

    // Hides the volume slider once the delay has passed, unless the user is still dragging it.
    private Runnable hideVolumeTask = new Runnable() {
        @Override
        public void run() {
            // The hide is skipped while a drag is in progress; onStopTrackingTouch posts the task
            // again when the drag ends.
            if (!isTrackingVolume) {
                // showVolume is the method that sets the slider GONE and announces that it is
                // hidden.
                showVolume();
                volumeHiddenCallback.onVolumeHidden();
            }
        }
    };

    @Override
    public void showPacControls() {
        // Only acts when the slider is hidden, so a repeated call neither restarts the timer nor
        // repeats the announcement.
        if (!volumeSlider.isShown()) {
            volumeSlider.setVisibility(VISIBLE);
            scheduleVolumeHide();

            announce(getResources().getString(R.string.expanded_pac_volume_slider_shown_accessibility_announcement));
            volumeIcon.setContentDescription(getResources().getString(R.string.expanded_pac_volume_icon_content_description_when_slider_shown));
            // Focus moves to the slider so accessibility users land on it.
            volumeSlider.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }

    // Restarts the auto-hide timer; no timer is set while TalkBack is enabled.
    private void scheduleVolumeHide() {
        // Removing the task first keeps at most one hide pending, so each call starts a fresh 5000
        // ms countdown.
        handler.removeCallbacks(hideVolumeTask);
        if (!accessibilityHelper.isTouchExplorationEnabled()) {
            handler.postDelayed(hideVolumeTask, VOLUME_SLIDER_HIDE_DELAY);
        }
    }

    @Override
    public void showVolume() {
        // The announcement and icon description change only when the slider was actually visible.
        if (volumeSlider.isShown()) {
            volumeSlider.setVisibility(GONE);

            announce(getResources().getString(R.string.expanded_pac_volume_slider_hidden_accessibility_announcement));
            volumeIcon.setContentDescription(getResources().getString(R.string.expanded_pac_volume_icon_content_description_when_slider_hidden));
        }
    }

    @Override
    public void hideVolume() {
        // Sets the clock button VISIBLE; showClock sets it GONE.
        if (!clockButton.isShown()) {
            clockButton.setVisibility(VISIBLE);
        }
    }

    @Override
    public void showClock() {
        clockButton.setVisibility(GONE);
    }

    /**
     * Wraps a TapListener in a click listener that drops the clicked view.
     */
    private OnClickListener createClickListener(final TapListener tapListener) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                tapListener.onTap();
            }
        };
    }

    /**
     * Announces through the static helper, using this view as the source.
     */
    private void announce(String announcement) {
        AccessibilityHelper.announce(this, announcement);
    }
}
