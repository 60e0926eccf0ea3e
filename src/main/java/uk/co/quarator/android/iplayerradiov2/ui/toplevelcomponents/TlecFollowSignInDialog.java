package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.DialogPositiveMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.TlecOpenMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.TlecSelectMessage;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.dialog.DialogView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseDialogFragment;

/**
 * Asks a signed-out user to sign in or register in order to follow.
 * The tlecId should be passed into the newInstance method.
 */
public final class TlecFollowSignInDialog extends BaseDialogFragment {


    /**
     * Set in onCreate from the arguments and sent with the positive- and negative-button messages.
     */
    private TlecId tlecId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentRoot = inflater.inflate(R.layout.not_logged_in_dialog, container, true);

        DialogView alertDialog = (DialogView) fragmentRoot.findViewById(R.id.alert_dialog);
        alertDialog.setTitle(getString(R.string.bbc_id));
        alertDialog.setMessage(getString(R.string.bbc_id_sign_in_or_register_follows));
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
                handle(new TlecSelectMessage(tlecId));
                dismiss();
            }

            @Override
            public void onNegative() {
                handle(new TlecOpenMessage((tlecId)));
                dismiss();
            }

            @Override
            public void onNeutral() {
            }
        });

        return fragmentRoot;
    }

    /**
     * @param tlecId Sign-in is required to follow this.
     * @return A prepared dialog instance
     */
    public static TlecFollowSignInDialog newInstance(TlecId tlecId) {
        TlecFollowSignInDialog dialog = new TlecFollowSignInDialog();
        Bundle args = new Bundle();
        // The key must match the one read in onCreate.
        args.putString("TLEC_ID", tlecId.stringValue());
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog);
        // An empty string is used when the argument is missing.
        tlecId = new TlecId(getArguments().getString("TLEC_ID", ""));
    }
}
