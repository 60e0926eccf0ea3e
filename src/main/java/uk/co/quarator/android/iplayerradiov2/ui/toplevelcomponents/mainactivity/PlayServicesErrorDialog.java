/*
 * Dialog fragment shown after a play services check, keeping the check result in its arguments so
 * it survives re-creation. It shows a message with positive and negative buttons. Each button
 * dismisses the dialog and then posts a message through handle: ResolutionMessage carries the
 * stored check result, and CancelMessage carries nothing.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.dialog.DialogView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.dialog.DialogView.DialogListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseDialogFragment;

public final class PlayServicesErrorDialog extends BaseDialogFragment {

    /**
     * Carries the check result unchanged to whoever handles the positive choice.
     */
    public static class ResolutionMessage extends BaseMessage {

        private final int checkResult;

        public ResolutionMessage(int checkResult) {
            this.checkResult = checkResult;
        }

        public int getCheckResult() { return checkResult; }

    }

    public static class CancelMessage extends BaseMessage { }

    /**
     * Use this factory rather than the constructor, so the arguments bundle that getCheckResult
     * reads is set.
     */
    public static PlayServicesErrorDialog newInstance(int checkResult) {
        PlayServicesErrorDialog dialog = new PlayServicesErrorDialog();
        dialog.setArguments(createArguments(checkResult));
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.play_services_error_dialogue, container, false);

        // Read once into a final local so the anonymous listener can capture it.
        final int checkResult = getCheckResult();
        DialogView dialogView = (DialogView) view.findViewById(R.id.alert_dialog);
        dialogView.setMessage(getString(R.string.google_play_dialog_message));
        dialogView.setPositiveButtonText(getString(R.string.play_services_error_positive_btn_title));
        dialogView.setNegativeButtonText(getString(R.string.play_services_error_negative_btn_title));
        dialogView.setDialogListener(new DialogListener() {

            // The close control only dismisses; nothing is posted.
            @Override
            public void onClose() {
                dismiss();
            }

            // The positive button posts ResolutionMessage with the stored check result so a
            // listener can try to resolve the problem.
            @Override
            public void onPositive() {
                dismiss();
                handle(new ResolutionMessage(checkResult));
            }

            // The negative button dismisses the dialog and posts CancelMessage so a listener can
            // react to the refusal.
            @Override
            public void onNegative() {
                dismiss();
                handle(new CancelMessage());
            }

            // The neutral button neither dismisses nor posts anything.
            @Override
            public void onNeutral() { }

        });

        return view;
    }

    private int getCheckResult() {
        // The key must match the one in createArguments; getInt returns 0 if the key is absent.
        return getArguments().getInt("check_result");
    }

    private static Bundle createArguments(int checkResult) {
        Bundle arguments = new Bundle();
        arguments.putInt("check_result", checkResult);
        return arguments;
    }

}
