/*
 * Prompts a signed-out user, in a fragment styled as a dialog, to sign in or register before
 * favouriting a programme. newInstance stores the programme id string in the fragment arguments,
 * and onCreate rebuilds the ProgrammeId from them. The button callbacks send messages through
 * handle and then dismiss. Register sends a ProgrammeIdMessage, sign in sends a
 * ProgrammeDismissMessage, and close sends a DialogPositiveMsg.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.DialogPositiveMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeDismissMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeIdMessage;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.dialog.DialogView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseDialogFragment;

/**
 * Like {@link ProgrammeSignInDialog}, but the programme id is passed on with the
 * sign-in and register messages.
 */
public final class ProgrammeFavouriteSignInDialog extends BaseDialogFragment {

    /**
     * Rebuilt from the arguments in onCreate, so it is restored whenever the fragment is
     * recreated; it stays null until onCreate runs.
     */
    private ProgrammeId programmeId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot set to true and a container given, the inflater returns the container
        // rather than the layout's own root; findViewById still finds the dialog inside it.
        View fragmentRoot = inflater.inflate(R.layout.not_logged_in_dialog, container, true);

        DialogView alertDialog = (DialogView) fragmentRoot.findViewById(R.id.alert_dialog);
        alertDialog.setTitle(getString(R.string.bbc_id));
        alertDialog.setMessage(getString(R.string.bbc_id_sign_in_or_register_favourites));
        alertDialog.setPositiveButtonText(getString(R.string.register));
        alertDialog.setNegativeButtonText(getString(R.string.sign_in));

        // Each button sends its message and then closes the dialog; the neutral button sends nothing.
        alertDialog.setDialogListener(new DialogView.DialogListener() {
            @Override
            public void onClose() {
                handle(new DialogPositiveMsg());
                dismiss();
            }

            @Override
            public void onPositive() {
                // The positive button carries the register label, so choosing register sends the
                // programme id.
                handle(new ProgrammeIdMessage(programmeId));
                dismiss();
            }

            @Override
            public void onNegative() {
                // The negative button carries the sign-in label, and its message also carries the
                // programme id.
                handle(new ProgrammeDismissMessage(programmeId));
                dismiss();
            }

            @Override
            public void onNeutral() {
            }
        });

        return fragmentRoot;
    }

    /**
     * @param programmeId Sign-in is required to favourite this programme.
     * @return A prepared dialog instance
     */
    public static ProgrammeFavouriteSignInDialog newInstance(ProgrammeId programmeId) {
        ProgrammeFavouriteSignInDialog dialog = new ProgrammeFavouriteSignInDialog();
        Bundle args = new Bundle();
        // Stored as a string under the key that onCreate reads, because fragment arguments survive
        // recreation while fields do not.
        args.putString("PROGRAMME_ID", programmeId.stringValue());
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog);
        // Read with a default, so a missing key still produces a ProgrammeId. In the shown code
        // only newInstance sets the arguments.
        programmeId = new ProgrammeId(getArguments().getString("PROGRAMME_ID", ""));
    }
}
