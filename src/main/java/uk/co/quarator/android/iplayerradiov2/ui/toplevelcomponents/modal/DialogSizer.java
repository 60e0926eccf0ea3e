package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal;

import android.app.Dialog;
import android.view.Display;
import android.view.WindowManager;

/**
 * A simple utility for setting the size of a dialog through the {@link BaseDialogFragment#getActivityCallbacks()} interface
 * of the fragment when it starts.
 */
public final class DialogSizer {

    /**
     * Installs a start listener on the passed BaseDialogFragment that will set the width and height of the dialog to
     * the passed width and height when the dialog is started.
     * @param dialogFragment Fragment to set behaviour on.
     * @param width The width to pass to the dialog window.
     * @param height The height to pass to the dialog window.
     */
    public static void setSizeOnStart(final BaseDialogFragment dialogFragment, final int width, final int height) {
        dialogFragment.getActivityCallbacks().addStartListener(new ActivityCallbacks.ActivityStartListener() {
            @Override
            public void onStart() {
                applySize(dialogFragment, width, height);
            }
        });
    }

    /**
     * Installs a start listener on the passed BaseDialogFragment that will set the width and height of the dialog to
     * the passed width and height when the dialog is started. If the width and/or height are larger than the screen then they
     * will be truncated to the screen size.
     * @param dialogFragment Fragment to set behaviour on.
     * @param width The width to pass to the dialog window.
     * @param height The height to pass to the dialog window.
     */
    public static void setClampedSizeOnStart(final BaseDialogFragment dialogFragment, final int width, final int height) {
        dialogFragment.getActivityCallbacks().addStartListener(new ActivityCallbacks.ActivityStartListener() {
            @Override
            public void onStart() {
                applyClampedSize(dialogFragment, width, height);
            }
        });
    }

    /**
     * Does nothing if the fragment has no dialog yet, so calling it early is harmless.
     */
    private static void applySize(final BaseDialogFragment dialogFragment, final int width, final int height) {
        Dialog dialog = dialogFragment.getDialog();
        if (dialog != null) {
            WindowManager.LayoutParams windowLayout = dialog.getWindow().getAttributes();
            windowLayout.height = height;
            windowLayout.width = width;
            dialog.getWindow().setAttributes(windowLayout);
        }
    }

    /**
     * A size larger than the display is cut to the display size, for example 2000 wide on a 1080
     * wide display becomes 1080.
     */
    private static void applyClampedSize(final BaseDialogFragment dialogFragment, final int width, final int height) {
        Dialog dialog = dialogFragment.getDialog();
        if (dialog != null) {
            Display display = dialog.getWindow().getWindowManager().getDefaultDisplay();
            int finalWidth = width;
            int finalHeight = height;
            if (width > display.getWidth()) {
                finalWidth = display.getWidth();
            }
            if (height > display.getHeight()) {
                finalHeight = display.getHeight();
            }
            WindowManager.LayoutParams windowLayout = dialog.getWindow().getAttributes();
            // MATCH_PARENT is negative, so it always passes the clamp above; it is skipped here
            // and the window keeps whatever height it already has.
            if (finalHeight != WindowManager.LayoutParams.MATCH_PARENT) {
                windowLayout.height = finalHeight;
            }
            if (finalWidth != WindowManager.LayoutParams.MATCH_PARENT) {
                windowLayout.width = finalWidth;
            }
            dialog.getWindow().setAttributes(windowLayout);
        }
    }

}
