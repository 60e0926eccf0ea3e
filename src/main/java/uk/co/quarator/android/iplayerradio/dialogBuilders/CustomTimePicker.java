/*
 * A TimePicker whose hour, minute and AM/PM number pickers are given the app's own divider
 * drawable. Each constructor runs updateNumberPickers after super has built the child pickers, and
 * if reflection fails it only logs, leaving the platform divider in place. The method reads the
 * ids of the internal children from the platform's internal R class, finds each picker and writes
 * NumberPicker's private mSelectionDivider field.
 */
package uk.co.quarator.android.iplayerradio.dialogBuilders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.lang.reflect.Field;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.util.Log;

/**
 * {@link TimePicker} that replaces the divider drawable of its internal
 * NumberPickers via reflection.
 */
public class CustomTimePicker extends TimePicker {

    private final String TAG = CustomTimePicker.class.getCanonicalName();
    
    public CustomTimePicker(Context context) {
        super(context);
        try {
            // Must follow super, because the child pickers this looks up only exist once the
            // TimePicker has inflated its layout.
            updateNumberPickers();
        } catch (Exception e) {
            Log.e(TAG, "Error changing NumberPicker dividers to pink. Defaulted to holo blue");
        }
    }

    public CustomTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            updateNumberPickers();
        } catch (Exception e) {
            Log.e(TAG, "Error changing NumberPicker dividers to pink. Defaulted to holo blue");
        }
    }

    public CustomTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        try {
            updateNumberPickers();
        } catch (Exception e) {
            Log.e(TAG, "Error changing NumberPicker dividers to pink. Defaulted to holo blue");
        }
    }

    public void updateNumberPickers()
            throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        // The ids of the TimePicker's inner pickers are not public, so they are read by
        // reflection; if the class or any field is absent, an exception ends the whole update.
        Class<?> internalR = Class.forName("com.android.internal.R$id");
        Field dividerField = Class.forName("android.widget.NumberPicker")
                .getDeclaredField("mSelectionDivider");
        // mSelectionDivider is private, so access checks have to be turned off before it can be
        // written.
        dividerField.setAccessible(true);

        Field hour = internalR.getDeclaredField("hour");
        // If no view has this id, the picker is null, and setting an instance field on null
        // throws, which the constructors' catch absorbs; because the steps run in order, a failure
        // here also skips minute and amPm.
        NumberPicker hourPicker = (NumberPicker) findViewById(hour.getInt(null));
        updateDividerColours(dividerField, hourPicker);

        Field minute = internalR.getDeclaredField("minute");
        NumberPicker minutePicker = (NumberPicker) findViewById(minute.getInt(null));
        updateDividerColours(dividerField, minutePicker);

        Field amPm = internalR.getDeclaredField("amPm");
        NumberPicker amPmPicker = (NumberPicker) findViewById(amPm.getInt(null));
        updateDividerColours(dividerField, amPmPicker);
    }

    private void updateDividerColours(Field dividerField, NumberPicker picker)
            throws IllegalAccessException, NoSuchFieldException {
        // Each picker receives its own drawable loaded from resources rather than a shared
        // instance.
        dividerField.set(picker, getResources().getDrawable(R.drawable.number_picker_divider));
    }
}
