/*
 * Base view that inflates the on-demand programme layout into itself and keeps a reference to the
 * unavailable message container. Subclasses make their own lookups in the same inflated tree after
 * this constructor has run.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.ondemand;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;

/**
 * Details of an on-demand programme from the shared layout; subclasses look up the labels they
 * use in it.
 */
public abstract class OnDemandProgrammeView extends RelativeLayout {

    private final View unavailableMessageContainer;

    protected OnDemandProgrammeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.m_on_demand_programme_view, this, true);
        // This is looked up once after inflating, so the layout must contain this id or
        // setIsAvailable fails.
        unavailableMessageContainer = findViewById(R.id.unavailable_message_container);
    }

    /**
     * An unavailable programme shows the unavailable message.
     */
    public void setIsAvailable(boolean isAvailable) {
        // GONE rather than INVISIBLE, so an available programme's layout leaves no gap where the
        // message would be.
        unavailableMessageContainer.setVisibility(isAvailable ? GONE : VISIBLE);
    }
}
