/*
 * A dialog that lets the user pick one value from an evenly spaced series of integers, which it
 * treats as minutes, using a NumberPicker. setIntegerPicker has to run before the dialog is used,
 * because it fills mDurationValues, which the change listener, updateUnits and the OK button all
 * index by the picker's position. The picker works on indices 0 to n-1 and shows formatted labels,
 * while a units label follows each change. OK passes the real value at the current index to the
 * listener and dismisses; Cancel only dismisses.
 */
package uk.co.quarator.android.iplayerradio.dialogBuilders;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.lang.reflect.Field;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.util.Log;

public class DurationPickerDialog extends CustomPickerDialogBuilder {

    private NumberPicker mValueNumberPicker;
    private DurationPickerListener mListener;
    private int mMinInteger;
    private int mMaxInteger;
    /**
     * The three-argument setIntegerPicker reuses this field, so it is 1 unless an earlier
     * four-argument call changed it.
     */
    private int mInterval = 1;
    private int[] mDurationValues;
    private TextView mTextView;

    public DurationPickerDialog(Context context, int layoutId,
            final DurationPickerListener listener) {
        super(context, layoutId);
        mListener = listener;
        mValueNumberPicker = (NumberPicker) mView.findViewById(R.id.value_number_picker);
        // Stops the picker's inner text field from taking focus, so values are chosen by scrolling
        // rather than typed in.
        mValueNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mTextView = (TextView) mView.findViewById(R.id.unitsTextView);
        final DurationPickerDialog that = this;
        mValueNumberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                that.updateUnits();
            }
        });
        mBuilder.setPositiveButton(mContext.getString(R.string.alert_dialog_ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker's value is an index, so it is mapped back through
                        // mDurationValues; for min 15 and interval 15, index 2 reports 45.
                        int value = mDurationValues[mValueNumberPicker.getValue()];
                        mListener.onPickedValue(value);
                        mDialogFragment.dismiss();
                    }
                });
        mBuilder.setNegativeButton(mContext.getString(R.string.alert_dialog_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogFragment.dismiss();
                    }
                });
        // Runs last, once mValueNumberPicker has been assigned, because it writes into that
        // picker.
        updateDividerColours();
    }

    private void updateDividerColours(){
        // Scanning the declared fields by name, rather than calling getDeclaredField, means that
        // if the field is absent the divider is simply left unchanged and no exception is thrown.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field f: pickerFields) {
            if (f.getName().equals("mSelectionDivider")){
                f.setAccessible(true);
                try {
                    f.set(mValueNumberPicker, mContext.getResources().getDrawable(R.drawable.number_picker_divider));
                } catch (IllegalAccessException e) {
                    Log.e(DurationPickerDialog.class.getCanonicalName(),"Error trying to change a picker divider to pink");
                }
                
            }
        }
    }
    
    public void setIntegerPicker(int min, int max, int defaultValue) {
        setIntegerPicker(min, max, mInterval, defaultValue);
    }

    public void setIntegerPicker(int min, int max, int interval,
            int defaultValue) {
        mMinInteger = min;
        mMaxInteger = max;
        mInterval = interval;

        // Integer division drops a partial last step: min 0, max 10, interval 3 gives 10/3+1 = 4
        // values (0, 3, 6, 9). An interval of zero throws ArithmeticException here, and max far
        // below min gives a negative size.
        int numOfValues = (max - min) / mInterval + 1;
        mDurationValues = new int[numOfValues];

        String[] displayValues = new String[numOfValues];

        int value = mMinInteger;
        for (int i = 0; i < numOfValues; i++) {
            mDurationValues[i] = value;
            // Values of 60 or more are shown as hours and zero-padded minutes, so 90 becomes "1 :
            // 30" and 60 becomes "1 : 00"; 45 stays "45".
            if (value > 59) {
                displayValues[i] = String.valueOf(value / 60) + " : "
                        + String.format("%02d", value % 60);
            } else {
                displayValues[i] = String.valueOf(value);
            }
            value += mInterval;
        }
        mValueNumberPicker.setDisplayedValues(displayValues);
        mValueNumberPicker.setMinValue(0);
        // The picker's range is the index range 0 to n-1, which matches the positions in both
        // arrays.
        mValueNumberPicker.setMaxValue(displayValues.length - 1);
        // The index is derived as (defaultValue - min) / interval. For example, min 15, default
        // 30 with interval 15 gives index 1, which is 30.
        mValueNumberPicker.setValue((defaultValue - mMinInteger) / mInterval);
        // Sets the units label for the starting value, since until now it has not been set for
        // this series.
        updateUnits();
    }

    private void updateUnits() {
        int currentValue = mDurationValues[mValueNumberPicker.getValue()];
        String unitsText;
        // Exactly 60 gives the singular hour label and anything above gives the plural; below an
        // hour, 0 and 1 give the singular minute label and 2 to 59 the plural.
        if (currentValue > 59) {
            if (currentValue == 60) {
                unitsText = mContext.getString(R.string.hour_caps);
            } else {
                unitsText = mContext.getString(R.string.hours_caps);
            }
        } else {
            if (currentValue < 2) {
                unitsText = mContext.getString(R.string.min);
            } else {
                unitsText = mContext.getString(R.string.mins);
            }
        }
        mTextView.setText(unitsText);
    }

    public interface IntegerFormatter {
        public String stringValue(int value);
    }
}
