/*
 * Collapses a Collapsible only if it is non-null and says it can, and reports whether that
 * happened.
 */
package uk.co.quarator.android.iplayerradiov2.ui.common;

public final class CollapseHelper {

    public static boolean collapseIfPossible(Collapsible collapsible){
        if(collapsible != null && collapsible.canCollapse()){
            collapsible.collapse();
            return true;
        }
        return false;
    }

}
