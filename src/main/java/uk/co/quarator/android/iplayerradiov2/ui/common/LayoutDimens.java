/*
 * Reads layout booleans and pixel sizes from the context's resources. It also finds a header
 * offset for a fragment by asking the first HeaderHeightProvider among the fragment's parent, its
 * activity and the fragment itself.
 */
package uk.co.quarator.android.iplayerradiov2.ui.common;

import android.content.Context;
import android.support.v4.app.Fragment;

import uk.co.quarator.android.iplayerradio.R;

public final class LayoutDimens {
    private Context context;

    public LayoutDimens(Context context) {
        this.context = context;
    }

    public boolean isPortrait(){
        return context.getResources().getBoolean(R.bool.is_portrait);
    }

    public int getTopBarHeight(){
        return getDimension(R.dimen.top_bar_height);
    }

    public int getStationTabHeight(){
        return getDimension(R.dimen.station_tab_height);
    }

    /**
     * Converts the dimension resource to whole pixels for the current screen density.
     */
    public int getDimension(int id){
        return context.getResources().getDimensionPixelSize(id);
    }

    /**
     * Order decides the result: a provider in the parent fragment wins over the activity, and the
     * fragment itself is asked last. Only the direct parent is checked, not further ancestors.
     */
    public static int getOffsetFor(Fragment fragment){
        //Try with the parent fragment.
        Fragment parent = fragment.getParentFragment();
        if(parent != null && parent instanceof HeaderHeightProvider){
            return offsetOf((HeaderHeightProvider)parent);
        }

        //Try with the parent activity.
        if(fragment.getActivity() != null && fragment.getActivity() instanceof HeaderHeightProvider){
            return offsetOf((HeaderHeightProvider)fragment.getActivity());
        }

        //Just check this fragment.
        if(fragment instanceof HeaderHeightProvider){
            return offsetOf((HeaderHeightProvider)fragment);
        }

        // -1 means no provider was found; callers must treat it apart from a real height.
        return -1;
    }

    private static int offsetOf(HeaderHeightProvider headerHeightProvider){
        return headerHeightProvider.getHeaderHeight();
    }
}
