/*
 * Shows a placeholder image inside an inflated layout and picks its drawable from a styled
 * attribute. A SQUARE shape gets the square drawable and any other shape gets the rectangular one.
 * Measuring passes the parent's width through but ignores its height limit.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.styles.Styleable;

public final class PlaceholderImageWithProgressViewImpl extends RelativeLayout {
    public PlaceholderImageWithProgressViewImpl(Context context) {
        this(context, null);
    }

    public PlaceholderImageWithProgressViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaceholderImageWithProgressViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(getContext()).inflate(R.layout.placeholder_with_progress_image_layout, this);

        ImageView imagePlaceholder = (ImageView) findViewById(R.id.image_placeholder);

        // The shape is read after inflation because the image view it configures only exists once
        // the layout is attached.
        PlaceholderShape placeholderShape = getPlaceholderShape(context, attrs, defStyleAttr);
        if (placeholderShape == PlaceholderShape.SQUARE) {
            imagePlaceholder.setImageResource(R.drawable.ic_square_placeholder);
        } else {
            imagePlaceholder.setImageResource(R.drawable.ic_rectangular_placeholder);
        }
    }

    /**
     * Reads index 0 of the Styleable.PlaceholderImage attribute set as an integer and uses it as
     * an ordinal into PlaceholderShape. A missing attribute defaults to 0, which is the first
     * constant. A value outside the enum's range throws ArrayIndexOutOfBoundsException.
     */
    private PlaceholderShape getPlaceholderShape(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, Styleable.PlaceholderImage, defStyleAttr, 0);
        int shapeCode = typedArray.getInteger(0, 0);
        return PlaceholderShape.values()[shapeCode];
    }

    /**
     * A spec of 0 is MeasureSpec.UNSPECIFIED with size zero, so children report their preferred
     * heights.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is ignored; the height is measured unconstrained.
        super.onMeasure(widthMeasureSpec, 0);
    }
}
