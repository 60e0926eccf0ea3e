/*
 * Wraps a CustomTimePicker in the shared dialog, preset to the given hour, minute and 12- or
 * 24-hour mode. Set reports the picked time through the platform's OnTimeSetListener and then
 * dismisses, while Cancel only dismisses.
 */
package uk.co.quarator.android.iplayerradio.dialogBuilders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;

public class TimePickerDialog extends CustomPickerDialogBuilder {

    private android.app.TimePickerDialog.OnTimeSetListener mOnTimeSetListener;
    private CustomTimePicker mPicker;

    public TimePickerDialog(Context context, int layoutId, android.app.TimePickerDialog.OnTimeSetListener callBack,
            int hour, int minute,
            boolean is24HourView) {
        super(context, layoutId);
        mOnTimeSetListener = callBack;
        // The layout must hold a CustomTimePicker with id timePicker; any other view type there
        // throws ClassCastException on this cast.
        mPicker = (CustomTimePicker) mView.findViewById(R.id.timePicker);
        mPicker.setIs24HourView(is24HourView);
        mPicker.setCurrentHour(hour);
        mPicker.setCurrentMinute(minute);
        mPicker
                .setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mBuilder.setPositiveButton(mContext.getString(R.string.alert_dialog_set),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tryNotifyTimeSet();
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
    }

    private void tryNotifyTimeSet() {
        // A null listener makes Set behave like a plain dismiss.
        if (mOnTimeSetListener != null) {
            mPicker.clearFocus();
            mOnTimeSetListener.onTimeSet(mPicker, mPicker.getCurrentHour(),
                    mPicker.getCurrentMinute());
        }
    }
}
