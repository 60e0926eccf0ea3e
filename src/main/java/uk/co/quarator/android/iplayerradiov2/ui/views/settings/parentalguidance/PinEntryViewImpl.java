/*
 * Wraps the PIN field, confirm checkbox and done button of an inflated page. It forwards every
 * text change, every checkbox change and each tap of done to ControlsView listeners. setBusy
 * enables or disables the done button, and hideKeyboard hides the soft keyboard for the PIN
 * field's window.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.settings.parentalguidance;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.ControlsView;

/**
 * The parental PIN set-up in an inflated page: the PIN field, the box that confirms the lock is
 * wanted, and the button that saves the PIN, which is enabled only while the entry is acceptable.
 */
public final class PinEntryViewImpl implements ControlsView {

    private final EditText pinField;
    private final CheckBox confirmBox;
    private final View doneButton;

    public PinEntryViewImpl(View root) {
        pinField = (EditText) root.findViewById(R.id.pin_entry);
        confirmBox = (CheckBox) root.findViewById(R.id.pin_confirm);
        doneButton = root.findViewById(R.id.pin_done);
    }

    @Override
    public void setTextListener(final TextListener textListener) {
        // Each call adds another watcher rather than replacing one, so calling this twice reports
        // every change twice.
        pinField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole current text is passed after each edit, not just the part that
                // changed.
                textListener.onTextChanged(s.toString());
            }
        });
    }

    @Override
    public void setToggleListener(final ToggleListener toggleListener) {
        // Unlike the text watcher, a second call replaces the earlier checkbox listener.
        confirmBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                toggleListener.onToggled(isChecked);
            }
        });
    }

    /**
     * Busy is the controller's word for an entry that may be saved: the done button is enabled.
     */
    @Override
    public void setBusy(boolean busy) {
        doneButton.setEnabled(busy);
    }

    @Override
    public void setDismissListener(final DismissListener dismissListener) {
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs on each tap of the done button; the listener passed in must not be null.
                dismissListener.onDismiss();
            }
        });
    }

    public void hideKeyboard() {
        InputMethodManager keyboard = (InputMethodManager) pinField.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the PIN field's window token, so the field has to be attached to a window for the
        // keyboard to be hidden.
        keyboard.hideSoftInputFromWindow(pinField.getWindowToken(), 0);
    }
}
