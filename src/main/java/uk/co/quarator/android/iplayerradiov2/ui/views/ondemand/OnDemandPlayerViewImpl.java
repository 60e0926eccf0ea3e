/*
 * A player view for on-demand programmes that adds nothing to BasePlayerView. Its constructors
 * chain to the three-argument one, so every inflation path reaches the same superclass setup.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.ondemand;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.quarator.android.iplayerradiov2.ui.views.BasePlayerView;

public final class OnDemandPlayerViewImpl extends BasePlayerView {


    public OnDemandPlayerViewImpl(Context context) {
        this(context, null);
    }

    public OnDemandPlayerViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public OnDemandPlayerViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
