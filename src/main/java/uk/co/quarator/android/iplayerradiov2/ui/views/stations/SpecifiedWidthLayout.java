/*
 * RelativeLayout whose measured width is derived from a ratio read from XML attributes, while the
 * height comes from the normal RelativeLayout measurement.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.stations;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import uk.co.quarator.android.resources.Attrs;

public final class SpecifiedWidthLayout extends RelativeLayout {

    private float widthRatio = 1f;

    public SpecifiedWidthLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpecifiedWidthLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray attributes = context
                .getTheme()
                .obtainStyledAttributes(attrs, Attrs.FadeOnPressedAttrs.SpecifiedWidthLayout, defStyle, 0);
        // Index 0 of the styleable array; the ratio stays 1, meaning the full available width,
        // when the attribute is absent.
        widthRatio = attributes.getFloat(0, 1);

    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The measured width is the available width divided by the configured ratio
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Example: 1080 px available with a ratio of 1.5 gives 720 px; a ratio below 1 makes the
        // width larger than the space offered. Children were measured by super against the
        // original spec, not this width.
        setMeasuredDimension((int) (widthSize / widthRatio), getMeasuredHeight());
    }
}
