/*
 * A dialog shown when an action needs a signed-in user, offering register and sign-in buttons.
 * newInstance stores a record id and a segment event pid in the fragment arguments, and onCreate
 * reads them back. Each button answers through the fragment's handle method with a message
 * carrying both ids and then dismisses the dialog.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.EmptyMessageI;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.LabelledPairMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.SummaryPairMessage;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseDialogFragment;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.dialog.DialogView;

public final class NotLoggedInDialog extends BaseDialogFragment {


    private String recordId;
    private String segmentEventPid;

    /**
     * The ids are kept in the arguments rather than in fields so they survive the system
     * recreating the fragment.
     */
    public static NotLoggedInDialog newInstance(String recordId, String segmentEventPid) {
        NotLoggedInDialog fragment = new NotLoggedInDialog();
        Bundle args = new Bundle();
        args.putString("record_id", recordId);
        args.putString("segment_event_pid", segmentEventPid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; the Holo dialog theme supplies the frame.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog);
        // A missing key falls back to the given default rather than null.
        recordId = getArguments().getString("record_id", "");
        segmentEventPid = getArguments().getString("segment_event_pid", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot true, so when container is non-null the returned view is the
        // container itself and findViewById searches within it.
        final View view = inflater.inflate(R.layout.not_logged_in_dialog, container, true);
        final DialogView alertDialog = (DialogView)view.findViewById(R.id.alert_dialog);
        alertDialog.setTitle(getString(R.string.bbc_id));
        alertDialog.setMessage(getString(R.string.bbc_id_sign_in_or_register_tracks));
        // The positive button is labelled register and the negative one sign in; the listener
        // below follows that mapping.
        alertDialog.setPositiveButtonText(getString(R.string.register));
        alertDialog.setNegativeButtonText(getString(R.string.sign_in));
        alertDialog.setDialogListener(new DialogView.DialogListener() {
            @Override
            public void onClose() {
                // Closing sends a message with no ids, so receivers can tell a cancel apart from
                // either button.
                handle(new EmptyMessageI());
                dismiss();
            }

            @Override
            public void onPositive() {
                // The register button posts the record and segment ids so the action can continue
                // after sign-in.
                handle(new LabelledPairMessage(recordId, segmentEventPid));
                dismiss();
            }

            @Override
            public void onNegative() {
                // Only the negative button sends a summary message.
                handle(new SummaryPairMessage(recordId, segmentEventPid));
                dismiss();
            }

            // The neutral button posts nothing and does not call dismiss here.
            @Override
            public void onNeutral() {
                // ignored
            }
        });
        return view;
    }

}
