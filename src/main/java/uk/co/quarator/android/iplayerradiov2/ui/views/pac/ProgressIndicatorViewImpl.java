/*
 * Builds the circular player control: a ProgressCircle with play/pause, skip buttons and status
 * text, and it turns circular drags into seeks. Position and duration come in through the public
 * setters and go to both the circle and ControlsPresenter. ControlsPresenter's rendered ViewState
 * drives OverlayVisibility's loading and expired labels. When not live, touches go through
 * CircularTouchDetector. Rotation start begins a scrub, angle changes move the circle's progress
 * angle, and rotation end runs ScrubEndRunnable to report and announce the final position. While
 * scrubbing or locked, incoming progress is stored but not drawn, so it cannot fight the user's
 * drag.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.pac;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.accessibility.AccessibilityHelper;
import uk.co.quarator.android.iplayerradiov2.ui.views.pac.a.ControlsPresenter;
import uk.co.quarator.android.iplayerradiov2.ui.views.pac.a.OverlayVisibility;
import uk.co.quarator.android.iplayerradiov2.ui.views.pac.a.StateView;
import uk.co.quarator.android.iplayerradiov2.ui.views.pac.a.ViewState;
import uk.co.quarator.android.iplayerradiov2.util.TimeFormatter;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.PlayerView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.PacSeekListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.PacSkipListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.PacVolumeController;
import uk.co.quarator.android.media.PlaybackState;

public final class ProgressIndicatorViewImpl extends RelativeLayout implements PacVolumeController {
	private static final String TAG = "ProgressIndicatorViewImpl";

	private final ProgressCircle progressCircle;

	private final ImageView playPauseButton;

	private final View background;

	private final View rewindButton;

	private final View forwardButton;

	private final TextView onAirText;

	private PlayerView.CommandListener commandListener;

	private TextView loadingText;

	private final TextView expiredText;

	private int durationSeconds;

	/**
	 * The last known position in seconds. During a scrub it follows the circle's angle instead of
	 * playback.
	 */
	private int progressSeconds;

	/**
	 * Set by lockProgress and cleared by unlockProgress. While set, refreshProgress leaves the
	 * circle alone.
	 */
	private boolean progressLocked;

	private final ControlsPresenter progressAnimator;

	private final CircularTouchDetector scrubTouchHandler;

	/**
	 * Added to the circle's outer radius so the drag area reaches beyond the drawn ring.
	 */
	private float scrubTouchExtension;

	private PacSeekListener seekListener;

	boolean isLive;

	private PositionListener scrubListener;

	private Runnable scrubEndRunnable = new ScrubEndRunnable();

	private PacSkipListener skipListener;

	private ProgressValueListener sizeChangedListener;

	private boolean useCompatCentring;

	private boolean isScrubbing;

	/**
	 * The position when the current scrub began. It is used to describe the seek as a relative
	 * jump.
	 */
	private int scrubStartProgress;

	/**
	 * Built on each angle change and announced by ScrubEndRunnable.
	 */
	private String seekDescription;

	private OverlayVisibility presenter = new OverlayVisibility();

	/**
	 * Starts as PacVolumeListener.EMPTY so applyScrubAngle can call it without a null check.
	 */
	private PacVolumeListener scrubState = PacVolumeListener.EMPTY;

	public ProgressIndicatorViewImpl(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProgressIndicatorViewImpl(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater.from(context).inflate(R.layout.m_progress_indicator, this, true);

		progressCircle = (ProgressCircle) findViewById(R.id.progress_circle);

		playPauseButton = (ImageView) this.findViewById(R.id.play_pause_stop_btn);

		background = this.findViewById(R.id.progress_indicator_background);

		rewindButton = this.findViewById(R.id.rewind_button);

		forwardButton = this.findViewById(R.id.forward_button);

		onAirText = (TextView) this.findViewById(R.id.on_air);

		loadingText = (TextView) this.findViewById(R.id.loading_text);
		loadingText.setText(R.string.loading);

		expiredText = (TextView) this.findViewById(R.id.expired_text);

		bindTextViews();

		// Each ViewState that ControlsPresenter renders is handed straight to OverlayVisibility.
		progressAnimator = new ControlsPresenter(new StateView() {
			@Override
			public void render(ViewState model) {
				presenter.setState(model);
			}
		});

		scrubTouchHandler = new CircularTouchDetector(getScaledTouchSlop());
		scrubTouchHandler.setRotationListener(new CircularTouchDetector.RotationListener() {
			@Override
			public void onRotate(float angleInDegrees) {
				scrubToAngle(angleInDegrees);
			}

			@Override
			public void onTap() {
			}

			@Override
			public void onRotationStart(float startAngle) {
				beginScrub(startAngle);
				// FIXME: some magic numbers
				progressCircle.startPulse();
			}

			@Override
			public void onRotationEnd() {
				// Removes any posted copy before running it directly, so the end logic does not
				// run twice.
				removeCallbacks(scrubEndRunnable);
				scrubEndRunnable.run();
				isScrubbing = false;

				progressCircle.stopPulse();
				progressAnimator.stopSeeking();
			}
		});
		scrubTouchHandler.setAngleListener(new CircularTouchDetector.AngleListener() {
			@Override
			public void onAngleChanged(float angle) {
				// The value is treated as a delta, because adjustProgressAngle adds it to the
				// current angle.
				applyScrubAngle(angle);
			}
		});

		scrubTouchExtension = getResources().getDimension(R.dimen.scrub_touch_area_extension);

		progressCircle.setOnRadiusChangeListener(new ProgressCircle.RadiusChangeListener() {
			@Override
			public void onRadiusChanged(final float radius) {
				// The cast happens before the doubling, so a radius of 96.7 becomes 96 and then a
				// diameter of 192.
				final int newSize = (int)radius * 2;
				setProgressSize(newSize);

				if (sizeChangedListener != null) {
					sizeChangedListener.setProgress(newSize);
				}
			}
		});
	}

	private void setProgressSize(final int diameter) {
		ViewGroup.LayoutParams layoutParams = background.getLayoutParams();
		// The background is sized to the ring's inner diameter so it fills the space inside the
		// stroke.
		layoutParams.width = layoutParams.height = diameter;
		background.setLayoutParams(layoutParams);
	}

	private int getScaledTouchSlop() {
		return ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	private void bindTextViews() {
		presenter.setExpiredView(expiredText);
		presenter.setLoadingView(loadingText);
	}

	private void applyScrubAngle(float angle) {
		if (isScrubbing) {
			progressCircle.adjustProgressAngle(angle);

			progressSeconds = progressCircle.getTimeAtProgressAngle();
			// Example: a scrub that started at 60 s and is now at 90 s describes a 30-second jump
			// forward.
			seekDescription = formatSeekDescription(progressSeconds - scrubStartProgress);

			scrubState.onVolumeChanged(progressSeconds);
		}
	}

	private void notifyScrubPosition(final long progressInMs) {
		if (scrubListener != null) {
			scrubListener.onPosition(progressInMs);
		}
	}

	public void setLive(final boolean isLive) {
		this.isLive = isLive;

		// INVISIBLE keeps the label's space, so toggling live mode does not shift the layout.
		if (isLive) {
			onAirText.setVisibility(VISIBLE);
		} else {
			onAirText.setVisibility(INVISIBLE);
		}

		progressCircle.setIsLive(isLive);

		progressAnimator.setLive(isLive);

		this.updateSkipButtons();
	}

	private void updateSkipButtons() {
		if (!isLive) {
			rewindButton.setVisibility(VISIBLE);
			forwardButton.setVisibility(VISIBLE);

			// The listeners are reattached on every non-live call. Each click moves the local
			// position first and then tells skipListener.
			rewindButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					skipBy(-20);
					if (skipListener != null) {
						skipListener.onSkipBack();
					}
				}
			});

			forwardButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					skipBy(20);
					if (skipListener != null) {
						skipListener.onSkipForward();
					}
				}
			});
		} else {
			rewindButton.setVisibility(GONE);
			forwardButton.setVisibility(GONE);
		}
	}

	private void skipBy(int adjustmentSeconds) {
		// Order matters: clamp the position, push it to the circle and presenter, then report it
		// in milliseconds.
		adjustProgressSeconds(adjustmentSeconds);
		refreshProgress();
		notifySeek(progressSeconds);
	}

	private void adjustProgressSeconds(int adjustmentSeconds) {
		progressSeconds += adjustmentSeconds;

		// Clamps to 0 through durationSeconds. With a 600 s duration, 590 + 20 becomes 600.
		if (progressSeconds > durationSeconds) {
			progressSeconds = durationSeconds;
		} else if (progressSeconds < 0) {
			progressSeconds = 0;
		}
	}

	private void notifySeek(int seconds) {
		if (seekListener != null) {
			seekListener.onSeek(seconds * 1000);
		}
	}

	public void setPlayableState(final PlaybackState state) {
		applyPlaybackState(state);
	}

	public void showExpired() {
		progressAnimator.setExpired(true);
	}

	public void hideExpired() {
		progressAnimator.setExpired(false);
	}

	public void setExpiredText(String text) {
		expiredText.setText(text);
	}

	void applyPlaybackState(final PlaybackState state) {
		boolean isBuffering = false;
		boolean isPlaying = false;

		// Only PLAYING and BUFFERING set a flag. Every other state leaves both flags false.
		switch (state) {
			case PLAYING:
				isPlaying = true;
				break;
			case BUFFERING:
				isBuffering = true;
				break;
		}

		// Idle states show the listen-live text, while playing or buffering shows the on-air text.
		if (!isPlaying && !isBuffering) {
			onAirText.setText(getResources().getString(R.string.listen_live));
		} else {
			onAirText.setText(getResources().getString(R.string.hero_on_air_text));
		}

		// Seeking is enabled only while actually playing, not while buffering.
		progressAnimator.setSeekable(isPlaying);
		progressCircle.setActive(isPlaying);

		setLoading(isBuffering);
	}

	public void setLoading(final boolean isLoading) {
		if (isLoading) {
			progressAnimator.startLoading();
		} else {
			progressAnimator.stopLoading();
		}
	}

	@Override
	public void setPlayerIconState(final PlayerView.PlayerIcon iconState) {
		switch (iconState) {
			case PLAY_AUDIO:
			case PLAY_VIDEO:
				setButtonContentDescription(getContext().getString(R.string.play));
				showPlayPauseIcon(R.drawable.ic_pac_open_play);
				break;

			case STOP:
				setButtonContentDescription(getContext().getString(R.string.stop));
				showPlayPauseIcon(R.drawable.ic_pac_open_stop);
				break;

			case PAUSE:
				setButtonContentDescription(getContext().getString(R.string.pause));
				showPlayPauseIcon(R.drawable.ic_pac_open_pause);
				break;
		}
	}

	private void setButtonContentDescription(String contentDescription) {
		background.setContentDescription(contentDescription);
		playPauseButton.setContentDescription(contentDescription);
	}

	private void showPlayPauseIcon(final int iconId) {
		playPauseButton.setImageResource(iconId);
		playPauseButton.setVisibility(VISIBLE);
		// One listener serves both the background and the icon, and it always sends onPlay
		// whatever icon is shown.
		final OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (commandListener != null) {
					commandListener.onPlay();
				}
			}
		};

		background.setOnClickListener(listener);
		playPauseButton.setOnClickListener(listener);
	}

	@Override
	public void setOnCommandListener(final PlayerView.CommandListener commandListener) {
		this.commandListener = commandListener;
	}

	public void setOnSeekListener(final PacSeekListener seekListener) {
		this.seekListener = seekListener;
	}

	public void setDurationInSeconds(final int durationInSecods) {
		durationSeconds = durationInSecods;
		// ControlsPresenter and the circle both get the duration, so the presenter and the drawn
		// angle agree.
		progressAnimator.setDurationSeconds(durationInSecods);
		progressCircle.setDurationInSeconds(durationSeconds);
	}

	public void setProgressInSeconds(final int progressInSeconds) {
		// Stored even when the circle is not updated, so unlockProgress and skips start from the
		// latest position.
		progressSeconds = progressInSeconds;
		refreshProgress();
	}

	private void refreshProgress() {
		// The presenter always gets the position. The circle gets it only when neither locked nor
		// scrubbing.
		progressAnimator.setPositionSeconds(progressSeconds);

		if (canShowProgress()) {
			progressCircle.setProgressInSeconds(progressSeconds);
		}
	}

	private boolean canShowProgress() {
		return !progressLocked && !isScrubbing;
	}

	public void setActive(boolean isActive) {
		progressCircle.setActive(isActive);
		progressAnimator.setSeekable(isActive);
	}

	public void lockProgress() {
		progressLocked = true;
		// Shows an empty ring while locked. If the circle is mid-animation, this call is ignored.
		progressCircle.setProgressInSeconds(0);
	}

	public void unlockProgress() {
		// Animates from whatever the circle shows to the stored position. For on-demand content it
		// then queues the delayed pulse.
		progressCircle.animateToProgress(progressSeconds);

		progressLocked = false;

		if (!isLive) {
			progressCircle.startPulseDelayed();
		}
	}

	public void resetProgress() {
		progressSeconds = 0;
		progressCircle.animateToProgress(progressSeconds);
	}

	public void stopAnimations() {
		progressAnimator.reset();
		presenter.reset();
	}

	private void updateTouchArea() {
		// The circle reports its centre in its own coordinates. Adding its left and top converts
		// that to this layout's coordinates, which are the coordinates its MotionEvents use.
		final float centerX = progressCircle.getCircleCenterX() + progressCircle.getLeft();
		final float centerY = progressCircle.getCircleCenterY() + progressCircle.getTop();
		final float dragRadius = progressCircle.getCircleRadius() + scrubTouchExtension;

		scrubTouchHandler.setCenter(centerX, centerY, dragRadius);
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event) {
		// The area is recomputed on every event, so layout changes need no separate hook. In live
		// mode nothing is intercepted and children get every touch.
		if (!isLive) {
			updateTouchArea();
			return scrubTouchHandler.onTouchEvent(event);
		}

		return false;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (!isLive) {
			updateTouchArea();
			scrubTouchHandler.observeTouchEvent(event);
		}

		// Always returns true so later events of the gesture keep arriving here.
		return true;
	}

	public void setScrubListener(final PositionListener scrubListener) {
		this.scrubListener = scrubListener;
	}

	public void setSkipButtonListener(final PacSkipListener skipListener) {
		this.skipListener = skipListener;
	}

	public void setSizeChangedListener(final ProgressValueListener listener) {
		this.sizeChangedListener = listener;
	}

	private void scrubToAngle(float angleInDegrees) {
		progressCircle.setScrubbingTouchAngle(angleInDegrees);
	}

	private void beginScrub(float angleInDegrees) {
		// Repeated begins within one scrub keep the original start position.
		if (!isScrubbing) {
			scrubStartProgress = progressSeconds;
		}

		isScrubbing = true;

		progressCircle.setScrubbingTouchDown(angleInDegrees);
		progressAnimator.startSeeking();
		// Cancels any pending end so a new drag is not cut short.
		removeCallbacks(scrubEndRunnable);
	}

	private class ScrubEndRunnable implements Runnable {
		@Override
		public void run() {
			isScrubbing = false;
			progressCircle.stopPulse();
			progressAnimator.stopSeeking();

			notifyScrubPosition((long)(progressCircle.getTimeAtProgressAngle() * 1000));
			AccessibilityHelper.announce(ProgressIndicatorViewImpl.this, seekDescription);
		}
	}

	private String formatSeekDescription(final int seekSeconds) {
		final String formattedTime = TimeFormatter.formatSeconds(Math.abs(seekSeconds));
		if (seekSeconds > 0) {
			return getContext().getString(R.string.seek_forwards_content_desc, formattedTime);
		} else if (seekSeconds < 0) {
			return getContext().getString(R.string.seek_backwards_content_desc, formattedTime);
		}
		// A zero delta returns only the formatted time, without a direction phrase.
		return formattedTime;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (useCompatCentring) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			// measure as a square of the smaller side
			int width = View.MeasureSpec.getSize(widthMeasureSpec);
			int height = View.MeasureSpec.getSize(heightMeasureSpec);
			int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
			int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
			// Example: a 400×300 spec is remeasured as 300×300, keeping the original modes.
			int squareSize = Math.min(width, height);
			super.onMeasure(View.MeasureSpec.makeMeasureSpec(squareSize, widthMode),
					View.MeasureSpec.makeMeasureSpec(squareSize, heightMode));
		}
	}

	/**
	 * configure whether we should fallback to compatibility centring
	 */
	public void setShouldUseCompatibilityCentring(boolean shouldUse) {
		useCompatCentring = shouldUse;
	}

	public void setOnScrubListener(PacVolumeListener listener) {
		// Replaces the EMPTY default, and applyScrubAngle then reports each scrubbed position
		// here.
		scrubState = listener;
	}
}
