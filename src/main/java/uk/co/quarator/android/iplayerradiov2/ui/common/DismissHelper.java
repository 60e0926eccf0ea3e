/*
 * Dismisses a Dismissable only if it is non-null and says it can, and reports whether that
 * happened.
 */
package uk.co.quarator.android.iplayerradiov2.ui.common;

public final class DismissHelper {

    public static boolean dismissIfPossible(Dismissable dismissable){
        if(dismissable != null && dismissable.canDismiss()){
            dismissable.dismiss();
            return true;
        }
        return false;
    }

}
