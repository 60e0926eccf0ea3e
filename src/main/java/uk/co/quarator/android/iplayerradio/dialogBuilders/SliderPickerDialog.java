/*
 * A picker built on a SeekBar: progress runs from 0 to max and is shifted by mMin to give the
 * value. The label shows mMin + progress on each change, and OK dismisses and then reports
 * progress + mMin. The six-argument constructor chains to the five-argument one, then sets the
 * offset and moves the bar to match.
 */
package uk.co.quarator.android.iplayerradio.dialogBuilders;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;

public class SliderPickerDialog extends CustomPickerDialogBuilder {

    private SeekBar mSeekBar;
    private int mInitialValue;
    private TextView mTextView;
    private DurationPickerListener mPickerListener;

    /**
     * Zero for the five-argument constructor, where the reported value equals the progress.
     */
    int mMin = 0;

    public SliderPickerDialog(Context context, int layoutId, DurationPickerListener pickerListener,
            int max, int currentValue) {
        super(context, layoutId);
        mInitialValue = currentValue;
        mPickerListener = pickerListener;
        mBuilder.setPositiveButton(mContext.getString(R.string.alert_dialog_ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogFragment.dismiss();
                        // The value is read after dismiss, which works because it comes from the
                        // SeekBar object and not from the visible dialog.
                        mPickerListener.onPickedValue(mSeekBar.getProgress() + mMin);
                    }
                });
        mBuilder.setNegativeButton(mContext.getString(R.string.alert_dialog_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogFragment.dismiss();
                    }
                });
        mTextView = (TextView) mView.findViewById(R.id.seek_bar_value);
        // Shows the starting value directly, which is already correct whether or not an offset
        // follows.
        mTextView.setText(String.valueOf(mInitialValue));
        mSeekBar = (SeekBar) mView.findViewById(R.id.seek_bar);
        // With an offset the reachable values are min to min + max; for example, min 5 and max 10
        // give 5 to 15.
        mSeekBar.setMax(max);
        mSeekBar.setProgress(currentValue);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mTextView.setText(String.valueOf(mMin + progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public SliderPickerDialog(Context context, int layoutId, DurationPickerListener pickerListener,
            int min, int max, int currentValue) {
        this(context, layoutId, pickerListener, max, currentValue);
        // Set only after the chained constructor, which ran with mMin 0; for min 5 and a current
        // value of 8, progress becomes 3 and the label shows 5 + 3 = 8.
        mMin = min;
        mSeekBar.setProgress(currentValue - min);
    }

}
