/*
 * Asks for the parental PIN before a programme tied to a tlec plays. newInstance stores the tlec,
 * the programme id and the version id as string arguments. An accepted PIN dismisses the dialog
 * and posts a ProgrammeMessage rebuilt from all three ids. The shared PinPromptController builds
 * the dialog in onCreateDialog, binds its views in onStart and shows its error view on a wrong
 * PIN.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.parentalpin;

import android.app.Dialog;
import android.os.Bundle;

import uk.co.quarator.android.iplayerradiov2.application.AppSettings;
import uk.co.quarator.android.iplayerradiov2.lookup.SettingsLookup;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeVersionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.commands.ProgrammeMessage;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseDialogFragment;

public final class TlecPinDialog extends BaseDialogFragment
{
    /**
     * Declared before promptController, whose initializer receives it; reversed, the controller
     * would get null.
     */
    private PinPromptController.PinChecker listener = new TlecSubmitListener();
    private PinPromptController promptController = new PinPromptController(listener, this);
    private AppSettings pinChecker;

    public static TlecPinDialog newInstance(TlecId tlec, ProgrammeId pid, ProgrammeVersionId vpid) {
        final TlecPinDialog dialog = new TlecPinDialog();

        final Bundle args = new Bundle();
        // Stored as strings under "pid", "vpid" and "tlec"; dispatchUnlock reads back the same
        // keys.
        args.putString("pid", pid.stringValue());
        args.putString("vpid", vpid.stringValue());
        args.putString("tlec", tlec.stringValue());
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
        String tlec = getArguments().getString("tlec", "");
        // Rebuilds the typed ids from their strings and posts them through this fragment's handle.
        handle(ProgrammeMessage.create(new TlecId(tlec),new ProgrammeId(pid), new ProgrammeVersionId(vpid)));
    }

    private class TlecSubmitListener implements PinPromptController.PinChecker {
        @Override
        public boolean checkPin(String pin) {
            // dismiss runs before the message is posted. A false result keeps the dialog open with
            // the error shown.
            boolean success = pinChecker.checkPin(pin);
            if (success) {
                TlecPinDialog.this.dismiss();
                dispatchUnlock();
            }
            return success;
        }
    }
}
