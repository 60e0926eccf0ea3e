/*
 * Asks for the parental PIN. When the settings accept it, the dialog closes itself and posts a
 * PinUnlockedMessage. Settings are resolved in onCreate, the prompt controller builds the dialog
 * in onCreateDialog, and it wires the dialog's views in onStart, once the dialog exists.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.parentalpin;

import android.app.Dialog;
import android.os.Bundle;

import uk.co.quarator.android.iplayerradiov2.application.AppSettings;
import uk.co.quarator.android.iplayerradiov2.lookup.SettingsLookup;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseDialogFragment;

public final class PinDialog extends BaseDialogFragment {
    private AppSettings pinChecker;
    /**
     * Declared before promptController, whose initializer receives it; swapping the two would pass
     * null.
     */
    private PinPromptController.PinChecker listener = new PinSubmitListener();
    private PinPromptController promptController = new PinPromptController(listener, this);

    public static PinDialog newInstance() {
        return new PinDialog();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pinChecker = SettingsLookup.resolveSettings(getActivity());
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        return promptController.createDialog();
    }

    @Override public void onStart() {
        super.onStart();
        // Binding waits for onStart because the controller looks up views inside the dialog.
        promptController.bind();
    }

    public static class PinUnlockedMessage extends BaseMessage {}

    private class PinSubmitListener implements PinPromptController.PinChecker {
        @Override
        public boolean checkPin(String pin) {
            // Returning false lets the controller show its incorrect-PIN message. On success the
            // dialog is dismissed before the unlock message goes out.
            boolean success = pinChecker.checkPin(pin);
            if (success) {
                PinDialog.this.dismiss();
                handle(new PinUnlockedMessage());
            }
            return success;
        }
    }
}
