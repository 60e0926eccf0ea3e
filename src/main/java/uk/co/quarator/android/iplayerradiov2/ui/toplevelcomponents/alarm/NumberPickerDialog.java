/*
 * Shows a modal dialog holding a NumberPicker bounded by the given minimum and maximum and
 * starting at the initial value. The constructor stores the bounds, listener and button labels,
 * then builds the view. Pressing OK hands the picker's current value to the ValueListener. Cancel
 * only resets the picker to the initial value and reports nothing.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.alarm;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.accessibility.AccessibilityHelper;

public final class NumberPickerDialog extends AlertDialog {

	private final int initialValue;
	private final int minValue;
	private final int maxValue;
	private final ValueListener listener;

	private CharSequence positiveText;
	private CharSequence negativeText;

	private final AccessibilityHelper accessibilityHelper;

	public NumberPickerDialog(final Context context, int initialValue, int minValue, int maxValue, ValueListener valueChangeListener) {
		super(context);

		this.initialValue = initialValue;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.listener = valueChangeListener;

		this.positiveText = context.getText(R.string.alert_dialog_ok);
		this.negativeText = context.getText(R.string.alert_dialog_cancel);

		this.accessibilityHelper = AccessibilityHelper.getInstance(context);
		// Must run after the assignments above, because the picker bounds, initial value, listener
		// and button labels are all read from these fields.
		setUpPicker();
	}

	private void setUpPicker() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		final View numberPickerDialog = inflater.inflate(R.layout.number_picker_dialog, null);
		setView(numberPickerDialog);
		final NumberPicker picker = (NumberPicker) numberPickerDialog.findViewById(R.id.number_picker);

		// Blocking is skipped while touch exploration is on, which leaves the picker's inner views
		// focusable.
		if (!accessibilityHelper.isTouchExplorationEnabled()) {
			// prevent the soft keyboard from showing
			picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		}

		// Min and max are set before the value because NumberPicker clamps setValue into its
		// current range. For example, min 5, max 30 and initial 10 shows 10, whereas setting the
		// value first would clamp against the default range.
		picker.setMinValue(minValue);
		picker.setMaxValue(maxValue);
		picker.setValue(initialValue);

		setButton(DialogInterface.BUTTON_POSITIVE, positiveText, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listener.onValueSelected(picker.getValue());
			}
		});
		setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				picker.setValue(initialValue);
			}
		});
	}

	/**
	 * Receives the chosen value only when the positive button is pressed.
	 */
	public static interface ValueListener {
		void onValueSelected(int value);
	}
}
