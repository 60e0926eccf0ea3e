/*
 * Shows the text under the progress ring: elapsed and total time for on-demand content, or a
 * start–end schedule for live content. setLive switches which labels are visible and also gates
 * the elapsed and duration setters, which do nothing while live. setDurationText stores the
 * duration that setElapsedTimeText uses to choose its format, so the duration should be set first.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.pac;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.util.TimeFormatter;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public class ProgressIndicatorTimeLabelsImpl extends LinearLayout implements ProgressView {
	private final TextView elapsedText;
	private final TextView durationText;
	private final TextView scheduleText;
	private final View pipe;

	private boolean isLive;
	/**
	 * The last value passed to setDurationText, and 0 until then. It is read when choosing the
	 * elapsed-time format.
	 */
	private int durationSeconds;

	public ProgressIndicatorTimeLabelsImpl(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProgressIndicatorTimeLabelsImpl(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater.from(context).inflate(R.layout.progress_indicator_time_labels, this, true);

		elapsedText = (TextView) this.findViewById(R.id.elapsed_time_text);
		durationText = (TextView) this.findViewById(R.id.duration_text);
		scheduleText = (TextView) this.findViewById(R.id.schedule_time_text);
		pipe = this.findViewById(R.id.pipe);
	}

	@Override
	public void setElapsedTimeText(int durationInSeconds) {
		if (isLive) {
			return;
		}

		String formattedTime;

		// The check uses the stored duration, not the elapsed value, so every elapsed label for
		// one programme uses the same format.
		if (durationSeconds > 3600) {
			// durations over an hour use the longer format
			formattedTime = TimeFormatter.formatSeconds((long)durationInSeconds);
		} else {
			formattedTime = TimeFormatter.formatSecondsInt(durationInSeconds);
		}

		elapsedText.setText(formattedTime);
		// Gives screen readers a full phrase built around the same formatted time.
		elapsedText.setContentDescription(getContext().getString(R.string.progress_wheel_elapsed_time, formattedTime));
	}

	@Override
	public void setDurationText(int durationInSeconds) {
		if (isLive) {
			return;
		}

		final String formattedTime = TimeFormatter.formatSecondsInt(durationInSeconds);

		durationSeconds = durationInSeconds;

		// A zero or negative duration hides the label with INVISIBLE, which keeps its layout
		// space. The fade runs only if the label is not already shown, so updates do not restart
		// it.
		if (durationInSeconds > 0) {
			durationText.setText(formattedTime);
			durationText.setContentDescription(getContext().getString(R.string.progress_wheel_of_time, formattedTime));
			if (!durationText.isShown()) {
				ViewUtils.fadeIn(durationText);
			}
		} else {
			durationText.setVisibility(INVISIBLE);
		}
	}

	@Override
	public void setTimeRange(final Date startDate, final Date endDate) {
		// A 24-hour HH:mm format with a fixed English locale, so the output does not depend on the
		// device locale.
		final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

		final String scheduleStarts = sdf.format(startDate);
		final String scheduleEnds = sdf.format(endDate);

		final String scheduleText = getContext().getResources().getString(R.string.schedule_time, scheduleStarts, scheduleEnds);

		this.scheduleText.setText(scheduleText);
	}

	@Override
	public void reset() {
		// setDurationText(0) hides the duration label, but only when not live, because that setter
		// returns early while live.
		scheduleText.setText("");
		setDurationText(0);
	}

	@Override
	public void setLive(final boolean isLive) {
		this.isLive = isLive;

		// GONE frees the hidden labels' space so the schedule text takes their place.
		if (isLive) {
			durationText.setVisibility(GONE);
			elapsedText.setVisibility(GONE);
			pipe.setVisibility(GONE);

			ViewUtils.fadeIn(scheduleText);
		} else {
			scheduleText.setVisibility(GONE);

			ViewUtils.fadeIn(durationText);
			ViewUtils.fadeIn(elapsedText);
			ViewUtils.fadeIn(pipe);
		}
	}
}
