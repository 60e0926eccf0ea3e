package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.dialog;

/**
 * Dialog with configurable text whose button presses and close all go to one listener.
 */
public interface DialogView {

    void setDialogListener(DialogListener listener);

    void setNegativeButtonText(String no);

    void setMessage(String message);

    void setPositiveButtonText(String yes);

    void setTitle(String title);

    public interface DialogListener {
        void onClose();
        void onPositive();
        void onNegative();
        /**
         * Reported separately from onClose, so a neutral press and a close are told apart.
         */
        void onNeutral();
    }
}
