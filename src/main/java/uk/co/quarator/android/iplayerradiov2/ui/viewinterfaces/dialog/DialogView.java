package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.dialog;

/**
 * Dialog with configurable text whose button presses and cancellation all go to one listener.
 */
public interface DialogView {

    void setDialogListener(DialogListener listener);

    void setNegativeButtonText(String no);

    void setMessage(String message);

    void setPositiveButtonText(String yes);

    void setTitle(String title);

    public interface DialogListener {
        void onPositive();
        void onNegative();
        /**
         * Reported separately from onCancel, so a neutral press and a dismissal are told apart.
         */
        void onNeutral();
        void onCancel();
    }
}
