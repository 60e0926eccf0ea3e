/*
 * Builds and drives the PIN prompt shared by the PIN dialogs. createDialog inflates the prompt
 * layout into an AlertDialog. bind must follow once the fragment's dialog exists; it finds the
 * entry field and the error view, then wires the buttons, the keyboard done action and a key
 * listener. Every submit path hands the typed text to the PinChecker and shows the error view when
 * the checker returns false.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.parentalpin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;

class PinPromptController {
    private final PinChecker checker;

    private DialogFragment fragment;
    private AlertDialog dialog;

    private EditText pinEntry;
    private View incorrectPinView;

    public PinPromptController(PinChecker checker, DialogFragment fragment) {
        this.checker = checker;
        this.fragment = fragment;
    }

    /**
     * The layout is inflated with no parent because the dialog supplies its own container, hence
     * the suppressed lint warning.
     */
    @SuppressLint("InflateParams")
    public Dialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        View view = fragment.getActivity().getLayoutInflater().inflate(R.layout.parental_guidance_lock_prompt, null);
        builder.setView(view);

        return builder.create();
    }

    public void bind() {
        // Casts the fragment's current dialog, so it expects the AlertDialog made by createDialog.
        dialog = (AlertDialog) fragment.getDialog();
        pinEntry = (EditText) dialog.findViewById(R.id.pin_entry);
        incorrectPinView = dialog.findViewById(R.id.incorrect_pin);

        bindButtons();
        bindEditorAction();
        listenForKeys();
    }

    private void listenForKeys() {
        pinEntry.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Any key press hides the error message. Returning false lets the key still reach
                // the field.
                incorrectPinView.setVisibility(View.GONE);
                return false;
            }
        });
    }

    private void bindEditorAction() {
        pinEntry.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // A wrong PIN returns true, so the done action is consumed; a correct one
                    // returns false and default handling runs.
                    return !submitPin();
                }
                return false;
            }
        });
    }

    private void bindButtons() {
        TextView okay = (TextView) dialog.findViewById(R.id.continue_button);
        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPin();
            }
        });

        // This button submits exactly as the layout's continue button does.
        dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPin();
            }
        });
    }

    private boolean submitPin() {
        boolean success = checker.checkPin(pinEntry.getText().toString());
        if (!success) {
            incorrectPinView.setVisibility(View.VISIBLE);
            // The accessibility event and the focus request move the user to the error so it is
            // announced.
            incorrectPinView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            incorrectPinView.requestFocus();
        }
        return success;
    }

    /**
     * Returns true when the PIN is accepted; implementations decide what follows.
     */
    public interface PinChecker {
        boolean checkPin(String pin);
    }
}
