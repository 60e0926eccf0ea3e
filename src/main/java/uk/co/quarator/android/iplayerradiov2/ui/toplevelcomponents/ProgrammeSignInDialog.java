package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.DialogPositiveMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ReloadMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ResumeMessage;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.dialog.DialogView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseDialogFragment;

/**
 * Asks a signed-out user to sign in or register in order to favourite a programme.
 * The programme should be passed into the newInstance method.
 */
public final class ProgrammeSignInDialog extends BaseDialogFragment {

    private ProgrammeId programmeId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain a DialogView with the alert_dialog id.
        View fragmentRoot = inflater.inflate(R.layout.not_logged_in_dialog, container, true);

        DialogView alertDialog = (DialogView) fragmentRoot.findViewById(R.id.alert_dialog);
        alertDialog.setTitle(getString(R.string.bbc_id));
        alertDialog.setMessage(getString(R.string.bbc_id_sign_in_or_register_favourites));
        alertDialog.setPositiveButtonText(getString(R.string.register));
        alertDialog.setNegativeButtonText(getString(R.string.sign_in));

        // Each button sends its message and then closes the dialog; the neutral button sends nothing and
        // leaves closing to the dialog itself.
        alertDialog.setDialogListener(new DialogView.DialogListener() {
            @Override
            public void onClose() {
                handle(new DialogPositiveMsg());
                dismiss();
            }

            @Override
            public void onPositive() {
                handle(new ReloadMessage());
                dismiss();
            }

            @Override
            public void onNegative() {
                handle(new ResumeMessage());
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
    public static ProgrammeSignInDialog newInstance(ProgrammeId programmeId) {
        ProgrammeSignInDialog dialog = new ProgrammeSignInDialog();
        Bundle args = new Bundle();
        // The key must match the one read in onCreate.
        args.putString("PROGRAMME_ID", programmeId.stringValue());
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog);
        // An empty string is used when the argument is missing.
        programmeId = new ProgrammeId(getArguments().getString("PROGRAMME_ID", ""));
    }
}
