/*
 * Asks for the parental PIN before a given programme version plays. newInstance stores the
 * programme id and the version id as string arguments. Once the settings accept a PIN, the dialog
 * dismisses itself and posts an unflagged ProgrammeVersionMessage built from those ids. The shared
 * PinPromptController builds the dialog in onCreateDialog and binds it in onStart, and it shows
 * its error on a wrong PIN.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.parentalpin;

import android.app.Dialog;
import android.os.Bundle;

import uk.co.quarator.android.iplayerradiov2.application.AppSettings;
import uk.co.quarator.android.iplayerradiov2.lookup.SettingsLookup;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeVersionId;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeVersionMessage;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseDialogFragment;

public final class ProgrammePinDialog extends BaseDialogFragment
{
    /**
     * Must stay above promptController, whose initializer receives it; reversed, the controller
     * would get null.
     */
    private PinPromptController.PinChecker listener = new ProgrammeSubmitListener();
    private PinPromptController promptController = new PinPromptController(listener, this);
    private AppSettings pinChecker;

    public static ProgrammePinDialog newInstance(ProgrammeId pid, ProgrammeVersionId vpid) {
        final ProgrammePinDialog dialog = new ProgrammePinDialog();

        final Bundle args = new Bundle();
        // Stored as strings under "pid" and "vpid"; dispatchUnlock reads back the same keys.
        args.putString("pid", pid.stringValue());
        args.putString("vpid", vpid.stringValue());
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pinChecker = SettingsLookup.resolveSettings(getActivity());
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        return promptController.createDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
        promptController.bind();
    }

    private void dispatchUnlock() {
        // A missing argument becomes an empty string rather than null.
        String pid = getArguments().getString("pid", "");
        String vpid = getArguments().getString("vpid", "");
        handle(ProgrammeVersionMessage.unflagged(new ProgrammeId(pid), new ProgrammeVersionId(vpid)));
    }

    private class ProgrammeSubmitListener implements PinPromptController.PinChecker {
        @Override
        public boolean checkPin(String pin) {
            // dismiss runs before the message is posted. A false result keeps the dialog open with
            // the error shown.
            boolean success = pinChecker.checkPin(pin);
            if (success) {
                ProgrammePinDialog.this.dismiss();
                dispatchUnlock();
            }
            return success;
        }
    }
}
