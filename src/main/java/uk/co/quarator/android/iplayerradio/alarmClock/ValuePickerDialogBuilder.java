/*
 * Builds a dialog with a seek bar for choosing an integer in a range, shows the formatted value
 * above the bar, and reports the result through ValuePickerListener on OK or signals cancel.
 * Callers call setIntegerPicker, and optionally setTitle, before build(). The seek bar works in
 * offsets from min, so progress is stored and min is added back whenever a value is shown or
 * reported.
 */
package uk.co.quarator.android.iplayerradio.alarmClock;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;

public class ValuePickerDialogBuilder {

	public interface ValuePickerListener {
		public void onPickedValue(int value);
		public void onCancelled();
	}

	/**
	 * Holds the rounded progress offset, or Integer.MAX_VALUE while the bar has not moved since
	 * setIntegerPicker.
	 */
	private int mCurrentValue;
	private ValuePickerListener mListener;
	private AlertDialog.Builder mBuilder;
	private TextView mValueTextView;
	private SeekBar mSeekBar;
	private int mMinInteger;
	private int mMaxInteger;
	private IntegerFormatter mIntegerFormatter;

	public interface IntegerFormatter {
		public String stringValue(int value);
	}

	public ValuePickerDialogBuilder(Context context, ValuePickerListener listener) {
		mListener = listener;

		mBuilder = new AlertDialog.Builder(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent because the dialog hosts the view once it is built.
		View v = inflater.inflate(R.layout.value_picker_dialog, null);
		mBuilder.setView(v);
		mValueTextView = (TextView) v.findViewById(R.id.value_text_view);
		mSeekBar = (SeekBar) v.findViewById(R.id.seek_bar);

		mBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Uses the interval-rounded value shown; before any change, the default
				// progress shown.
				int value = (mCurrentValue == Integer.MAX_VALUE
						? mSeekBar.getProgress() : mCurrentValue) + mMinInteger;
				mListener.onPickedValue(value);
			}
		});
		mBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mListener.onCancelled();
			}
		});
	}

	public void setTitle(String title) {
		mBuilder.setTitle(title);
	}

	public Dialog build() {
		return mBuilder.create();
	}

	public void setIntegerPicker(
			int min, int max, final int interval, int defaultValue, IntegerFormatter integerFormatter) {

		mMinInteger = min;
		mMaxInteger = max;
		mCurrentValue = Integer.MAX_VALUE;
		mIntegerFormatter = integerFormatter;

		// The bar's range is max minus min; for example, 5 to 60 gives progress 0 to 55.
		mSeekBar.setMax(mMaxInteger - mMinInteger);
		// A default of 30 with min 5 gives progress 25. The listener is attached later, so this
		// starting value is not rounded to the interval.
		mSeekBar.setProgress(defaultValue - mMinInteger);

		mValueTextView.setText(mIntegerFormatter.stringValue(defaultValue));

		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// Round the progress down to a multiple of the interval.
				int qProgress = progress/interval*interval;
				// With min 5 and interval 5, progress 13 rounds to 10 and shows as 15. Moves
				// within the same step change nothing.
				if (qProgress != mCurrentValue) {
					mCurrentValue = qProgress;
					mValueTextView.setText(mIntegerFormatter.stringValue(mCurrentValue + mMinInteger));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
	}


}
