/*
 * A one-button alert dialog whose title, message and button label are read from its arguments.
 * Pressing the button sends a ConfirmMessage through the fragment's handle method.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseDialogFragment;

public final class ConfirmDialogFragment extends BaseDialogFragment {

    /**
     * Carries no data; its type alone tells receivers that the user confirmed.
     */
    public static class ConfirmMessage extends BaseMessage {
    }

    public static ConfirmDialogFragment newInstance(String title, String message, String buttonText) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        // These keys must match the private getters below, which read them back when the dialog is
        // built.
        args.putString("title", title);
        args.putString("message", message);
        args.putString("button_text", buttonText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getTitle());
        builder.setMessage(getMessage());
        builder.setPositiveButton(getButtonText(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a positive button is set, so this code sends no message when the dialog is
                // dismissed any other way.
                handle(new ConfirmDialogFragment.ConfirmMessage());
            }
        });
        return builder.create();
    }

    private String getButtonText() {
        return getArguments().getString("button_text");
    }

    private String getMessage() {
        return getArguments().getString("message");
    }

    private String getTitle() {
        return getArguments().getString("title");
    }

}
