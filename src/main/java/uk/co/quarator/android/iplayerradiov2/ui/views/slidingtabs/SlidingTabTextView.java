/*
 * Tab title whose typeface changes whenever its selected state is set, so the chosen tab stands
 * out from the rest.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.slidingtabs;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

/**
 * Tab title view whose typeface reflects its selected state.
 */
public final class SlidingTabTextView extends android.support.v7.widget.AppCompatTextView {

    public SlidingTabTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setSelected(final boolean selected) {
        super.setSelected(selected);
        // Before Jelly Bean the default typeface is switched between bold and normal; later
        // versions use the regular sans-serif family for the selected tab and the light family
        // otherwise, both at normal style.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        } else {
            //noinspection AccessStaticViaInstance
            setTypeface(Typeface.create(selected ? "sans-serif" : "sans-serif-light", Typeface.NORMAL), Typeface.NORMAL);
        }
    }
}
