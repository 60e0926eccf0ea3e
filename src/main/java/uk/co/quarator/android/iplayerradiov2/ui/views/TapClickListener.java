/*
 * Turns a single tap reported by a GestureDetector into an onClick call for the stored view;
 * returning false reports the tap as not consumed.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class TapClickListener extends GestureDetector.SimpleOnGestureListener {

    private View.OnClickListener clickListener;
    private View view;

    public TapClickListener(View.OnClickListener listener, View view) {
        this.clickListener = listener;
        this.view = view;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        clickListener.onClick(view);
        return false;
    }
}
