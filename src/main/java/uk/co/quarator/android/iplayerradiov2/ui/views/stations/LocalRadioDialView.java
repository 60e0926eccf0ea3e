/*
 * Panel that reports the search for a local radio station: it inflates its layout, then callers
 * move it through finding, not-found and found states that rewrite the progress text and its
 * accessibility description. In the found state the play button fades in and forwards taps to the
 * play TapListener, and the see-all button routes recognised taps to a Reloadable. animateIn and
 * animateOut show and remove the whole panel, and reset clears the title and hides the play
 * button.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.stations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.accessibility.AccessibilityHelper;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.TapListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab.Reloadable;
import uk.co.quarator.android.iplayerradiov2.ui.views.TapClickListener;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class LocalRadioDialView extends RelativeLayout {
	private final TextView titleView;
	private final TextView progressMessage;
	private final View seeAllButton;
	private TapListener playClickListener;
	private View playButton;
	private GestureDetectorCompat gestureDetector;

	public LocalRadioDialView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LocalRadioDialView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		final LayoutInflater mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.m_find_local_station_progress, this);
        playButton = findViewById(R.id.play_local_station_button);
		progressMessage = (TextView) findViewById(R.id.find_local_station_progress_msg);
		titleView = (TextView) findViewById(R.id.station_title_view);
		seeAllButton = findViewById(R.id.see_all_local_radio_button);
		setAccessibilityLabel(getResources().getString(R.string.local_radio_page));
	}

	/**
	 * The label is kept as the content description of the progress message, which
	 * getAccessibilityLabel reads back.
	 */
	private void setAccessibilityLabel(final String accessibilityText) {
		progressMessage.setContentDescription(accessibilityText);
	}

    void showFinding() {
        setAccessibilityLabel(getResources().getString(R.string.finding_local_station_dial_text));
        progressMessage.setText(R.string.finding_local_station_dial_text);
    }

	void showNotFound() {
        setAccessibilityLabel(getResources().getString(R.string.unable_to_find_local_station));
        // Only this state also announces its text; the finding and found states just change the
        // description.
        AccessibilityHelper.announce(this, getResources().getString(R.string.unable_to_find_local_station));
        progressMessage.setText(R.string.unable_to_find_local_station);
	}

    void hidePlayButton() {
        playButton.setVisibility(View.GONE);
    }

    /**
     * A new click listener replaces the previous one on each call; it reads playClickListener at
     * tap time, so setPlayClickListener must have been called before the play button is tapped.
     */
    void setLocalRadioFoundState(final String localStationTitle) {
		setAccessibilityLabel(getResources().getString(R.string.nearest_local_station) + localStationTitle);
		progressMessage.setText(R.string.nearest_local_station);
		titleView.setText(localStationTitle);
		ViewUtils.fadeIn(playButton);
        playButton.setContentDescription(getResources().getString(R.string.play_station_content_desc, localStationTitle));
		playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				playClickListener.onTap();
			}
		});
	}

	/**
	 * Visibility becomes GONE only once the animation ends, so the panel stays laid out while it
	 * animates away.
	 */
	void animateOut() {
		ViewUtils.animateOut(this, new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				setVisibility(GONE);
			}
		});
	}
	
	void animateIn() {
		// Made visible before animating, since a GONE view would not be drawn during the
		// animation.
		setVisibility(VISIBLE);
		ViewUtils.animateIn(this, new AnimatorListenerAdapter(){
		});
	}

	void setSeeAllLocalRadioClickListener(final Reloadable listener){
        setupGestureRecogniser(listener);
	}

	private void setupGestureRecogniser(final Reloadable listener) {
		seeAllButton.setClickable(true);
		// Returning false leaves the event unconsumed, so the button's own touch and click
		// handling still runs after the detector has seen it.
		seeAllButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (gestureDetector != null) {
					gestureDetector.onTouchEvent(event);
				}
				return false;
			}
		});
		
		// The touch listener reads this field on each event, so calling
		// setSeeAllLocalRadioClickListener again switches taps to the newest Reloadable.
		gestureDetector = new GestureDetectorCompat(getContext(), 
				new TapClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				listener.reload();		
			}
		}, seeAllButton));
	}

    /**
     * The progress message and its accessibility label are left as they are.
     */
    public void reset() {
        titleView.setText("");
        playButton.setVisibility(View.GONE);
    }

	String getAccessibilityLabel() {
		return progressMessage.getContentDescription().toString();
	}

	public void setPlayClickListener(final TapListener playClickListener) {
		this.playClickListener = playClickListener;
	}
}
