/*
 * A FrameLayout with the constructor inflation uses, serving as the TopBarView. It adds no
 * behaviour.
 */
package uk.co.quarator.smpan.ui.topbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TopBar extends FrameLayout implements TopBarView {
    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
